/*
 * Covers how a stage ends. A win posted as message 18 and a loss from a lethal hit both open
 * StageClearDialog2, whose buttons restart the stage, return home or start the next chapter. Each
 * test must call startStage first, because it fills the shared app, controller and hero fields.
 * post queues a MessageEvent on the controller's entity world and runs one 0.05 s update, so the
 * message is handled before the next assertion. title reads the dialog's private titleLabel
 * through reflection.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.battle.GameUtils;
import app.core.Components;
import app.core.ServiceLocator;
import app.dialog.StageClearDialog2;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.host.MainScreen;
import standin.Started;
import standin.Steps;

/** Job 20: a cleared or failed stage opens its dialog (1022), whose restart and home buttons work. */
@RunWith(RobolectricTestRunner.class)
public class StageEndTest {
    GameApp app;
    GameController controller;
    BattleHero hero;

    /**
     * This form always starts the chapter's first stage.
     */
    void startStage(int chapter) throws Exception {
        startStage(chapter, 1);
    }

    void startStage(int chapter, int stage) throws Exception {
        app = Started.game();
        controller = ServiceLocator.get().getInstance(GameController.class);
        hero = ServiceLocator.get().getInstance(BattleHero.class);
        GameUtils.startMission(Steps.save().chapters.get(chapter), stage);
        // The wait requires the game screen and hero.alive together, so every test posts its
        // messages into a battle that is already running.
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen() && hero.alive));
    }

    void post(MessageEvent message) {
        // Queuing alone handles nothing; the update right after it runs the world, which is why a
        // check such as the guard test after the lethal hit can be made at once.
        controller.entityWorld.queueEvent(message);
        controller.update(0.05f);
    }

    static String title(StageClearDialog2 dialog) {
        // The label is found by field name at run time, so renaming titleLabel breaks this helper
        // only when the test runs, not when it compiles.
        return ReflectionHelpers.<Label>getField(dialog, "titleLabel").getText().toString();
    }

    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void clearedStageDialogRestartsTheStage() throws Exception {
        startStage(1);
        post(MessageEvent.create(18));   // drained with the hero standing
        assertTrue(Steps.waitFor(() -> Steps.shown(StageClearDialog2.class) != null));
        assertEquals(GameUtils.getText("title_stage_clear"), title(Steps.shown(StageClearDialog2.class)));
        Steps.tap(Steps.shown(StageClearDialog2.class), "text_restart");
        // A restart is shown by a living, unguarded hero with aliens back on the field, and the
        // wave counter back at 1.
        assertTrue(Steps.waitFor(() -> hero.alive && !hero.guard && GameWorld.alienGroup.size() > 0));
        assertEquals(1, hero.wave);
    }

    @Test
    public void fallenHeroFailsTheStageAndGoesHome() throws Exception {
        startStage(1);
        MessageEvent hit = MessageEvent.create(4);   // a monster's blow, as EffectHandler posts it
        hit.target = GameGlobals.roadSprite;
        // time carries the damage: one more than the hero's max HP, so the blow is lethal whatever
        // HP is left. For example, a maxHp of 100 gives a time of 101.
        hit.time = (long) Components.healths.get(GameGlobals.roadSprite).maxHp + 1;
        post(hit);
        // Checked straight after the single update: after a loss guard is set and charged is
        // clear, whereas after a win StageFightTest finds both set.
        assertTrue(hero.guard && !hero.charged);
        StageClearDialog2[] dialog = new StageClearDialog2[1];
        // The one-element array lets the lambda store the dialog it found, since a lambda cannot
        // assign a local variable.
        assertTrue(Steps.waitFor(() -> (dialog[0] = Steps.shown(StageClearDialog2.class)) != null));
        assertEquals(GameUtils.getText("text_mission_fail"), title(dialog[0]));
        // A failed stage leaves the next button disabled.
        assertTrue(dialog[0].nextButton.isDisabled());
        Steps.tap(dialog[0], "text_return_home");
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() instanceof MainScreen));
        // Returning home clears GameGlobals.roadSprite, the entity that holds the hero's health in
        // these tests.
        assertNull(GameGlobals.roadSprite);
    }

    @Test
    public void nextStageAfterAChaptersLastStageStartsTheNextChapter() throws Exception {
        // earlier progress: chapter 1's first three stages cleared, the fourth and chapter 2 open
        for (int stage = 1; stage <= 4; stage++) Steps.save().userData.unlockMission(1, stage, stage < 4 ? 3 : 0);
        Steps.save().userData.unlockMission(2, 1, 0);
        startStage(1, 4);
        // hero.level holds the stage number that was started, here 4.
        assertEquals(4, hero.level);
        post(MessageEvent.create(18));
        StageClearDialog2[] dialog = new StageClearDialog2[1];
        assertTrue(Steps.waitFor(() -> (dialog[0] = Steps.shown(StageClearDialog2.class)) != null));
        // The next button may become enabled a little after the dialog appears, so the test waits
        // for it instead of asserting once.
        assertTrue(Steps.waitFor(() -> !dialog[0].nextButton.isDisabled()));
        Steps.tap(dialog[0], "text_next_stage");
        // After chapter 1's stage 4, the next stage is chapter 2 at level 1, with a fresh living
        // and unguarded hero.
        assertTrue(Steps.waitFor(() -> hero.chapter.chapterId == 2 && hero.level == 1 && hero.alive && !hero.guard));
    }
}
