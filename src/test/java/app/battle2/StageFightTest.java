/*
 * Plays chapter 1 stage 1 from start to clear in one test, because each phase needs the state the
 * one before it leaves. fightUntil keeps tapping through Steps.battleUntil until a condition
 * holds. The phases are checked in order: the first wave and the hero's wound number, wave 2 with
 * gold gained, the boss in wave 3 and its HUD bar, the chest and its loot, and finally the clear
 * dialog, the save's records and the printed errors. The gold, the diamonds and the bar text are
 * sampled before a phase and compared after it, so each check counts only what that phase added.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.battle.GameUtils;
import app.core.Components;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.dialog.StageClearDialog2;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game3.BattleHero;
import ecs.Entity;
import standin.Started;
import standin.Steps;

/** Job 13: a started stage's monster waves spawn, fall to the hero's taps and lead to the boss, its bar, its chest and the cleared stage with its stars, coins and next stage. */
@RunWith(RobolectricTestRunner.class)
public class StageFightTest {
    GameController controller;

    /** Taps (InputHandlerSystem's 13) while the battle runs, until the condition holds. */
    boolean fightUntil(BooleanSupplier done) throws InterruptedException {
        return Steps.battleUntil(true, done);
    }

    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void wavesFallToTapsUpToTheBossAndTheClearedStage() throws Exception {
        GameApp app = Started.game();
        // Error output is captured from here on and searched at the end for missing art and for
        // exceptions.
        ByteArrayOutputStream printed = Steps.printedErrors();
        controller = ServiceLocator.get().getInstance(GameController.class);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        ChapterTable.Chapter chapter = Steps.save().chapters.get(1);
        // The diamond count before the stage, so the clear dialog's diamond label can be compared
        // with what was gained.
        int diamonds = Steps.save().userData.getDiamonds();
        GameUtils.startMission(chapter, 1);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        assertTrue(fightUntil(() -> GameWorld.alienGroup.size() > 0));
        assertEquals(1, hero.wave);

        // untapped, the first monsters reach the hero and strike: his wound's number shows, flies
        // up, lands, fades out and is gone
        assertTrue(Steps.heroWoundNumberLandsAndGoes());

        // the first wave's monsters fall, each dropping the coin of its level's bomb package,
        // which is picked up into the gold; the clear field moves the stage on (9)
        long gold = Steps.save().userData.getMoneyCount();
        assertTrue(fightUntil(() -> hero.wave == 2));
        assertTrue(Steps.waitFor(() -> Steps.save().userData.getMoneyCount() > gold));
        // the stage's boss comes with the last wave
        long bossHp = Steps.save().bosses.get(chapter.bossIds[0], chapter.bossLevels[0]).hp;
        assertTrue(fightUntil(() -> GameWorld.alienGroup.size() > 0
                && Components.healths.get(GameWorld.alienGroup.get(0)).maxHp == bossHp));
        assertEquals(3, hero.wave);

        // the boss bar (1019) shows its health and falls as the boss is hit
        Label bar = ReflectionHelpers.getField(ReflectionHelpers.getField(
                app.getGameScreen().getHud().getRightPanel(), "bossInfo"), "hpLabel");
        // The label reads "current/max"; for example, a bossHp of 5000 gives "5000/5000".
        String full = bossHp + "/" + bossHp;
        // Two frames let the HUD fill the bar's label before it is read.
        Steps.frames(2);
        assertEquals(full, bar.getText().toString());
        // At this point bulletSprite holds the boss; keeping it in a local gives the lambda a
        // fixed entity to read.
        Entity boss = GameGlobals.bulletSprite;
        // This is long division; for example, a bossHp of 5001 means currentHp must fall below
        // 2500.
        assertTrue(fightUntil(() -> Components.healths.get(boss).currentHp < bossHp / 2));
        // The 0.6 s of play gives the label time to catch up with the new health before it is
        // compared.
        Steps.seconds(0.6f);
        assertNotEquals(full, bar.getText().toString());

        // the boss falls and leaves its chest, which holds the stage until a tap opens it:
        // its coins and gems scatter and are picked up
        assertTrue(fightUntil(() -> GameGlobals.defenderSprite != null));
        Entity chest = GameGlobals.defenderSprite;
        // While the chest waits for its tap, guard is still false, so the stage is not over yet.
        assertFalse(hero.guard);
        long money = Steps.save().userData.getMoneyCount();
        Steps.seconds(1.2f);
        LootTest.tap(app, chest);
        assertTrue(Steps.waitFor(() -> Steps.save().userData.getMoneyCount() > money));

        // the drained stage (18) is won: the clear dialog shows its stars and the coins and
        // diamonds (the chest's 20 among them) picked up, and the chapter's next stage is open
        assertTrue(Steps.waitFor(() -> hero.guard));
        assertTrue(hero.charged);
        assertTrue(Steps.waitFor(() -> Steps.shown(StageClearDialog2.class) != null));
        // hasStar(1, 1) records chapter 1 stage 1 as cleared, and hasStageScore(1, 2) shows that
        // stage 2 is now open.
        assertTrue(Steps.save().userData.hasStar(1, 1));
        assertTrue(Steps.save().userData.hasStageScore(1, 2));
        Label coins = ReflectionHelpers.getField(Steps.shown(StageClearDialog2.class), "coinLabel");
        assertNotEquals("0", coins.getText().toString());
        int gained = Steps.save().userData.getDiamonds() - diamonds;
        // At least 20, because the chest alone gives 20 and the monsters may add more.
        assertTrue(gained >= 20);
        Label gems = ReflectionHelpers.getField(Steps.shown(StageClearDialog2.class), "diamondLabel");
        // The label shows the gain through formatCompactNumber, so it is compared with that same
        // formatting rather than with the raw number.
        assertEquals(GameUtils.formatCompactNumber(gained), gems.getText().toString());
        // the taps were counted for the ending's statistics (achievement 3)
        assertTrue(Steps.save().userData.getAchievement(3).value.get() > 0);
        // every sprite the stage showed had its art, and nothing failed on the way
        String errors = printed.toString();
        // Passing the captured output as the assertion message prints all of it when the check
        // fails.
        assertFalse(errors, errors.contains("res notfound") || errors.contains("could not found") || errors.contains("Exception"));
    }
}
