/*
 * Drives the home screen's gem bag from a fresh game. Flag 256 lets the start go past the scripted
 * battle, chapter 14 is cleared to earn the gem stone, and posted messages make the top bar
 * refresh. The claim goes through getDailyGem once. A second tap on the same day must not call it,
 * and a later refresh hides the bag.
 */
package app.endless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.post;
import static standin.Steps.save;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.battle.GameUtils;
import app.dialog.GemDetailDialog2;
import app.dialog.RedeemDialog;
import app.game2.ModeFlags;
import app.game3.PlayerData2;
import game.net.SessionState;
import standin.Started;
import standin.Steps;

/** Jobs 39 and 30: the gem bag on the home screen claims the day's free gem from the server, once a day; the courage box opens the redeem dialog. */
@RunWith(RobolectricTestRunner.class)
public class DailyGemTest {
    @After
    public void stop() {
        Steps.closeDialogs();
    }

    @Test
    public void gemBagGivesOneGemADay() throws Exception {
        Steps.game();
        // the scripted first battle (job 7) counts as played: "start game" leads home
        ModeFlags.addFlag(256);
        // "start game" is tapped again inside waitFor until the HomeTopBar appears.
        assertTrue(Steps.waitFor(() -> {
            Started.device().tap("start game");
            return Steps.shown(HomeTopBar.class) != null;
        }));
        PlayerData2 user = save().userData;
        user.heroName = "gemma";
        // chapter 14 (the elder tab's sixth card) cleared to its fourth stage earns the gem stone,
        // and brings the courage box (job 30), which opens the redeem dialog
        HomeTopBar home = Steps.shown(HomeTopBar.class);
        // Both the tab bar and its elder tab are private, so they are read by reflection.
        Steps.tapActor(ReflectionHelpers.getField(ReflectionHelpers.getField(home, "chapterTypeBar"), "elderTab"));
        assertTrue(Steps.showsText("14." + GameUtils.getText("chapter_14_name")));
        // Three stars on each of stages 1 to 4 of chapter 14.
        for (int stage = 1; stage <= 4; stage++) user.unlockMission(14, stage, 3);
        assertTrue(user.gemStone);
        assertNotNull(home.elderBox);
        Steps.tapActor(home.elderBox);
        assertNotNull(Steps.shown(RedeemDialog.class));
        Steps.closeDialogs();
        // Message 4 carries the current server time, and the 1061 post that follows is what the
        // bag's visibility changes after, both here and at the end.
        post(4, SessionState.getServerTime());
        post(1061, null);
        HomeTopBar bar = Steps.shown(HomeTopBar.class);
        assertTrue(Steps.waitFor(() -> bar.gemBag != null && bar.gemBag.isVisible()));
        int gems = user.gemModel.getGems().size;
        answered("getDailyGem", () -> Steps.tapActor(bar.gemBag));
        // One claim adds exactly one gem and opens its detail dialog.
        assertEquals(gems + 1, user.gemModel.getGems().size);
        assertNotNull(Steps.shown(GemDetailDialog2.class));
        Steps.closeDialogs();

        // the same day the bag asks the server no more, and the next refresh takes it away
        int calls = count("getDailyGem");
        Steps.tapActor(bar.gemBag);
        // Ten frames give any request time to go out before the count is compared.
        Steps.frames(10);
        assertEquals(calls, count("getDailyGem"));
        assertEquals(gems + 1, user.gemModel.getGems().size);
        post(1061, null);
        assertTrue(Steps.waitFor(() -> !bar.gemBag.isVisible()));
    }
}
