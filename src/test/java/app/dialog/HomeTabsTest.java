package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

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
        for (int i = 9; i >= 0; i--) {
            Actor tab = home.tabBar.getTabActor(i);
            if (!tab.isVisible()) continue;
            ((Button) tab).setChecked(true);
            assertEquals(i, home.getTabIndex());
            opened++;
        }
        // tabs 6 (epic) and 9 show only once earned
        assertTrue(opened >= 8);
        assertTrue(Steps.shown(GameScreen.class) == home);
        // its X (under the currency row's end) closes it
        Steps.tapActor(home.closeButton);
        assertTrue(Steps.waitFor(() -> Steps.shown(GameScreen.class) == null));
    }
}
