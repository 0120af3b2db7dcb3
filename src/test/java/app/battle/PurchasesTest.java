/*
 * Exercises the purchase paths end to end under Robolectric: the two gift box dialogs, a vivo
 * payment left unconfirmed, a restored store transaction and a purchase the server pushes. Each
 * test wraps an action in Steps.answered so it waits for the named server call, then checks the
 * player's diamonds and the server's records. start builds the game, the save and the server
 * before every test and blocks until the launcher's isPurchasing holds, so no test begins before
 * purchasing is ready. stop closes any dialog a test left open, so the next test starts on a bare
 * screen.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.frames;
import static standin.Steps.post;
import static standin.Steps.save;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Transaction;
import com.privodex.game.master.AndroidLauncher;
import com.vivo.unionsdk.open.VivoUnionSDK;

import app.data.StoreTable;
import app.dialog.GiftBoxDialog;
import app.dialog.GiftBoxDialog2;
import app.endless.HomeTopBar;
import app.game.GameApp;
import app.game2.ModeFlags;
import app.game3.PlayerData2;
import game.net.RestrictionFlags;
import standin.GameServerStandIn;
import standin.Started;
import standin.Steps;

/** Jobs 41, 52, 53 and 54: the gift box offer, recovered vivo orders, restored transactions, server-granted purchases. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    GameApp app;
    PlayerData2 user;
    /**
     * Keeps every order and call the client sends; the helpers below read its orders() and
     * records() lists.
     */
    GameServerStandIn server;
    AndroidLauncher launcher;

    @Before
    public void start() throws Exception {
        app = Steps.game();
        user = save().userData;
        server = Started.server();
        // Gdx.app is cast so the missed-order test can call reset, which is what sends the
        // payCheck call there.
        launcher = (AndroidLauncher) Gdx.app;
        // the terms agreed at the start sign in to vivo
        Steps.waitFor(launcher::isPurchasing);
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /**
     * Reads the item from the current save on every call, so it always sees the store table the
     * game has loaded.
     */
    private static StoreTable.StoreItem item(String identify) {
        return save().store.findByIdentify(identify);
    }

    /**
     * The newest order the server received; orders.get(-1) throws on an empty list, so call this
     * only after a purchase has started.
     */
    private String lastOrder() {
        List<String> orders = server.orders();
        return orders.get(orders.size() - 1);
    }

    private boolean paid(String order) {
        // Matching uses contains, not equality, so an order is paid when any "pay " record
        // mentions its id anywhere.
        return server.records().stream().anyMatch(r -> r.startsWith("pay ") && r.contains(order));
    }

    /** Job 41: the gift box's buy button starts the giftbox2 order, unless the server has turned purchases off. */
    @Test
    public void giftBoxStartsItsOrderUnlessPurchasesAreOff() throws Exception {
        // Baseline prePay count: with restriction flag 32 set, the tap below must leave it
        // unchanged.
        int orders = count("prePay");
        RestrictionFlags.addFlags(32);
        app.getDialogRouter().showGiftBox();
        Steps.dialogsStill();
        Started.device().tap("￥ 1");
        // Ten frames give a late order the time to go out before the count is compared; a check
        // made at once could pass even if the tap did start one.
        frames(10);
        assertEquals(orders, count("prePay"));

        RestrictionFlags.removeFlags(32);
        app.getDialogRouter().showGiftBox();
        Steps.dialogsStill();
        int diamonds = user.getDiamonds();
        // The tap is made inside answered, so the test goes on only once the prePay call has been
        // answered.
        answered("prePay", () -> Started.device().tap("￥ 1"));
        frames(10);
        assertTrue(Steps.waitFor(() -> Steps.shown(GiftBoxDialog.class) == null));
        // The server answers the order unpaid, so the dialog closes with no diamonds granted and
        // the order never marked paid.
        assertEquals(diamonds, user.getDiamonds());
        assertFalse(paid(lastOrder()));
    }

    /** Job 41: the jade box's buy button (GiftBoxDialog2) starts its foreign_giftbox2 order, answered unpaid. */
    @Test
    public void jadeBoxStartsItsOrder() throws Exception {
        ModeFlags.addFlag(256);   // the intro played: home shows its top bar
        // Event 1024 is posted only after flag 256 is set, since the top bar is waited for before
        // the gift box opens.
        post(1024, null);
        assertTrue(Steps.waitFor(() -> Steps.shown(HomeTopBar.class) != null));
        app.getDialogRouter().showGiftBox2();
        Steps.dialogsStill();
        int diamonds = user.getDiamonds();
        // The buy button is a private field of the router's dailyDialog, reached by reflection and
        // tapped as an actor.
        answered("prePay", () -> Steps.tapActor(ReflectionHelpers.getField(app.getDialogRouter().dailyDialog, "buyButton")));
        assertTrue(Steps.waitFor(() -> Steps.shown(GiftBoxDialog2.class) == null));
        assertEquals(diamonds, user.getDiamonds());
        assertFalse(paid(lastOrder()));
    }

    /** Job 52: an order vivo took payment for, unconfirmed when bought, is delivered once vivo reports it missed, and only once. */
    @Test
    public void missedVivoOrderIsDeliveredOnce() throws Exception {
        int diamonds = user.getDiamonds();
        // Expected grant for diamonds_100: 100 when iapBonus is set, 200 otherwise; with 50
        // diamonds and no bonus the player should end at 250.
        int grant = user.iapBonus ? 100 : 200;
        // The next vivo payment is answered with code 0 before the buy request, so the order is
        // placed but stays unconfirmed.
        VivoUnionSDK.answerNextPayment(0);
        answered("payCheck", () -> GameUtils.handleBuyRequest(item("diamonds_100")));
        // The payCheck answer says unpaid, so the balance must not have moved yet.
        assertEquals(diamonds, user.getDiamonds());

        String order = lastOrder();
        // Only after the server marks the order paid does reset's payCheck find it and grant the
        // diamonds.
        server.markPaid(order);
        answered("payCheck", launcher::reset);
        assertEquals(diamonds + grant, user.getDiamonds());
        assertTrue(paid(order));

        int checks = count("payCheck");
        // A second reset must send no payCheck within 30 frames and grant nothing, which shows the
        // delivered order is not delivered twice.
        launcher.reset();
        frames(30);
        assertEquals(checks, count("payCheck"));
        assertEquals(diamonds + grant, user.getDiamonds());
    }

    /** Job 53: a restored transaction is named to the server, which grants it back (serverIAP) only when it was paid. */
    @Test
    public void restoredTransactionIsGrantedOnlyWhenPaid() throws Exception {
        // Starts a real diamonds_600 order so the restored transaction below carries an order id
        // the server knows.
        answered("prePay", () -> GameUtils.handleBuyRequest(item("diamonds_600")));
        frames(10);
        Transaction transaction = new Transaction();
        transaction.setIdentifier(lastOrder());
        transaction.setStoreName("GooglePlay");
        int diamonds = user.getDiamonds();
        // The order is still unpaid here, so restoring it must grant nothing.
        answered("restoreTransaction", () -> app.handleTransaction(transaction, true));
        assertEquals(diamonds, user.getDiamonds());

        server.markPaid(lastOrder());
        // The same doubling as the vivo test: 600 with iapBonus, 1200 without.
        int grant = user.iapBonus ? 600 : 1200;
        answered("restoreTransaction", () -> app.handleTransaction(transaction, true));
        assertEquals(diamonds + grant, user.getDiamonds());
    }

    /** Job 54: the serverIAP instruction grants the named store item and reports it paid; an unknown item grants nothing. */
    @Test
    public void serverGrantedPurchaseIsAppliedAndReported() throws Exception {
        int diamonds = user.getDiamonds();
        server.queueInstruction("serverIAP", "no_such_item", null, null, 0, 0);
        // Posting 2003 makes the client send saveData; the queued instruction rides on that call's
        // reply.
        answered("saveData", () -> post(2003, null));
        assertEquals(diamonds, user.getDiamonds());

        server.queueInstruction("serverIAP", "giftbox2", null, null, 0, 0);
        answered("saveData", () -> post(2003, null));
        // Waits for the pay report the client sends by itself after granting; the empty action
        // triggers nothing.
        answered("pay", () -> { });
        assertEquals(diamonds + 200, user.getDiamonds());
        // disableAd is expected to be set as part of granting giftbox2.
        assertTrue(user.disableAd);
        assertTrue(server.records().stream().anyMatch(r -> r.startsWith("pay ") && r.contains("giftbox2")));
    }
}
