package notification;

/**
 * The channel the game's notices go out on. Notification opens one when it starts and hands it
 * out through getChannel.
 */
public class NotificationChannel {
}
