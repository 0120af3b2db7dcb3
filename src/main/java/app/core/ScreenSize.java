/*
 * Global screen dimensions kept as plain mutable static fields, read and written by any code
 * without synchronization.
 */
package app.core;

/**
 * The size of the screen in design units. It starts at 1280 x 720; GameApp fits it to the
 * device's aspect ratio when it starts.
 */
public class ScreenSize {
    public static int width = 1280;
    public static int height = 720;
    /**
     * X of the screen's left edge.
     */
    public static int left = 0;
}
