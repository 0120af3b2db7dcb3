package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.core.Components;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.dialog.StageClearDialog2;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.GameWorld;
import app.game3.BattleHero;
import standin.Started;
import standin.Steps;

/** Job 13: a started stage's monster waves spawn, fall to the hero's taps and lead to the boss and the cleared stage. */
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
        ByteArrayOutputStream printed = Steps.printedErrors();
        controller = ServiceLocator.get().getInstance(GameController.class);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        ChapterTable.Chapter chapter = Steps.save().chapters.get(1);
        GameUtils.startMission(chapter, 1);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        assertTrue(fightUntil(() -> GameWorld.alienGroup.size() > 0));
        assertEquals(1, hero.wave);

        // untapped, the first monsters reach the hero and strike: his wound's number shows, flies
        // up, lands, fades out and is gone
        assertTrue(Steps.heroWoundNumberLandsAndGoes());

        // the first wave's monsters fall; the clear field moves the stage on (9)
        assertTrue(fightUntil(() -> hero.wave == 2));
        // the stage's boss comes with the last wave
        long bossHp = Steps.save().bosses.get(chapter.bossIds[0], chapter.bossLevels[0]).hp;
        assertTrue(fightUntil(() -> GameWorld.alienGroup.size() > 0
                && Components.healths.get(GameWorld.alienGroup.get(0)).maxHp == bossHp));
        assertEquals(3, hero.wave);

        // the boss falls too: the drained stage (18) is won and the clear dialog comes up
        assertTrue(fightUntil(() -> hero.guard));
        assertTrue(hero.charged);
        assertTrue(Steps.waitFor(() -> Steps.shown(StageClearDialog2.class) != null));
        // every sprite the stage showed had its art, and nothing failed on the way
        String errors = printed.toString();
        assertFalse(errors, errors.contains("res notfound") || errors.contains("could not found") || errors.contains("Exception"));
    }
}
