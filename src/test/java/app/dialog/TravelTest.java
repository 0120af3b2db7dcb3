/*
 * Walks the travel-time dialog twice on one save. The first pass clears travelDate so the day
 * counts as new; the second leaves no trips and pays 100 pink diamonds. The saved travel count and
 * pink balance are the results checked, and waiting for hasActions to turn false lets each
 * dialog's actions finish before its buttons are tapped.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.endless.TravelTimeOverlay;
import app.game2.GameGlobals;
import app.game3.PlayerData2;
import standin.Started;
import standin.Steps;

/** Job 26: a trip to the foreign land is free on a new day; with no free trip left it costs 100 pink diamonds. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {
    @Test
    public void aNewDayTravelsFreeThenPinkDiamondsPay() throws Exception {
        Started.game();
        PlayerData2 user = Steps.save().userData;
        // -1 matches no day, so the dialog treats today as new.
        user.travelDate = -1;
        user.setTravelCount(0);
        Steps.router().showTravelTime(true);
        Steps.waitFor(() -> !Steps.shown(TravelTimeDialog.class).hasActions());
        assertTrue(Steps.tap("text_start_travel_time"));
        assertTrue(Steps.waitFor(() -> user.travelDate != -1));
        // A free trip sets the count to the hud's travelCount minus the one just used.
        assertEquals(GameGlobals.hud.travelCount - 1, user.getTravelCount());
        // the trip starts: its overlay shows (and is taken off here, as the trip's end does)
        TravelTimeOverlay trip = Steps.shown(TravelTimeOverlay.class);
        assertNotNull(trip);
        trip.remove();

        user.setTravelCount(0);
        // Adding exactly 100 pink lets the paid trip's price be checked.
        user.addPinkDiamond(100, 1);
        int pink = user.getPinkDiamonds();
        Steps.router().showTravelTime(true);
        Steps.waitFor(() -> !Steps.shown(TravelTimeDialog.class).hasActions());
        assertTrue(Steps.tap("text_start_travel_time"));
        String ask = GameUtils.formatText("tip_travel_time_by_pink_diamond", 100);
        assertTrue(Steps.waitFor(() -> Steps.showsText(ask)));
        Steps.waitFor(() -> !Steps.shown(MessageDialog.class).hasActions());
        // The confirm is tapped through the device by its label.
        assertTrue(Started.device().tap("confirm"));
        Steps.frames(3);
        assertEquals(pink - 100, user.getPinkDiamonds());
        // A paid trip leaves the free count at zero.
        assertEquals(0, user.getTravelCount());
    }
}
