package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import app.game3.PlayerData2;
import app.game2.ServerState;
import standin.Started;
import standin.Steps;

/** Job 43: invite / share for diamonds: the invite dialog and the shortage prompt share; event 1015 grants 100 once a day. */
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
        assertEquals(Intent.ACTION_CHOOSER, Steps.startedIntent().getAction());
    }

    @Test
    public void sharingForDiamondsPaysOnceADay() throws Exception {
        Started.game();
        ServerState.serverTime = System.currentTimeMillis();   // what the time sync sets
        PlayerData2 user = Steps.save().userData;
        Steps.router().showDiamondShortage();
        assertTrue(Steps.tap("text_confirm"));
        assertEquals(Intent.ACTION_CHOOSER, Steps.startedIntent().getAction());

        int diamonds = user.getDiamonds();
        Steps.post(1015, null);   // the share went through
        assertTrue(Steps.waitFor(() -> user.getDiamonds() == diamonds + 100));
        assertFalse(user.canShare());
        Steps.post(1015, null);
        Steps.frames(5);
        assertEquals(diamonds + 100, user.getDiamonds());
    }
}
