/*
 * Spawns magic bubbles in a running battle and taps them where the camera shows them. A coin
 * bubble, once tapped, must leave the bubble group and raise the player's gold. A buff bubble
 * opens the magic chest dialog instead, and its video offer is followed by the buff staying the
 * hero's active card. The tap helper converts an entity's position to screen pixels, so the tests
 * work at any camera position.
 */
package app.battle2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector3;

import app.core.Components;
import app.core.ServiceLocator;
import app.data.CardTable;
import app.dialog.MagicChestDialog;
import app.game.GameApp;
import app.game2.EntityFactory;
import app.game2.GameController;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.geom.Range;
import ecs.Entity;
import standin.Started;
import standin.Steps;

/** Job 17: a magic bubble tapped in battle drops its box, whose coins are picked up into the player's gold. */
@RunWith(RobolectricTestRunner.class)
public class LootTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    /** Taps the entity where the game's camera shows it. */
    public static void tap(GameApp game, Entity entity) {
        // The Range's min and max are used as the entity's x and y.
        Range at = Components.positions.get(entity);
        Vector3 screen = game.getCamera().project(new Vector3(at.min, at.max, 0));
        // The camera projects with y growing upward; 720 minus y turns it into the downward y of a
        // tap.
        Started.device().tap(screen.x, 720 - screen.y);
    }

    @Test
    public void aTappedCoinBubbleGivesGold() throws Exception {
        GameApp game = InBattle.enter();
        long gold = Steps.save().userData.getMoneyCount();
        // the wave controller's bubble, with the coin box (magic bubble 1)
        Entity bubble = EntityFactory.createChargeFx(ServiceLocator.get().getInstance(GameController.class).engine,
                Steps.save().magicBubbles.get(1));
        // Ten frames let the new bubble be placed and drawn before it is tapped.
        Steps.frames(10);
        // The bubble drifts, so a tap that misses is retried once at its new place.
        tap(game, bubble);
        // (the battle may send bubbles of its own; a drifting one missed is tapped where it is now)
        if (!Steps.waitFor(() -> !GameWorld.bubbleGroup.contains(bubble))) tap(game, bubble);
        assertTrue(Steps.waitFor(() -> !GameWorld.bubbleGroup.contains(bubble)));
        // The gold is picked up after the bubble is gone, so it gets its own wait.
        assertTrue(Steps.waitFor(() -> Steps.save().userData.getMoneyCount() > gold));
    }

    @Test
    public void aBuffBubbleOffersAVideoThatTheAdStandInNeverPlays() throws Exception {
        GameApp game = InBattle.enter();
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // magic bubble 3: an attack buff, given for watching a video (1029 opens the chest dialog)
        CardTable.Card buff = Steps.save().magicBubbles.get(3);
        // Magic bubble 3 is kept by reference so the active card can be compared by identity
        // below.
        Entity bubble = EntityFactory.createChargeFx(ServiceLocator.get().getInstance(GameController.class).engine, buff);
        Steps.frames(10);
        tap(game, bubble);
        assertTrue(Steps.waitFor(() -> Steps.shown(MagicChestDialog.class) != null));
        MagicChestDialog chest = Steps.shown(MagicChestDialog.class);
        assertNotNull(chest);

        // watching asks the platform for the video; the stand-in plays none, so the buff stays pending
        Steps.tap(chest, "text_watch_video");
        // A few frames to pass after the watch tap, so a granted buff would have shown by now.
        Steps.frames(5);
        // The buff is still the card pending on the hero, since no video played to grant it.
        assertSame(buff, hero.activeCard);
    }
}
