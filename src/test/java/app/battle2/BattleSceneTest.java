package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.privodex.game.master.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.battle.GameUtils;
import app.battle4.InputHandlerSystem;
import app.core.Components;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.game3.PlayerStats;
import app.geom.Health;
import ecs.Entity;
import standin.DataTables;
import standin.Device;

/** Posts battle messages through GameController's event system, as the HUD and input do, and reads what they change. */
@RunWith(RobolectricTestRunner.class)
public class BattleSceneTest {
    GameController controller;

    void post(MessageEvent message) {
        controller.entityWorld.queueEvent(message);
        controller.update(0.05f);
    }

    /** What the launcher, the loading screen and GameApp.startGame do before a battle: world, input system, stats. */
    void startGame() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        SaveProfile.setDataKey(DataTables.KEY);
        new Device(1280, 720);
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        assets.finishLoading();   // the loading screen's work: the tables (SaveProfile), atlases, fonts
        assets.init();
        controller = ServiceLocator.get().getInstance(GameController.class);
        controller.start2();
        InputHandlerSystem input = new InputHandlerSystem((GameApp) ((AndroidApplication) Gdx.app).getApplicationListener());
        controller.engine.addSystem(input);
        input.bindSystems();
        ServiceLocator.get().getInstance(PlayerStats.class).refresh();
    }

    @Test
    public void tapsStrikeCoinsLevelUpAndADrainedStageIsWon() {
        startGame();
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        MessageEvent start = MessageEvent.create(3);
        start.time = 1;
        start.extra1 = 1;
        post(start);
        assertTrue(hero.alive);

        // a tap (InputHandlerSystem's 13, time 1) strikes the enemy in the hero's lane
        Entity enemy = EntityFactory.createMonsterSimple(controller.engine, 600, profile.monsters.getMonster(1), 1, 2);
        controller.update(0.05f);
        Health health = Components.healths.get(enemy);
        float before = health.currentHp;
        MessageEvent tap = MessageEvent.create(13);
        tap.time = 1;
        post(tap);
        assertTrue(health.currentHp < before);
        controller.update(1f);
        assertTrue(hero.heroLastSecond > 0);

        // a level bought with coins (GameUtils.tryLevelUp posts 14) raises the level and the hero's max health
        profile.userData.addMoney(1000000000L, 3);
        int level = profile.userData.getEnergy();
        float maxHp = Components.healths.get(GameGlobals.roadSprite).maxHp;
        assertTrue(GameUtils.tryLevelUp(1));
        controller.update(0.05f);
        assertEquals(level + 1, profile.userData.getEnergy());
        assertTrue(Components.healths.get(GameGlobals.roadSprite).maxHp > maxHp);

        // the stage drained with the hero standing (18) ends it, won
        assertFalse(hero.guard);
        post(MessageEvent.create(18));
        assertTrue(hero.guard);
        assertTrue(hero.charged);
    }
}
