package app.battle2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.core.Components;
import app.dialog.StageClearDialog2;
import app.endless.TalkDialog;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.host.IntroScreen;
import app.core.ServiceLocator;
import standin.Started;
import standin.Steps;

/** Job 7: the story intro's skip enters chapter 101, whose scripted battle starts its waves and, lost, plays the intro overlay. */
@RunWith(RobolectricTestRunner.class)
public class IntroBattleTest {
    @Test
    public void skippedIntroStartsTheFirstBattle() throws Exception {
        GameApp app = Started.game();
        ByteArrayOutputStream printed = Steps.printedErrors();
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() instanceof IntroScreen));
        assertTrue(Steps.tap("text_skip"));
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        assertEquals(101, hero.chapter.chapterId);
        assertTrue(Steps.waitFor(() -> GameWorld.alienGroup.size() > 0));
        assertTrue(hero.alive);

        // untapped, the first monsters strike the hero: his wound's number lands and is gone;
        // tapped, the waves fall till the raging boss comes with the third
        assertTrue(Steps.heroWoundNumberLandsAndGoes());
        assertTrue(Steps.battleUntil(true, () -> hero.wave == 3 && GameWorld.alienGroup.size() > 0));

        // the hero falls to the intro's boss: no stage dialog, the intro overlay's defeat scene
        // plays and leaves the battle (26)
        MessageEvent hit = MessageEvent.create(4);
        hit.target = GameGlobals.roadSprite;
        hit.time = (long) Components.healths.get(GameGlobals.roadSprite).maxHp + 1;
        ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(hit);
        String defeat = GameUtils.getText("tip_hero_defeat_by_lord");   // typed to its last letter
        assertTrue(Steps.waitFor(() -> Steps.showsText(defeat)));
        assertTrue(Steps.waitFor(() -> GameGlobals.roadSprite == null));
        assertNull(Steps.shown(StageClearDialog2.class));
        // every sprite the intro showed had its art, and nothing failed on the way
        String errors = printed.toString();
        assertFalse(errors, errors.contains("res notfound") || errors.contains("could not found") || errors.contains("Exception"));
    }

    /** A talk runs the finish it was shown with once its last line is tapped away. */
    @Test
    public void aTalkRunsTheFinishItWasShownWith() throws Exception {
        GameApp app = Started.game();
        boolean[] finished = {false};
        TalkDialog talk = new TalkDialog(app.getHud());
        talk.show(app.getEngine().update2(), 1, () -> finished[0] = true, 0);
        assertTrue(Steps.waitFor(() -> { talk.advance(); return finished[0]; }));
    }
}
