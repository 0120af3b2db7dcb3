/*
 * Sets the PlayLimit reason and opens the time-limit dialog. It then checks that the back key
 * leaves the same NonCloseableDialog up, adds no other MessageDialog and keeps the activity
 * running. Finally it checks that the dialog's confirm button finishes the activity.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.limit.PlayLimit;
import standin.Started;
import standin.Steps;

/** Job 6: the play-time limit dialog cannot be closed, and its only button exits the app. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeLimitTest {
    @Test
    public void usedUpPlayTimeLeavesOnlyTheWayOut() throws Exception {
        Started.game();
        // With reason 1 the dialog is expected to show the time_limit_today text, checked through
        // its string key.
        ServiceLocator.get().getInstance(PlayLimit.class).reason = 1;
        Steps.router().showTimeLimit();
        Steps.dialogsStill();
        assertTrue(Steps.showsText(GameUtils.getText("time_limit_today")));

        // The back key goes straight to the current input processor, as a hardware press would.
        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        Steps.frames(3);
        NonCloseableDialog dialog = Steps.shown(NonCloseableDialog.class);
        assertNotNull(dialog);
        assertFalse(((Activity) Gdx.app).isFinishing());
        // Back must not stack a second MessageDialog over the limit dialog.
        assertNull(Steps.shown(MessageDialog.class, d -> d != dialog));
        Steps.tap(dialog, "text_confirm");
        assertTrue(Steps.waitFor(() -> ((Activity) Gdx.app).isFinishing()));
    }
}
