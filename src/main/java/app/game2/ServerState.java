package app.game2;

/**
 * State reported by the server, shared through static fields: the last server time received
 * (0 until one arrives).
 */
public class ServerState {
    public static long serverTime;
}
