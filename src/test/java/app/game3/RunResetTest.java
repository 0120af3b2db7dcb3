/*
 * Runs three reset paths on the started game's save. Prestige through finishBattleRound needs hero
 * level 80; it trades energy and coins for one more prestige and 20 more percent of coin bonus.
 * Reincarnation is refused below the max stage, and from the hero panel's level button it runs
 * once the chapter picked from featureJ is cleared. The wand reset backs up the save once and
 * restarts the diamonds. Each test reads the counts it compares against before acting, not fixed
 * totals, so earlier progress on the save does not upset it.
 */
package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.core.ServiceLocator;
import app.endless.ReincarnationPanel;
import app.game2.GamePrefs;
import app.game2.SaveProfile;
import app.ui.HeroInfoPanel;
import standin.Started;
import standin.Steps;

/** Jobs 28, 29, 30: prestige, reincarnation and the courage wand's reset, on the started game's save. */
@RunWith(RobolectricTestRunner.class)
public class RunResetTest {
    /**
     * Goes through Started.game() on every call, so the tests always act on that game's current
     * user data.
     */
    private static PlayerData2 user() throws Exception {
        return Started.game().getGameState().userData;
    }

    @Test
    public void prestigeNeedsLevel80AndTradesTheRunForCoinBonus() throws Exception {
        PlayerData2 user = user();
        user.setHeroLevel(79);
        int rounds = user.prestigeCount;
        // At 79 the round is refused and nothing changes; energy still reads back the 79 that was
        // set.
        assertFalse(user.finishBattleRound());
        assertEquals(79, user.getEnergy());

        user.setHeroLevel(80);
        user.addMoney(5000, 3);
        int bonus = user.getCoinBonusPercent();
        assertTrue(user.finishBattleRound());
        // The run restarts at level 1 with no coins.
        assertEquals(1, user.getEnergy());
        assertEquals(0, user.getMoneyCount());
        assertEquals(rounds + 1, user.prestigeCount);
        // The bonus rises by 20 points; for example, 40 becomes 60.
        assertEquals(bonus + 20, user.getCoinBonusPercent());
        assertTrue(user.checkMoneyBalance());
    }

    @Test
    public void reincarnationIsRefusedBelowTheLevelCap() throws Exception {
        PlayerData2 user = user();
        int count = user.getReincarnationCount();
        // One below getMaxStage, the level cap that reincarnation needs.
        user.setHeroLevel(ServiceLocator.get().getInstance(PlayerStats.class).getMaxStage() - 1);
        assertFalse(user.reincarnate());
        assertEquals(count, user.getReincarnationCount());
    }

    @Test
    public void theLevelButtonAtTheTopLevelOpensTheReincarnationDoneFromItsButton() throws Exception {
        PlayerData2 user = user();
        SaveProfile save = Started.game().getGameState();
        // earlier progress: the hero at his top level, and the chapter reincarnation asks for
        // cleared to its fourth stage (the panel counts each stage's dragon balls)
        int chapter = save.gameConfig.featureJ[Math.min(user.getReincarnationCount(), save.gameConfig.featureJ.length - 1)];
        for (int stage = 1; stage <= 4; stage++) user.unlockMission(chapter, stage, 3);
        user.setHeroLevel(ServiceLocator.get().getInstance(PlayerStats.class).getMaxStage());
        Steps.router().showHome(0);
        // Lets the home dialog settle before its hero panel is looked up.
        Steps.dialogsStill();
        HeroInfoPanel panel = Steps.shown(HeroInfoPanel.class);
        // The refresh makes the panel pick up the level just set before its button is tapped.
        panel.refresh();
        // levelUpButton is a private field of the panel, so it is read by reflection.
        Steps.tapActor(ReflectionHelpers.getField(panel, "levelUpButton"));
        assertTrue(Steps.waitFor(() -> Steps.shown(ReincarnationPanel.class) != null));
        int count = user.getReincarnationCount();
        // Read before reincarnating, because reincarnation grants one more epic artifact.
        int artifacts = user.epicArtifacts.size;
        assertTrue(Steps.tap("text_reincarnation_now"));
        // the server answers, then the confirm; the effect does it at its flash
        assertTrue(Steps.waitFor(() -> Steps.tap("text_confirm")));
        assertTrue(Steps.waitFor(() -> user.getReincarnationCount() == count + 1));
        assertEquals(1, user.getEnergy());
        assertTrue(user.hasOrb(4));
        assertEquals(artifacts + 1, user.epicArtifacts.size);
        Steps.closeDialogs();
    }

    @Test
    public void theWandResetBacksUpTheSaveOnceAndRestartsTheDiamonds() throws Exception {
        PlayerData2 user = user();
        // On a save whose wand is already used, this block is skipped and only the refusal check
        // below runs.
        if (!user.courageWand) {
            user.addItem(5002, 3);
            user.addMoney(300, 3);
            assertTrue(user.resetGame());
            // The first reset writes the old save as a backup.
            assertNotNull(GamePrefs.getOldData());
            assertTrue(user.isLandUnlocked());
            assertEquals(PlayerData2.INIT_DIAMONDS, user.getDiamonds());
            assertEquals(503, user.getItemCount(5002));
            assertEquals(0, user.getMoneyCount());
            assertEquals(1, user.getEnergy());
            assertTrue(user.checkDiamondBalance());
        }
        String backup = GamePrefs.getOldData();
        // A second reset is refused and leaves the backup exactly as it was.
        assertFalse(user.resetGame());
        assertEquals(backup, GamePrefs.getOldData());
    }
}
