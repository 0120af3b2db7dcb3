/*
 * Shop card taps open pet contract dialogs whose OK buttons send prePay orders to the server
 * object. The @Before hook starts the game, keeps the player data, the server and the
 * AndroidLauncher, and waits until the launcher reports purchasing. lastOrder reads the newest
 * order id from the server. tapCard opens home tab 2 and taps the WaresCard with the given
 * identify, letting dialogs settle before and after. The nana test marks that order paid and lets
 * the launcher's reset run a payCheck that grants the assistant, while the colour test checks the
 * order alone grants nothing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tapActor;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.privodex.game.master.AndroidLauncher;
import com.vivo.unionsdk.open.VivoUnionSDK;

import app.game3.PlayerData2;
import app.ui.WaresCard;
import standin.GameServerStandIn;
import standin.Started;
import standin.Steps;

/** Job 34: the shop's nana and colour dragon cards open their contracts, whose buy buttons start real-money orders. */
@RunWith(RobolectricTestRunner.class)
public class PetContractTest {
    PlayerData2 user;
    GameServerStandIn server;
    AndroidLauncher launcher;

    @Before
    public void start() throws Exception {
        Steps.game();
        user = save().userData;
        server = Started.server();
        launcher = (AndroidLauncher) Gdx.app;
        // the terms agreed at the start sign in to vivo
        Steps.waitFor(launcher::isPurchasing);
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    private String lastOrder() {
        List<String> orders = server.orders();
        // Throws on an empty list; it is only called after a new prePay has been counted.
        return orders.get(orders.size() - 1);
    }

    private void tapCard(String identify) throws Exception {
        router().showHome(2);
        Steps.dialogsStill();
        // Matches the card by its item's identify, with the argument on the left so an item whose
        // identify is null just compares false.
        tapActor(shown(WaresCard.class, c -> identify.equals(c.getItem().identify)));
        Steps.dialogsStill();
    }

    /** Job 34: the nana card's contract orders dragon_nana; unpaid it grants nothing, paid (a recovered vivo order) it grants the assistant. */
    @Test
    public void nanaContractOrdersTheAssistant() throws Exception {
        // Clearing the flag first makes any grant observable.
        user.hasAssistant = false;
        // The prePay count is taken before the tap, so exactly one new order can be asserted.
        int orders = count("prePay");
        tapCard("dragon_nana");
        PetContractScreen dialog = shown(PetContractScreen.class);
        assertNotNull(dialog);
        // The SDK's answer for the next payment is set before the tap that starts it.
        VivoUnionSDK.answerNextPayment(0);
        answered("payCheck", () -> tapActor(dialog.getOkButton()));
        assertEquals(orders + 1, count("prePay"));
        assertFalse(user.hasAssistant);

        server.markPaid(lastOrder());
        // reset on the launcher runs the payment check that finds the order now marked paid; the
        // grant turns on both hasAssistant and assistantBattle.
        answered("payCheck", launcher::reset);
        assertTrue(user.hasAssistant);
        assertTrue(user.assistantBattle);
    }

    /** Job 34: the colour dragon card's contract orders dragon_color, which stays unpaid and ungranted. */
    @Test
    public void colorContractOrderStaysUnpaid() throws Exception {
        // Zeroing the level makes any grant from an unpaid order show up.
        user.colorDragonLevel.set(0);
        int orders = count("prePay");
        tapCard("dragon_color");
        PetColorDialog dialog = shown(PetColorDialog.class);
        assertNotNull(dialog);
        // Only prePay is awaited here and no payCheck is answered, so the order stays unpaid.
        answered("prePay", () -> tapActor(dialog.getOkButton()));
        assertEquals(orders + 1, count("prePay"));
        assertEquals(0, user.colorDragonLevel.get());
    }
}
