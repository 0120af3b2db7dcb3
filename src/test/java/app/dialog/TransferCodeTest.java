package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;

import app.battle.GameUtils;
import standin.Started;
import standin.Steps;

/** Job 59: a transfer code uploads the save; once another phone has used it, this phone's save is wiped. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the wipe's test last: it ends the game
public class TransferCodeTest {
    /** A cancelled code brings back the get-code button, which asks the server again. */
    @Test
    public void cancelledCodeCanBeAskedForAgain() throws Exception {
        Steps.game();
        // named on an earlier run (the naming dialog names once a run, and the other test uses it)
        save().userData.heroName = "kim";
        router().showTransferData();
        frames(3);
        TransferDataDialog dialog = shown(TransferDataDialog.class);
        // A code takes a tap and then a confirm, and the confirm is what sends getTransferCode.
        tap(dialog, "text_get_transfer_code");
        answered("getTransferCode", () -> tap("text_confirm"));
        answered("cancelTransferCode", () -> {
            tap(dialog, "text_cancel");
            tap("text_confirm");
        });
        // After a cancel the get-code button works again and sends exactly one more request.
        int asked = Steps.count("getTransferCode");
        tap(dialog, "text_get_transfer_code");
        answered("getTransferCode", () -> tap("text_confirm"));
        assertEquals(asked + 1, Steps.count("getTransferCode"));
        // cancelled again: the next test starts with no code
        answered("cancelTransferCode", () -> {
            tap(dialog, "text_cancel");
            tap("text_confirm");
        });
        Steps.closeDialogs();
    }

    @Test
    public void usedTransferCodeWipesThisPhonesSave() throws Exception {
        Steps.game();
        Steps.nameHero("fay");
        save().userData.addMoney(12345, 3);
        router().showTransferData();
        frames(3);
        TransferDataDialog dialog = shown(TransferDataDialog.class);
        // the save's summary shows its gold beside the coin icon
        assertEquals(GameUtils.formatCompactNumber(save().userData.getMoneyCount()), dialog.coinsLabel.getText().toString());
        tap(dialog, "text_get_transfer_code");
        answered("getTransferCode", () -> tap("text_confirm"));
        // The code is read back from the save, so the text on screen is compared with what was
        // stored.
        String code = save().transferCode;
        assertTrue(Steps.showsText(GameUtils.formatText("tip_your_transfer_code", code)));
        // A query made before any restore leaves the dialog showing its in-progress text with the
        // code.
        answered("queryTransferCode", () -> tap(dialog, "tip_transfer_ok"));
        assertTrue(Steps.showsText(GameUtils.formatText("tip_transfer_data_doing", code)));

        // otherPhoneRestores makes the server record this hero's code as used.
        Steps.otherPhoneRestores("fay", code);
        // the query button rests 2 s after a query
        Steps.seconds(2.1f);
        answered("queryTransferCode", () -> tap(dialog, "tip_transfer_ok"));
        // The wipe removes the profile entry from the dragon_profile.dat preferences, so the
        // lookup falls back to its null default.
        assertEquals(null, Gdx.app.getPreferences("dragon_profile.dat").getString("profile", null));
        tap("text_confirm");
        // Confirming the wipe notice finishes the activity, which is why this test must sort last.
        assertTrue(((android.app.Activity) Gdx.app).isFinishing());
    }
}
