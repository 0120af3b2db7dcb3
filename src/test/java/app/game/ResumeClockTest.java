/*
 * Drives resume against the test server's clock. With that clock 400 s ahead, resume shows the
 * illegal-sync notice. A second resume right after sends no new connectServer call. The other test
 * posts event 4 with the current time and checks that a never-set travel date is replaced and the
 * travel count refilled within two frames.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.EventBus;
import app.core.ServiceLocator;
import standin.Started;

/** Job 8: resume asks the server's time (action 15); a clock off by more than 300 s shows the notice that quits. */
@RunWith(RobolectricTestRunner.class)
public class ResumeClockTest {
    @Test
    public void resumeWithAClockOffShowsTheIllegalSyncNotice() throws Exception {
        GameApp app = Started.game();
        // 400,000 ms is 400 s, which is past the 300 s limit, so the notice must appear.
        Started.server().clockAhead = 400_000L;
        app.resume();
        assertTrue(Started.shows("illegal sync time"));
        // The notice is hidden before the clock is reset, so the second resume starts with no
        // dialog up.
        app.getDialogRouter().showIllegalSyncTime().hide(null);
        Started.server().clockAhead = 0;
        // a second resume within 30 s asks nothing
        int asked = asks();
        app.resume();
        // The result is not checked. The call only lets any request from the second resume go out
        // before the count is compared.
        Started.shows("no such text");
        assertEquals(asked, asks());
    }

    private static int asks() {
        // Counts how many times the test server has recorded connectServer.
        return Collections.frequency(Started.server().calls(), "connectServer");
    }

    @Test
    public void aNewDayOfTheServerClockRefillsTheTravelCount() throws Exception {
        GameApp app = Started.game();
        // -1 marks a date that was never set, so any server day counts as new.
        app.getGameState().userData.travelDate = -1;
        app.getGameState().userData.setTravelCount(0);
        // Event 4 carries a time in milliseconds, taken here as the server clock's new reading.
        ServiceLocator.get().getInstance(EventBus.class).post(4, System.currentTimeMillis());
        Started.device().frames(2);
        assertFalse(app.getGameState().userData.travelDate == -1);
        assertTrue(app.getGameState().userData.getTravelCount() > 0);
    }
}
