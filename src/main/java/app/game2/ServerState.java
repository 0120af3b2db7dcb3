package app.game2;

/**
 * State reported by the server, shared through static fields: the last server time received
 * (0 until one arrives) and the skill effect switch.
 */
public class ServerState {
    public static long serverTime;
    public static boolean skillEffect;
}
