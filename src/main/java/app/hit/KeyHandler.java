package app.hit;

/**
 * Marks a dialog or full-screen panel that takes the keys while it is the topmost one on the
 * stage; OverlayManager looks for it from the top of the stage down.
 */
public interface KeyHandler {
}
