/*
 * Starts the launcher activity under Robolectric, marks privacy as agreed, restores, and then asks
 * it to verify a purchase of diamonds_100 read from the encrypted store table. Billing answers
 * through the listener's text callback with the order and code 102, and the count callback never
 * runs.
 */
package com.privodex.game.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

import app.bounds.DesCodec;
import app.bounds.UiUtils;
import app.core.Localizer;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.data.StoreTable.StoreItem;
import app.game2.GameConfig;
import app.game2.GamePrefs;
import app.game2.MessageListener;
import standin.DataTables;

/** A purchase of the vivo channel goes to the SDK's billing, which answers it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherPurchaseTest {
    /**
     * Set by the listener's text callback; stays null until that callback runs.
     */
    String unpaid;
    String paid;

    @Test
    public void purchaseIsAnsweredUnpaid() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        ServiceLocator.get().getInstance(Localizer.class).setLocale("res");
        GamePrefs.setPrivacyAgreed(true);   // PrivacyDialog's agree button: then the launcher signs in
        launcher.restore();
        // Idling the main looper runs the tasks restore posted, so sign-in completes before
        // isPurchasing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isPurchasing());

        // the store table as SaveProfile.loadData reads it (the tables are the stand-in's, under its key)
        String table = DesCodec.decryptHex(UiUtils.readAsset("data/store_android.json"), DataTables.KEY);
        StoreItem item = StoreTable.load(table, new Json(), new JsonReader()).findByIdentify("diamonds_100");
        item.payload = "order-1";   // the outTradeNo the server's prePay gave
        // The anonymous listener writes into the two fields the assertions read.
        launcher.verifyPurchase(item, GameConfig.paymentType, new MessageListener() {
            public void onTextMessage(StoreItem i, String speaker, String text, int code) { unpaid = text + " " + code; }
            public void onCountUpdate(StoreItem i, String count, int frame) { paid = count; }
        });
        // The billing answer is posted to the main looper, and this idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();

        // The text is the order payload, followed by code 102.
        assertEquals("order-1 102", unpaid);
        assertNull(paid);
    }
}
