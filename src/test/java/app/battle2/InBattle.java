package app.battle2;

import app.game.GameApp;
import app.game2.GameWorld;
import app.game2.ModeFlags;
import standin.Started;
import standin.Steps;

/**
 * Test step: a player past the battle tutorial (its hint flags set) taps "start game" and stage 1
 * of chapter 1, and the battle shows its monsters.
 */
final class InBattle {
    private InBattle() {
    }

    static GameApp enter() throws Exception {
        GameApp game = Started.game();
        if (game.getEngine().update2() == game.getGameScreen()) return game;
        ModeFlags.addFlag(256 | 1 | 2 | 4 | 16 | 2048);
        for (int i = 0; i < 40 && !Started.shows("start game"); i++) Started.device().frame();
        Started.device().tap("start game");
        for (int i = 0; i < 40 && !Started.shows("1. chapter 1 stage 1"); i++) Started.device().frame();
        Started.device().tap("1. chapter 1 stage 1");
        Steps.waitFor(() -> game.getEngine().update2() == game.getGameScreen());
        Steps.waitFor(() -> GameWorld.groups.getEntities("gp_alien").size() > 0);
        return game;
    }
}
