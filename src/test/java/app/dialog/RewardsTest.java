/*
 * Four reward flows run on a fresh game per test, with the player data kept in user and any
 * dialogs closed afterwards. The calendar test taps day slots of DailyRewardDialog around a
 * connectServer reply. The offline test moves the server clock and the last local save time
 * together, then posts event 2002 to trigger the start-up sync. The rating tests tap the rate
 * button in RateRewardDialog and in SettingsDialog, checking the market intent and a single
 * payment. The notice test sets a server notice and posts 2002 at two values of gameTime.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.frames;
import static standin.Steps.post;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;
import static standin.Steps.tapActor;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game3.PlayerData2;
import standin.Started;
import standin.Steps;

/** Jobs 40, 42, 44 and 45: six-day login reward, offline rewards, rating, announcements. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    PlayerData2 user;

    @Before
    public void start() throws Exception {
        Steps.game();
        user = save().userData;
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /** Job 40: today's slot is granted once; a device clock set back does not open the next slot. */
    @Test
    public void sixDayRewardGivesOneSlotPerServerDay() throws Exception {
        // rewardDay 2 makes child index 2 the slot tapped next, and rewardDate -1 is set so that
        // slot counts as not yet claimed.
        user.rewardDay = 2;
        user.rewardDate = -1;
        int diamonds = user.getDiamonds();
        // The day handed to the dialog is built in GMT+8, so it does not depend on the test
        // machine's zone.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        router().showCalendar(day);
        DailyRewardDialog dialog = shown(DailyRewardDialog.class);
        answered("connectServer", () -> tapActor(dialog.dayGrid.getChildren().get(2)));
        // The claim adds 100 diamonds and moves rewardDay from 2 to 3.
        assertEquals(diamonds + 100, user.getDiamonds());
        assertEquals(3, user.rewardDay);

        // Showing the calendar one day earlier must not open slot 3, so rewardDay and diamonds
        // stay as after the first claim.
        day.add(Calendar.DAY_OF_YEAR, -1);
        router().showCalendar(day);
        answered("connectServer", () -> tapActor(dialog.dayGrid.getChildren().get(3)));
        assertEquals(3, user.rewardDay);
        assertEquals(diamonds + 100, user.getDiamonds());
    }

    /** Job 42: past 300 s away the start-up sync offers the coins of the time away, paid once the server answers. */
    @Test
    public void offlineTimeOverFiveMinutesIsPaidInCoins() throws Exception {
        user.setFlag(6);
        // away from the game: the server's clock moves on, and the last save's local time lies as far back
        try {
            // 250 000 ms is 4 min 10 s, under the 300 s threshold, so this sync offers nothing.
            Started.server().clockAhead = 250_000;
            answered("connectServer", () -> {
                user.setLastLocalTime(System.currentTimeMillis() - 250_000);
                post(2002, null);
            });
            assertNull(shown(OfflineRewardsDialog.class));

            // The second sync puts the last local time 20 minutes back, which is 1 200 000 ms and
            // well past 300 s, so the offer dialog appears.
            Started.server().clockAhead = 250_000 + 20 * 60_000;
            answered("connectServer", () -> {
                user.setLastLocalTime(System.currentTimeMillis() - 20 * 60_000);
                post(2002, null);
            });
            long money = user.getMoneyCount();
            // The screen text is captured before the claim, so it holds the offer as it stood.
            String offer = Started.device().screenText();
            answered("connectServer", () -> tap(shown(OfflineRewardsDialog.class), "text_claim"));
            long paid = user.getMoneyCount() - money;
            assertTrue(paid > 0);
            // The amount on offer must equal what was actually paid, written in the compact number
            // format.
            assertTrue(offer.contains(app.battle.GameUtils.formatText("tip_offline_rewards_is", app.battle.GameUtils.formatCompactNumber(paid))));
        } finally {
            // Resetting clockAhead keeps later tests on the server's own clock.
            Started.server().clockAhead = 0;
        }
    }

    /** Job 44: rating opens the store page; the claim 1.5 s later pays 20 diamonds and five of item 5002, once. */
    @Test
    public void ratingRewardIsPaidOnce() throws Exception {
        int diamonds = user.getDiamonds();
        int items = user.getItemCount(5002);
        router().showRateReward();
        frames(3);
        tap("text_rateme");
        // The rate tap must start an intent whose data is a market details page.
        assertTrue(Steps.startedIntent().getDataString().startsWith("market://details"));
        // The claim button appears after a delay, so its text is waited for before tapping.
        assertTrue(Steps.waitFor(() -> Steps.showsText(app.battle.GameUtils.getText("text_claim"))));
        tap("text_claim");
        assertEquals(diamonds + 20, user.getDiamonds());
        assertEquals(items + 5, user.getItemCount(5002));

        // Opening the dialog and claiming a second time must pay nothing more.
        router().showRateReward();
        frames(3);
        tap("text_claim");
        assertEquals(diamonds + 20, user.getDiamonds());
    }

    /** Job 45: a server notice credits its reward and shows its text, but only to players past their first two minutes. */
    @Test
    public void serverNoticeCreditsItsRewardToPlayersPastTwoMinutes() throws Exception {
        int diamonds = user.getDiamonds();
        // At 100 s of play the player is under two minutes, so no notice dialog appears.
        user.gameTime = 100;
        Started.server().setNotice(3, 50, "maintenance gift", "", "");
        answered("notify", () -> post(2002, null));
        assertNull(shown(RewardNoticeDialog.class));

        // At 200 s the same notice shows its text and adds its 50 diamonds.
        user.gameTime = 200;
        Started.server().setNotice(3, 50, "maintenance gift", "", "");
        answered("notify", () -> post(2002, null));
        assertNotNull(shown(RewardNoticeDialog.class));
        assertTrue(Steps.showsText("maintenance gift"));
        assertEquals(diamonds + 50, user.getDiamonds());
    }

    /**
     * Job 44 from the game: the settings' rate button opens the store page; on this (vivo) build
     * it pays the rate reward at once, and only the first time. On channels outside
     * GameData.platformIds the same button opens RateRewardDialog (ratingRewardIsPaidOnce).
     */
    @Test
    public void settingsRateButtonOpensTheStoreAndPaysOnce() throws Exception {
        user.rate5 = false;
        int diamonds = user.getDiamonds();
        int items = user.getItemCount(5002);
        app.game2.ModeFlags.addFlag(256);
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> shown(app.endless.HomeTopBar.class) != null));
        // The settings button is reached through HomeTopBar's private actionBar field.
        Object bar = org.robolectric.util.ReflectionHelpers.getField(shown(app.endless.HomeTopBar.class), "actionBar");
        tapActor(org.robolectric.util.ReflectionHelpers.getField(bar, "settingButton"));
        assertNotNull(shown(SettingsDialog.class));
        tap("text_rateme");
        assertTrue(Steps.startedIntent().getDataString().startsWith("market://details"));
        // On this path the reward is paid at the rate tap itself, with no claim step.
        assertEquals(diamonds + 20, user.getDiamonds());
        assertEquals(items + 5, user.getItemCount(5002));
        tap("text_rateme");
        assertTrue(Steps.startedIntent().getDataString().startsWith("market://details"));
        assertEquals(diamonds + 20, user.getDiamonds());
        // the other rating test starts from a player who has not rated yet
        user.rate5 = false;
    }
}
