/*
 * Opens endless mode from a fresh save. Chapter 6 is cleared to reveal the entrance, endless time
 * is bought with diamonds on the shop's category 7 card, and the battle starts once the
 * issuedConfig reply arrives. The checks read the save's diamonds and endless time, the
 * WaveSpawner's difficulty, and the entities in gp_alien.
 */
package app.endless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.battle.WaveSpawner;
import app.core.ServiceLocator;
import app.dialog.EndlessTicketDialog;
import app.game.GameApp;
import app.game2.GameWorld;
import app.game2.ModeFlags;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import app.ui.WaresCard;
import ecs.Entity;
import standin.Steps;

/** Job 23: endless mode from the home screen's entrance, its rules issued by the server. */
@RunWith(RobolectricTestRunner.class)
public class EndlessModeTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void theEntranceStartsTheChosenWaveOnceItsRulesAreIssued() throws Exception {
        GameApp app = Steps.game();
        PlayerData2 user = Steps.save().userData;
        // chapter 6 cleared opens the entrance; the scripted first battle (job 7) counts as played
        user.unlockMission(6, 1, 3);
        // Each of the four stages also gets three stars in chapter 6's result.
        for (int stage = 1; stage <= 4; stage++) user.getResult(6).setStars(stage, 3);
        ModeFlags.addFlag(256);
        // The HomeTopBar is awaited after the 1024 post.
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> Steps.shown(HomeTopBar.class) != null));
        user.heroName = "endless";
        // Wave 12 set here is the difficulty the battle must start at.
        user.updateUnlimitWave(12);
        // the endless time is bought in the shop, on its card (category 7), with diamonds
        user.addDiamondSrc(100, 0);
        int diamonds = user.getDiamonds();
        Steps.router().showHome(2);
        Steps.dialogsStill();
        Steps.tapActor(Steps.shown(WaresCard.class, c -> c.getItem().category == 7));
        EndlessTicketDialog ticket = Steps.shown(EndlessTicketDialog.class);
        Steps.tapActor(ticket.getOkButton());
        // The price is the value of the store's category 7 entry, and the endless time bought
        // equals that entry's param1.
        assertEquals(diamonds - Steps.save().store.findByCategory(7).value.get(), user.getDiamonds());
        assertEquals(Steps.save().store.findByCategory(7).param1, user.getEndlessModelTime());
        Steps.closeDialogs();
        int time = user.getEndlessModelTime();
        Steps.tapActor(Steps.shown(HomeTopBar.class).unlimitEntrance);
        assertNotNull(Steps.shown(EndlessDialog.class));
        // the terms agreed at the start signed in to vivo
        assertTrue(Steps.waitFor(() -> app.getPlatform().isPurchasing()));
        // with no gem in the forge slots the player is asked first
        assertTrue(Steps.tap("text_start_fight"));
        assertTrue(Steps.showsText(GameUtils.getText("tip_forge_slot_empty")));
        Steps.answered("issuedConfig", () -> Steps.tap("text_confirm"));
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // The endless battle runs as chapter 102, at difficulty 12 as chosen.
        assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter.chapterId == 102));
        assertEquals(12, ServiceLocator.get().getInstance(WaveSpawner.class).getDifficulty());
        // a 300 s block is taken, and the battle's seconds run down what is left
        assertTrue(user.getEndlessModelTime() <= time - 300);
        assertTrue(Steps.waitFor(() -> GameWorld.groups.getEntities("gp_alien").size() > 0));
        // the planned monsters take their speed from the monster table, as the other generated waves do
        Entity monster = GameWorld.groups.getEntities("gp_alien").get(0);
        assertTrue(GameWorld.hitPool.get(monster).monsterData.skillId >= 24);
    }
}
