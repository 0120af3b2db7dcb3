/*
 * Checks that once a stage's battle screen is up, its monsters advance on the hero and damage it
 * without any input. The test starts chapter 1 stage 1 through GameUtils and waits for the engine
 * to report the game screen and for the shared GameWorld.alienGroup to fill. It then drives
 * GameController.update directly in 0.1 s steps, each followed by one rendered frame.
 * nearestMonsterX rescans the group on every call, so it always reads the positions left by the
 * latest step.
 */
package app.battle2;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.core.Components;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.geom.Health;
import standin.Started;
import standin.Steps;

/** A started stage's monsters walk up to the hero and hurt it, with no tap. */
@RunWith(RobolectricTestRunner.class)
public class MonstersAttackTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    /** x of the monster nearest the hero, or MAX_VALUE while none is on the field. */
    static float nearestMonsterX() {
        // Starting at Float.MAX_VALUE makes an empty group read as endlessly far away, so the walk
        // loop keeps stepping rather than ending early.
        float x = Float.MAX_VALUE;
        for (int i = 0; i < GameWorld.alienGroup.size(); i++) {
            // The position component's min serves as each monster's x, and the smallest of them is
            // taken as the closest, since the test measures monsters as coming toward the hero
            // from larger x.
            x = Math.min(x, Components.positions.get(GameWorld.alienGroup.get(i)).min);
        }
        return x;
    }

    @Test
    public void monstersReachTheHeroAndHurtIt() throws Exception {
        GameApp app = Started.game();
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        GameUtils.startMission(Steps.save().chapters.get(1), 1);
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        assertTrue(Steps.waitFor(() -> GameWorld.alienGroup.size() > 0));
        // The Health object is held by reference, so the final wait reads the hero's live
        // currentHp rather than a copy.
        Health hero = Components.healths.get(GameGlobals.roadSprite);
        float heroX = Components.positions.get(GameGlobals.roadSprite).min;
        float start = nearestMonsterX();

        // the monsters walk in (the field's time run faster)
        for (int i = 0; i < 600 && nearestMonsterX() > heroX + 150; i++) {
            controller.update(0.1f);
            Steps.frames(1);
        }
        // The nearest monster must have covered more than 500 units since the first one appeared,
        // so a spawn that lands close to the hero cannot pass this check alone.
        assertTrue(start - nearestMonsterX() > 500);
        assertTrue(nearestMonsterX() <= heroX + 150);
        // and strike the hero as their attack animations play out
        assertTrue(Steps.waitFor(() -> hero.currentHp < hero.maxHp));
    }
}
