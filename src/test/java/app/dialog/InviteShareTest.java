/*
 * Tests sharing through Android intents. A share shows up as the last started chooser intent, and
 * shareSent feeds RESULT_OK back to the activity with a Robolectric shadow, which is how the game
 * learns that the share was sent. The diamond reward for a share is checked once, then checked not
 * to repeat on the same day.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;

import app.game3.PlayerData2;
import app.battle.GameUtils;
import standin.Started;
import standin.Steps;

/** Job 43: invite / share for diamonds: the invite dialog and the shortage prompt share; the share sent grants 100 once a day (event 1015). */
@RunWith(RobolectricTestRunner.class)
public class InviteShareTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void inviteButtonSharesTheGame() throws Exception {
        Started.game();
        Steps.router().showInvite();
        Steps.dialogsStill();
        Steps.tap(Steps.shown(InviteDialog.class), "text_invite_friends");
        // The invite button starts an ACTION_CHOOSER intent.
        assertEquals(Intent.ACTION_CHOOSER, Steps.startedIntent().getAction());
    }

    @Test
    public void sharingForDiamondsPaysOnceADay() throws Exception {
        Started.game();
        PlayerData2 user = Steps.save().userData;
        // the server's time comes with the start's own sync (connectServer 12, event 4)
        assertTrue(Steps.waitFor(user::canShare));
        Steps.router().showDiamondShortage();
        int diamonds = user.getDiamonds();
        // Confirming the diamond-shortage prompt starts the share.
        assertTrue(Steps.tap("text_confirm"));
        shareSent();
        // The reward arrives later, so the test polls until diamonds equal the start plus 100.
        assertTrue(Steps.waitFor(() -> user.getDiamonds() == diamonds + 100));
        assertFalse(user.canShare());
        // a second shortage the same day offers no share
        Steps.closeDialogs();
        Steps.router().showDiamondShortage();
        Steps.dialogsStill();
        assertFalse(Steps.showsText(GameUtils.getText("tip_share_get_100_diamonds")));
        Steps.closeDialogs();
        Steps.router().showInvite();
        Steps.dialogsStill();
        // A share sent again from the invite dialog the same day still opens the chooser, but the
        // diamonds stay at +100.
        Steps.tap(Steps.shown(InviteDialog.class), "text_invite_friends");
        shareSent();
        Steps.frames(5);
        assertEquals(diamonds + 100, user.getDiamonds());
    }

    /** The share sheet the game opened returns once the share is sent. */
    static void shareSent() {
        Intent share = Steps.startedIntent();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Shadows.shadowOf((Activity) Gdx.app).receiveResult(share, Activity.RESULT_OK, null);
    }
}
