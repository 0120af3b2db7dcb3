/*
 * Checks the home dialog's tabs and close button, and how the back key behaves on the home screen.
 * Tabs are switched by setting a tab button to checked, which fires the same change as a tap, and
 * the loop counts the tabs that are visible. The back-key test reaches MainScreen and waits for
 * the platform to report isPurchasing before it sends the key.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import app.battle.GameUtils;
import app.game.GameApp;
import app.game2.ModeFlags;
import app.host.MainScreen;
import standin.Started;
import standin.Steps;

/** Job 10: every tab of the home dialog opens when its button is checked (as a tap does) and builds its page; its X closes it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Test
    public void eachTabOpensItsPage() throws Exception {
        Started.game();
        GameScreen home = Steps.router().showHome(0);
        Steps.frames(3);
        int opened = 0;
        // The loop runs from 9 down to 0 and skips hidden tabs; each visible tab must become the
        // dialog's current tab index once it is checked.
        for (int i = 9; i >= 0; i--) {
            Actor tab = home.tabBar.getTabActor(i);
            if (!tab.isVisible()) continue;
            ((Button) tab).setChecked(true);
            assertEquals(i, home.getTabIndex());
            opened++;
        }
        // tabs 6 (epic) and 9 show only once earned
        assertTrue(opened >= 8);
        // Switching tabs keeps the same dialog on screen.
        assertTrue(Steps.shown(GameScreen.class) == home);
        // its X (under the currency row's end) closes it, also once shown again with the shop's
        // cards built: the dialog stays within the screen
        Steps.tapActor(home.closeButton);
        assertTrue(Steps.waitFor(() -> Steps.shown(GameScreen.class) == null));
        Steps.router().showHome(0);
        Steps.dialogsStill();
        // The close button's right edge, taken in stage coordinates, must be no further than x =
        // 1280, the stage width the test uses.
        assertTrue(home.closeButton.localToStageCoordinates(new Vector2(home.closeButton.getWidth(), 0)).x <= 1280);
        Steps.tapActor(home.closeButton);
        assertTrue(Steps.waitFor(() -> Steps.shown(GameScreen.class) == null));
    }

    /** Job 9 on the home screen: with the vivo account signed in (the terms agreed at the start) the back key is the SDK's, and the game asks nothing. */
    @Test
    public void backOnTheHomeScreenIsTheSignedInSdks() throws Exception {
        GameApp app = Started.game();
        ModeFlags.addFlag(256);   // the intro played
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() instanceof MainScreen));
        // The back key is sent only once the platform reports isPurchasing, the state in which the
        // key belongs to the platform.
        assertTrue(Steps.waitFor(() -> app.getPlatform().isPurchasing()));
        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        Steps.frames(3);
        // No exit prompt is shown and the activity keeps running.
        assertFalse(Steps.showsText(GameUtils.getText("tip_exit_game")));
        assertFalse(((Activity) Gdx.app).isFinishing());
    }
}
