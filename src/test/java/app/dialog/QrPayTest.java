/*
 * Opens the egg purchase for the diamonds_100 store item with the invite-pay switch on, then taps
 * the WeChat button. It reads QrPayDialog's QR texture back into text with ZXing and checks that
 * it encodes the newest order. Diamonds stay put while a payCheck finds the order unpaid. Once the
 * server marks the order paid, diamonds rise by the grant and the server records a pay entry for
 * that order.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.data.StoreTable;
import app.game2.GameGlobals;
import app.game3.PlayerData2;
import standin.GameServerStandIn;
import standin.Started;
import standin.Steps;

/** Job 50: a WeChat QR payment shows the order's code and is polled; it pays only once the server has it paid. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {
    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /**
     * Converts the libGDX pixmap into the ARGB ints that ZXing's RGBLuminanceSource takes, then
     * decodes it as a QR code; ZXing throws when no code is found.
     */
    static String decode(Pixmap pixmap) throws Exception {
        int[] argb = new int[pixmap.getWidth() * pixmap.getHeight()];
        for (int i = 0; i < argb.length; i++) {
            // Pixmap.getPixel returns RGBA8888, so the unsigned shift by 8 drops the alpha byte
            // and moves RGB down, and the OR adds full alpha. For example 0x000000FF becomes
            // 0xFF000000, opaque black. Index i maps to column i % width and row i / width.
            argb[i] = pixmap.getPixel(i % pixmap.getWidth(), i / pixmap.getWidth()) >>> 8 | 0xff000000;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(pixmap.getWidth(), pixmap.getHeight(), argb);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCodeOrderIsPaidOnlyWhenTheServerSaysSo() throws Exception {
        Steps.game();
        PlayerData2 user = save().userData;
        GameServerStandIn server = Started.server();
        // the server's config switch that shows the WeChat invite-pay button
        GameGlobals.hud.invitePay = true;
        StoreTable.StoreItem item = save().store.findByIdentify("diamonds_100");
        router().showEggPurchase(item);
        answered("prePay", () -> Steps.tap("text_invite_pay_wx"));
        assertTrue(Steps.waitFor(() -> shown(QrPayDialog.class) != null));
        List<String> orders = server.orders();
        String order = orders.get(orders.size() - 1);
        TextureData qr = shown(QrPayDialog.class).qrTexture.getTextureData();
        // The code must carry the server's QR address with the newest order id appended.
        assertEquals("http://pay.example/qr/" + order, decode(qr.consumePixmap()));

        // polled every 2 s: unpaid, nothing is granted
        int diamonds = user.getDiamonds();
        // The grant is taken from the player's own iapBonus flag before paying, giving 100 when it
        // is set and 200 otherwise.
        int grant = user.iapBonus ? 100 : 200;
        // The empty action only waits for the next poll's payCheck, which finds the order still
        // unpaid.
        answered("payCheck", () -> { });
        assertEquals(diamonds, user.getDiamonds());
        server.markPaid(order);
        // The grant arrives on a later poll, so it is waited for rather than checked at once.
        assertTrue(Steps.waitFor(() -> user.getDiamonds() > diamonds));
        assertEquals(diamonds + grant, user.getDiamonds());
        assertTrue(Steps.waitFor(() -> server.records().stream().anyMatch(r -> r.startsWith("pay ") && r.contains(order))));
    }
}
