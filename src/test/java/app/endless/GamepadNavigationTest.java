/*
 * Checks D-pad navigation on a confirm dialog. With GameConfig.debugMode on, the HUD's tutorial
 * overlay works as a MenuNavigator whose current cursor starts on the OK button. Key presses go
 * straight to Gdx's input processor, and the confirm callback sets the confirmed field. The After
 * hook turns debugMode off again so later tests run the normal build.
 */
package app.endless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import app.dialog.MessageDialog;
import app.game2.GameConfig;
import standin.Started;
import standin.Steps;

/** Job 11: on the TV build a dialog gets the D-pad cursor; arrow keys move it and the confirm key presses the button. */
@RunWith(RobolectricTestRunner.class)
public class GamepadNavigationTest {
    /**
     * Set only by the dialog's confirm callback; JUnit makes a new instance for each test, so it
     * starts out false.
     */
    boolean confirmed;

    @After
    public void close() {
        GameConfig.debugMode = false;
        Steps.closeDialogs();
    }

    @Test
    public void dpadMovesTheCursorAndCenterPressesTheButton() throws Exception {
        Started.game();
        GameConfig.debugMode = true;   // the TV / gamepad build
        Steps.router().showConfirm("?", () -> confirmed = true);
        Steps.dialogsStill();
        MessageDialog dialog = Steps.shown(MessageDialog.class);
        MenuNavigator navigator = Steps.router().getApp().getHud().getTutorialOverlay();
        assertTrue(Steps.waitFor(() -> navigator.current != null));
        assertEquals(dialog.getOkButton(), navigator.current.actor);

        press(Input.Keys.DPAD_RIGHT);
        // Right moves the cursor to the last child of the button table, and left brings it back to
        // OK.
        assertEquals(dialog.getButtonTable().getChildren().peek(), navigator.current.actor);
        press(Input.Keys.DPAD_LEFT);
        assertEquals(dialog.getOkButton(), navigator.current.actor);
        press(Input.Keys.DPAD_CENTER);
        assertTrue(confirmed);
    }

    /**
     * Sends a full key down and up, then runs two frames so the navigator has handled the key
     * before the next assertion.
     */
    static void press(int key) throws InterruptedException {
        InputProcessor input = Gdx.input.getInputProcessor();
        input.keyDown(key);
        input.keyUp(key);
        Steps.frames(2);
    }
}
