/*
 * Walks a dragon's revive and level-up through the battle HUD. The test empties the player's
 * diamonds, then gives exact amounts so each revive's 10-diamond price can be checked by the
 * balance left: 15 becomes 5, then 5 plus 5 becomes 0. A restart from the pause menu must leave
 * the dragon fallen, so it is revived a second time. The dragon's level, read by its pet id, must
 * rise by one after its avatar is tapped with plenty of money.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.core.ServiceLocator;
import app.dialog.PauseMenu;
import app.game.GameApp;
import app.game2.GameGlobals;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import ecs.Entity;
import standin.Started;
import standin.Steps;

/** Job 16: a fallen dragon revived for 10 diamonds from its slot in the battle HUD, revived again after a restart from the pause menu, then levelled up there. */
@RunWith(RobolectricTestRunner.class)
public class DragonCommandTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    static boolean live(Entity dragon) {
        // A dragon counts as standing only when its entity exists and its id is not -1.
        return dragon != null && dragon.id != -1;
    }

    @Test
    public void aDragonIsRevivedForTenDiamondsAndLevelledUp() throws Exception {
        GameApp game = InBattle.enter();
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        PlayerData2 user = Steps.save().userData;
        // The dragon's pet id, used later to read its level.
        int pet = hero.skillB;
        assertFalse(live(GameGlobals.missSprite));

        // without 10 diamonds the revive button only says so
        user.spendDiamondOn(user.getDiamonds(), 1);
        // The tap hits the button, but with no diamonds the dragon must stay fallen.
        assertTrue(Steps.tap("text_revive"));
        assertFalse(live(GameGlobals.missSprite));

        // with them it takes 10 and the dragon stands in its slot again (25)
        user.addDiamondSrc(15, 2);
        assertTrue(Steps.tap("text_revive"));
        // 15 diamonds minus the revive's 10 leaves 5.
        assertEquals(5, user.getDiamonds());
        assertTrue(live(GameGlobals.missSprite));

        // the stage restarted from the pause menu (19) starts without it, and it is revived again
        Steps.tapActor(ReflectionHelpers.getField(game.getGameScreen().getHud(), "pauseButton"));
        // The pause button is a private field of the HUD, reached by reflection.
        assertTrue(Steps.waitFor(() -> Steps.shown(PauseMenu.class) != null));
        Steps.dialogsStill();
        assertTrue(Steps.tap("text_restart"));
        Steps.dialogsStill();
        assertTrue(Started.device().tap("confirm"));
        // The restart is done only when the dragon has fallen again and the hero is back, alive
        // and not guarding.
        assertTrue(Steps.waitFor(() -> !live(GameGlobals.missSprite) && hero.alive && !hero.guard));
        user.addDiamondSrc(5, 2);
        // The tap is retried inside waitFor, since the revive button may not be there yet right
        // after the restart.
        assertTrue(Steps.waitFor(() -> Steps.tap("text_revive")));
        // 5 left plus 5 added, minus 10, leaves 0.
        assertEquals(0, user.getDiamonds());
        assertTrue(live(GameGlobals.missSprite));

        // its level-up button, paid with money, raises the dragon a level (15)
        user.addMoney(1000000000L, 3);
        int level = user.getDragonLevel(pet);
        // A short wait before tapping the avatar, so the HUD is ready to take the tap after the
        // revive.
        Steps.seconds(0.6f);
        Steps.tapActor(game.getGameScreen().getHud().getLeftPanel().getDragonActor());
        assertEquals(level + 1, user.getDragonLevel(pet));
    }
}
