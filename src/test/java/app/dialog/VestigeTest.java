/*
 * Starts vestige battles from their dialogs and checks what each start costs and which chapter it
 * runs: the half-day rule for VestigeDialog and VestigeDialog2, the boss-item gate of the golden
 * vestige, and a full fight through fightUntil. Whether an entry is free depends on the saved
 * vestigeDate and vestigeHour compared with SessionState's server time, which one test shifts with
 * the server's clockAhead. Battles are found through the ServiceLocator's BattleHero and its
 * chapter id.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.IntArray;

import app.battle.GameUtils;
import app.battle2.LootTest;
import app.battle2.MessageEvent;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import game.net.SessionState;
import standin.Started;
import standin.Steps;

/** Job 24: a vestige challenge, free once a half day and otherwise 100 diamonds, starts its battle, fought to its end. */
@RunWith(RobolectricTestRunner.class)
public class VestigeTest {
    @After
    public void close() throws Exception {
        Steps.closeDialogs();
        // the battle is left (20), so the next test's vestige may start
        ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(MessageEvent.create(20));
        // Waiting for alive to drop makes sure the battle has really been left before the next
        // test starts.
        Steps.waitFor(() -> !ServiceLocator.get().getInstance(BattleHero.class).alive);
    }

    @Test
    public void aHalfDayUsedAsksDiamondsAndANewOneStartsTheBattleFree() throws Exception {
        GameApp app = Steps.game();
        PlayerData2 user = Steps.save().userData;
        // vestigeDate holds the server's day of month; hour 12 today marks the current half day as
        // used.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(SessionState.getServerTime());
        int today = now.get(Calendar.DAY_OF_MONTH);
        user.vestigeDate = today;
        user.vestigeHour = 12;
        int diamonds = user.getDiamonds();
        Steps.router().showVestige();
        VestigeDialog dialog = Steps.shown(VestigeDialog.class);
        // the button counts down to the next half day, and a tap offers to pay
        Steps.answered("connectServer", () -> Steps.tapActor(dialog.startButton));
        assertTrue(Steps.showsText(GameUtils.getText("tip_challenge_vestige_immediately")));
        Steps.tapActor(Steps.shown(DiamondSpendDialog.class).closeButton);
        // Closing the pay offer spends nothing.
        assertEquals(diamonds, user.getDiamonds());

        // -1 matches no day, so the next start is free.
        user.vestigeDate = -1;
        Steps.router().showVestige();
        assertNotNull(Steps.shown(VestigeDialog.class));
        Steps.answered("connectServer", () -> Steps.tapActor(dialog.startButton));
        // A free start writes today's day back into vestigeDate.
        assertEquals(today, user.vestigeDate);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // The vestige battle runs as chapter 100.
        assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter.chapterId == 100));
        // The engine's update2 must hand back the game screen before taps reach the battle.
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        assertEquals(diamonds, user.getDiamonds());
        // the waves fall to the hero's taps one after another, up to the boss's; the drained
        // stage (18) ends the vestige won
        assertTrue(fightUntil(() -> hero.wave == 3));
        // the boss leaves its chest, which holds the stage until a tap opens it
        assertTrue(fightUntil(() -> GameGlobals.defenderSprite != null));
        Steps.seconds(1.2f);
        LootTest.tap(app, GameGlobals.defenderSprite);
        // The won end shows as hero.guard, with charged also set.
        assertTrue(fightUntil(() -> hero.guard));
        assertTrue(hero.charged);
    }

    /** Taps (InputHandlerSystem's 13) while the battle runs, until the condition holds. */
    static boolean fightUntil(BooleanSupplier done) throws InterruptedException {
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        // At most 400 rounds, each queuing a tap event with time 1, running one frame and updating
        // the controller by 0.3 s, which is about 120 s of game time. The condition is checked
        // again after the loop, so a success in the last round still counts.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            MessageEvent tap = MessageEvent.create(13);
            tap.time = 1;
            controller.entityWorld.queueEvent(tap);
            Steps.frames(1);
            controller.update(0.3f);
        }
        return done.getAsBoolean();
    }

    /** Job 24: the golden vestige (action 5) is refused while one type 2 chapter's boss item is missing; with each one held it starts, spending one of each. */
    @Test
    public void theGoldenVestigeTakesEachChaptersBossItem() throws Exception {
        Steps.game();
        PlayerData2 user = Steps.save().userData;
        IntArray items = new IntArray();
        // Collects the boss item of every type 2 chapter in the save's chapter table.
        for (ChapterTable.Chapter ct : Steps.save().chapters.getChaptersById().values()) if (ct.type == 2) items.add(ct.bossItem);
        // the boss chests of all but the first chapter were opened
        for (int i = 1; i < items.size; i++) user.addItem(items.get(i), 1);
        VestigeGoldenDialog dialog = Steps.router().showVestigeGolden();
        int asked = Steps.count("connectServer");
        // The refusal happens on the device: the connectServer count does not change.
        Steps.tapActor(dialog.fightButton);
        assertTrue(Steps.showsText("boss item is not full"));
        assertEquals(asked, Steps.count("connectServer"));
        user.addItem(items.get(0), 1);
        Steps.answered("connectServer", () -> Steps.tapActor(dialog.fightButton));
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter.chapterId == 104));
        // Each item was held once and one of each is spent, so every count falls to zero.
        for (int i = 0; i < items.size; i++) assertEquals(0, user.getItemCount(items.get(i)));
    }

    /** Job 24: the foreign land's daily golden vestige (VestigeDialog2) is free on a new day and fights chapter 106's waves. */
    @Test
    public void theDailyGoldenVestigeStartsItsBattle() throws Exception {
        GameApp app = Steps.game();
        PlayerData2 user = Steps.save().userData;
        user.vestigeDate = -1;
        int diamonds = user.getDiamonds();
        VestigeDialog2 dialog = Steps.router().showVestige2(true);
        Steps.answered("connectServer", () -> Steps.tapActor(dialog.startButton));
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter.chapterId == 106));
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        // Entities in gp_alien show that chapter 106's waves have begun.
        assertTrue(Steps.waitFor(() -> GameWorld.groups.getEntities("gp_alien").size() > 0));
        assertEquals(diamonds, user.getDiamonds());
    }

    /** Job 24: the golden vestige entered this morning is free again after noon of the same day. */
    @Test
    public void anAfternoonEntryAfterAMorningOneIsFree() throws Exception {
        Steps.game();
        PlayerData2 user = Steps.save().userData;
        // the server's clock stands at 14:00 today; the player entered at 9
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(Calendar.HOUR_OF_DAY, 14);
        user.vestigeDate = afternoon.get(Calendar.DAY_OF_MONTH);
        // Hour 9 puts the earlier entry in the morning half.
        user.vestigeHour = 9;
        int diamonds = user.getDiamonds();
        try {
            // clockAhead is the gap between the two clocks, so the server's time reads 14:00
            // today.
            Started.server().clockAhead = afternoon.getTimeInMillis() - System.currentTimeMillis();
            VestigeDialog2 dialog = Steps.router().showVestige2(true);
            Steps.answered("connectServer", () -> Steps.tapActor(dialog.startButton));
            // No diamond dialog means the afternoon entry was free.
            assertNull(Steps.shown(DiamondSpendDialog.class));
            BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
            assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter.chapterId == 106));
            assertEquals(diamonds, user.getDiamonds());
        } finally {
            // Reset in finally, so a failing assertion does not leave the server clock shifted for
            // later tests.
            Started.server().clockAhead = 0;
        }
    }
}
