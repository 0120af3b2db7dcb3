/*
 * Drives the badge dialogs through the running game under Robolectric. Each test boots the game
 * with Steps and writes the save data directly. It then opens a screen through the router and taps
 * widgets by text key or by actor, and polls until the expected dialog, battle or screen appears.
 * The @After hook closes every dialog left open, so one test's leftovers never reach the next.
 */
package app.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.game.GameApp;
import app.game3.BattleHero;
import app.host.MainScreen;
import app.game3.PlayerData2;
import app.ui.effects.ShaderImage;
import standin.Steps;

/** Job 25: a dragon's badge shows its details, and a badge not yet won leads to its vestige challenge; an elder stage starts from the chapter badge dialog. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void aBadgeNotWonLeadsToTheVestigeChallenge() throws Exception {
        Steps.game();
        // badges show once chapter 6 is cleared
        PlayerData2 user = Steps.save().userData;
        // unlockMission has to run before the loop, because the loop reads getResult(6) and puts
        // the stars on that result.
        user.unlockMission(6, 1, 3);
        for (int stage = 1; stage <= 4; stage++) user.getResult(6).setStars(stage, 3);
        PetTable3.PetInfo dragon = Steps.save().pets.getPet(1);
        Steps.router().showDragonDetail(dragon);
        DragonDetailPanel panel = Steps.shown(DragonDetailPanel.class);
        // The badge is taken as the ShaderImage under the detail panel that carries at least one
        // listener; images with no listener are skipped because a tap on them does nothing.
        Steps.tapActor(Steps.shown(ShaderImage.class, i -> i.getListeners().size > 0 && i.isDescendantOf(panel)));
        BadgeDetailDialog detail = Steps.shown(BadgeDetailDialog.class);
        assertNotNull(detail);
        assertTrue(Steps.tap("text_challenge_badge"));
        // The vestige dialog may open some frames after the tap, so waitFor polls for it rather
        // than checking once.
        assertTrue(Steps.waitFor(() -> Steps.shown(VestigeDialog.class) != null));
    }

    @Test
    public void anElderStageStartsFromTheChapterBadgeDialog() throws Exception {
        GameApp app = Steps.game();
        // the elder tab's first chapter (type 2); with farming on, a tap on its stage opens the
        // badge dialog (ChapterView's call), whose start button starts that stage
        ChapterTable.Chapter elder = Steps.save().chapters.findByTypeAndIndex(2, 0);
        assertNotNull(elder);
        // Entering stage 1 of the elder chapter does not start a battle directly; it goes through
        // ChapterBadgeDialog, which must show before the start button can be tapped.
        Steps.router().enterStage(elder, 1);
        ChapterBadgeDialog dialog = Steps.shown(ChapterBadgeDialog.class);
        assertNotNull(dialog);
        Steps.tap(dialog, "text_start_fight");
        // BattleHero comes from ServiceLocator as a shared instance, so its fields show which
        // chapter and level the battle actually started with.
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // The chapter is compared by identity, so the battle must be using the same Chapter object
        // that findByTypeAndIndex returned.
        assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter == elder && hero.level == 1));
        // Posting 1024 and waiting for MainScreen brings the engine out of the battle, so the test
        // does not end with a fight still running.
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() instanceof MainScreen));
    }
}
