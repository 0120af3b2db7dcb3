/*
 * ExitScreen subclass that only passes the GameApp to the inherited constructor, so its panels and
 * buttons are exactly those of ExitScreen.
 */
package screen;

import app.game.GameApp;
import app.host.ExitScreen;

/**
 * Title screen opened instead of the exit screen when login goes through the platform (iOS with
 * featureM, or platform mode 2): the same start panel, whose start button posts the login event.
 */
public class LoginScreen extends ExitScreen {

    public LoginScreen(GameApp context) {
        super(context);
    }
}
