/*
 * Per-frame update and teardown hooks passed down through GameStage and UiGroup.
 */
package app.ui2;

public interface Lifecycle {
    public void update2();
    public void exit();
}
