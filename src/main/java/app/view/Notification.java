/*
 * A plain holder whose text can still be changed after construction.
 */
package app.view;

/**
 * One message for the game screen's status panel.
 */
public class Notification {
    public String text;

    public Notification(String text) {
        this.text = text;
    }
}
