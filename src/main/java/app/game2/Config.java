/*
 * Every switch starts false and channel starts at 0 until some code assigns them.
 */
package app.game2;

/**
 * Switches of this build read by the dialogs; all mutable statics.
 */
public class Config {
    public static boolean guideRecording = false;
    public static boolean adsDisabled = false;
    public static boolean purchaseLocked = false;
    public static boolean currencyExchange = false;
    public static int channel = 0;
}
