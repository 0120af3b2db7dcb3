/*
 * Brings a test to a running stage 1-1 battle the way a player would and returns the GameApp.
 * Tests share it so each can start in battle, and a game already on its battle screen is returned
 * at once.
 */
package app.battle2;

import static org.junit.Assert.assertTrue;

import app.battle.GameUtils;
import app.game.GameApp;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game2.ModeFlags;
import standin.Started;
import standin.Steps;

/**
 * Test step: a player past the home screen's hints taps "start game" and stage 1 of chapter 1, the
 * battle shows its monsters, and the player follows the stage's tap and swipe hints.
 */
final class InBattle {
    private InBattle() {
    }

    static GameApp enter() throws Exception {
        GameApp game = Started.game();
        // Already on the battle screen, from this test or an earlier one, so nothing is repeated.
        if (game.getEngine().update2() == game.getGameScreen()) return game;
        // These mode flags skip the home screen's hints, so start game can be tapped directly.
        ModeFlags.addFlag(256 | 4 | 16);
        // At most 40 frames for the button to show; the tap runs even if it never did, and the
        // later waits then fail.
        for (int i = 0; i < 40 && !Started.shows("start game"); i++) Started.device().frame();
        Started.device().tap("start game");
        for (int i = 0; i < 40 && !Started.shows("1. chapter 1 stage 1"); i++) Started.device().frame();
        Started.device().tap("1. chapter 1 stage 1");
        Steps.waitFor(() -> game.getEngine().update2() == game.getGameScreen());
        // Stage entry is done only when monsters are in the gp_alien group, since the hints need
        // monsters to strike.
        Steps.waitFor(() -> GameWorld.groups.getEntities("gp_alien").size() > 0);
        // stage 1-1's hints, followed as a player follows them: a tap in the hand's box strikes
        // (flag 1), then a flick from the hand's box moves the hero a lane (flag 2)
        if (!ModeFlags.hasFlag(1)) {
            Steps.waitFor(() -> Steps.showsText(GameUtils.getText("tip_tap_to_attack")));
            Started.device().tap(640, 390);
            // The tap hint is done when flag 1 is set and the score label is hidden again.
            assertTrue(Steps.waitFor(() -> ModeFlags.hasFlag(1) && !game.getHud().isScoreLabelVisible()));
        }
        if (!ModeFlags.hasFlag(2)) {
            Steps.waitFor(() -> Steps.showsText(GameUtils.getText("tip_swipe_fightline")));
            // An upward flick from the hand's box; it is what leaves the hero on lane 1, as
            // BattleInputTest relies on.
            BattleInputTest.flick(690, 570, 690, 470);
            // The lane move must have finished before the test takes over.
            assertTrue(Steps.waitFor(() -> ModeFlags.hasFlag(2) && !GameWorld.coinPool.get(GameGlobals.roadSprite).active));
        }
        return game;
    }
}
