/*
 * Plays a cold start on a simulated device. Play starts the app and waits up to 20 seconds, then
 * taps the privacy prompt's agree button. The back key is sent straight to libGDX's input
 * processor, and the test checks the exit prompt and Activity.isFinishing before and after the
 * confirm.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import app.battle.GameUtils;
import app.game2.GamePrefs;
import standin.Device;
import standin.Play;

/**
 * Job 9: the back key on the title asks "exit the game?", and confirming closes the app. (On the
 * home screen the key is the vivo SDK's once its account is signed in: HomeTabsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ExitGameTest {
    @Test
    public void backOnTheTitleAsksThenExits() throws Exception {
        Play play = new Play();
        Device device = play.start();
        play.settle(20000);
        play.tap("同意并进入");
        // The privacy agreement must be recorded before the back key, so that the title screen is
        // the one handling the key.
        assertTrue(GamePrefs.isPrivacyAgreed());

        // keyUp is called directly on the input processor, skipping touch simulation.
        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        play.settle(3000);
        assertTrue(device.screenText().contains(GameUtils.getText("tip_exit_game")));
        // The prompt alone must not close the app; only the confirm does.
        assertFalse(((Activity) Gdx.app).isFinishing());
        play.tap("confirm");
        play.settle(3000);
        assertTrue(((Activity) Gdx.app).isFinishing());
    }
}
