/*
 * Drives one battle through GameController's event queue directly, without touch input, the way
 * the HUD and input post their messages. post queues a MessageEvent and then runs one 0.05 s
 * update, so each message has been handled before the next assertion. The test starts stage 1-1,
 * strikes a monster it spawned itself, buys a level with coins, ends the stage won and leaves
 * through the stage clear dialog. The controller field is set at the start of the test because
 * post needs it.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.core.Components;
import app.core.ServiceLocator;
import app.dialog.StageClearDialog2;
import app.game2.EntityFactory;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.geom.Health;
import app.geom.SpriteState;
import ecs.Entity;
import standin.Started;
import standin.Steps;

/** Battle messages posted through GameController's event system, as the HUD and input post them. */
@RunWith(RobolectricTestRunner.class)
public class BattleSceneTest {
    GameController controller;

    void post(MessageEvent message) {
        controller.entityWorld.queueEvent(message);
        // Without this update the queued event would not be handled yet and the checks after post
        // would read stale state.
        controller.update(0.05f);
    }

    @Test
    public void tapsStrikeCoinsLevelUpAndADrainedStageIsWon() throws Exception {
        SaveProfile profile = Started.game().getGameState();
        controller = ServiceLocator.get().getInstance(GameController.class);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        MessageEvent start = MessageEvent.create(3);   // chapter 1, stage 1
        start.time = 1;
        start.extra1 = 1;
        post(start);
        // A fresh stage: the hero is alive and not yet in the guard state the stage's end sets.
        assertTrue(hero.alive && !hero.guard);

        // a tap (InputHandlerSystem's 13, time 1) strikes the front enemy of the hero's lane
        Entity enemy = EntityFactory.createMonsterSimple(controller.engine, 600, profile.monsters.getMonster(1), 1, 2);
        // Spawns an enemy on the hero's lane and runs one update so it is in the world before the
        // tap.
        controller.update(0.05f);
        Health health = Components.healths.get(enemy);
        float before = health.currentHp;
        MessageEvent tap = MessageEvent.create(13);
        tap.time = 1;
        post(tap);
        assertTrue(health.currentHp < before);
        // A full second of updates, so heroLastSecond has a second's damage to report.
        controller.update(1f);
        assertTrue(hero.heroLastSecond > 0);

        // a level bought with coins (GameUtils.tryLevelUp posts 14) raises the level and the hero's max health
        profile.userData.addMoney(1000000000L, 3);
        // The level is read from getEnergy and must rise by exactly one after tryLevelUp.
        int level = profile.userData.getEnergy();
        float maxHp = Components.healths.get(GameGlobals.roadSprite).maxHp;
        // A billion coins are added first, so the level's price cannot stop the purchase.
        assertTrue(GameUtils.tryLevelUp(1));
        controller.update(0.05f);
        assertEquals(level + 1, profile.userData.getEnergy());
        assertTrue(Components.healths.get(GameGlobals.roadSprite).maxHp > maxHp);
        // and the level-up glow (its frame-animation row) shows over the hero
        boolean glow = false;
        // Scans every entity for a sprite named fx_levelup whose region has a texture, so a glow
        // with no loaded art fails.
        for (int i = 0; i < controller.engine.getEntities().size(); i++) {
            SpriteState sprite = Components.sprites.get(controller.engine.getEntities().get(i));
            glow |= sprite != null && "fx_levelup".equals(sprite.name) && sprite.region.getTexture() != null;
        }
        assertTrue(glow);

        // the stage drained with the hero standing (18) ends it, won
        post(MessageEvent.create(18));
        // Event 18 must leave the hero in guard and charged, the state of a won stage.
        assertTrue(hero.guard && hero.charged);

        // GameApp answers with the stage clear dialog (1022), whose home button leaves the battle (20)
        assertTrue(Steps.waitFor(() -> Steps.shown(StageClearDialog2.class) != null));
        Steps.tap(Steps.shown(StageClearDialog2.class), "text_return_home");
        Steps.frames(3);
        // Leaving the battle clears roadSprite, the hero's entity.
        assertNull(GameGlobals.roadSprite);
        Steps.closeDialogs();
    }
}
