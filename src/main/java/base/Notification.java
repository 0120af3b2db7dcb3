/*
 * A lazy holder for one NotificationChannel, which start() creates at most once. start() uses no
 * locking.
 */
package base;

import notification.NotificationChannel;

/**
 * The game's notice service, started once when the app is created.
 */
public class Notification {
    private NotificationChannel channel;

    /**
     * Opens the channel; a second call keeps the one already open.
     */
    public void start() {
        if (channel == null) {
            channel = new NotificationChannel();
        }
    }

    /**
     * Null until start() has run.
     */
    public NotificationChannel getChannel() {
        return channel;
    }
}
