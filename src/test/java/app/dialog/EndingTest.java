/*
 * Walks the ending sequence and the credits panel through the running game. The ending test posts
 * 1074, follows the screen changes from EndingScreen to the game screen and then to the popup
 * screen, and at each step waits for the typed text before tapping on. The credits test opens them
 * from the settings dialog and closes them with a single tap.
 */
package app.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.endless.CreditsPanel;
import app.endless.EndingView;
import app.game.GameApp;
import app.host.EndingScreen;
import standin.Started;
import standin.Steps;

/** Job 22: the ending, its stats and exit prompt; the credits from the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class EndingTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void endingTypesItsTextThenATapShowsTheStatsAndLeaves() throws Exception {
        GameApp app = Started.game();
        // the ending, before any stage was played this session
        Steps.post(1074, null);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() instanceof EndingScreen));
        String ending = GameUtils.formatText("tip_ending_text", GameUtils.getHeroName());
        // The text is typed out over time, so the check uses it without its last character; the
        // check passes once the typing has reached that point.
        assertTrue(Steps.waitFor(() -> Steps.showsText(ending.substring(0, ending.length() - 1))));
        // The short wait lets the typing finish, so the tap that follows counts as a tap after the
        // text is out.
        Steps.seconds(0.3f);
        // a tap once the text is out posts 1075: the menu scene shows the ending view
        Started.device().tap(640, 360);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        EndingView view = Steps.shown(EndingView.class);
        assertNotNull(view);
        String ending2 = GameUtils.formatText("tip_ending_text2", GameUtils.getHeroName());
        assertTrue(Steps.waitFor(() -> Steps.showsText(ending2.substring(0, ending2.length() - 1))));
        // The view's last child is tapped to bring up the completion stats.
        Steps.tapActor(view.getChildren().get(view.getChildren().size - 1));
        String stats = GameUtils.formatText("tip_complete_stat", GameUtils.getHeroName());
        assertTrue(Steps.waitFor(() -> Steps.showsText(stats)));
        // The second-to-last child is tapped to bring up the exit prompt.
        Steps.tapActor(view.getChildren().get(view.getChildren().size - 2));
        assertTrue(Steps.waitFor(() -> Steps.showsText(GameUtils.getText("tip_exit_ending_scene_prompt"))));
        Steps.dialogsStill();
        // Confirming the prompt leaves the ending, and the engine then moves to the popup screen.
        assertTrue(Started.device().tap("confirm"));
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getPopupScreen()));
    }

    @Test
    public void creditsOpenFromTheSettingsAndATapClosesThem() throws Exception {
        Started.game();
        Steps.router().showSettings();
        assertTrue(Steps.tap("text_credits"));
        assertNotNull(Steps.shown(CreditsPanel.class));
        assertTrue(Steps.showsText(GameUtils.getText("text_playit_studio")));
        // A tap anywhere on the credits panel closes it; the panel is then polled until it is
        // gone.
        Steps.tapActor(Steps.shown(CreditsPanel.class));
        assertTrue(Steps.waitFor(() -> Steps.shown(CreditsPanel.class) == null));
        assertNull(Steps.shown(CreditsPanel.class));
    }
}
