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
import app.game.GameApp;
import app.game2.ModeFlags;
import app.host.MainScreen;
import standin.Started;
import standin.Steps;

/** Job 9: the back key on the home screen asks "exit the game?", and confirming closes the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitGameTest {
    @Test
    public void backOnTheHomeScreenAsksThenExits() throws Exception {
        GameApp app = Started.game();
        ModeFlags.addFlag(256);
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() instanceof MainScreen));

        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        Steps.frames(3);
        assertTrue(Steps.showsText(GameUtils.getText("tip_exit_game")));
        assertFalse(((Activity) Gdx.app).isFinishing());
        Steps.waitFor(() -> !Steps.shown(MessageDialog.class).hasActions());
        assertTrue(Started.device().tap("confirm"));
        assertTrue(Steps.waitFor(() -> ((Activity) Gdx.app).isFinishing()));
    }
}
