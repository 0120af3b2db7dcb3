/*
 * Drives the real home screen through its labels. It sets mode flag 256 and frames the device
 * until "start game" shows, then taps it, and then waits for the first stage's entry and taps
 * that. It then polls until the engine's current screen is the game screen and until the
 * "gp_alien" group holds at least one entity.
 */
package app.battle2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.GameApp;
import app.game2.GameWorld;
import app.game2.ModeFlags;
import standin.Started;

/** Job 12: a stage tapped on the home screen starts its battle. */
@RunWith(RobolectricTestRunner.class)
public class StageBattleTest {
    @Test
    public void tappedStageShowsTheBattle() throws Exception {
        GameApp app = Started.game();
        ModeFlags.addFlag(256);
        // Every wait is capped (at 40, 300 and 600 frames), so a missing label or screen ends in a
        // failed assertion instead of a hang.
        for (int i = 0; i < 40 && !Started.shows("start game"); i++) {
            Started.device().frame();
        }
        Started.device().tap("start game");
        for (int i = 0; i < 40 && !Started.shows("1. chapter 1 stage 1"); i++) {
            Started.device().frame();
        }
        assertTrue(Started.device().tap("1. chapter 1 stage 1"));
        for (int i = 0; i < 300 && app.getEngine().update2() != app.getGameScreen(); i++) {
            Started.device().frame();
            // Sleeping 15 ms per frame gives real time to any work that is not driven by device
            // frames: up to about 4.5 s here and about 9 s in the alien wait below.
            Thread.sleep(15);
        }
        assertSame(app.getGameScreen(), app.getEngine().update2());
        for (int i = 0; i < 600 && GameWorld.groups.getEntities("gp_alien").size() == 0; i++) {
            Started.device().frame();
            Thread.sleep(15);
        }
        assertTrue(GameWorld.groups.getEntities("gp_alien").size() > 0);
    }
}
