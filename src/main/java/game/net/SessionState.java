/*
 * Holds session values as static fields. The two keys are used by CommandDispatcher to verify and
 * decrypt replies, and both stay null until set. The server time stays 0 until a reply with code 0
 * arrives.
 */
package game.net;

public class SessionState {
    private static String signKey = null;
    private static String decryptKey = null;
    private static long serverTime = 0;

    public static String getSignKey() {
        return signKey;
    }

    public static String getDecryptKey() {
        return decryptKey;
    }

    public static long getServerTime() {
        return serverTime;
    }

    public static void setSignKey(String signKey) {
        SessionState.signKey = signKey;
    }

    public static void setDecryptKey(String decryptKey) {
        SessionState.decryptKey = decryptKey;
    }

    public static void setServerTime(long serverTime) {
        SessionState.serverTime = serverTime;
    }
}
