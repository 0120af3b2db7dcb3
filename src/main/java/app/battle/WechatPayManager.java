/*
 * Tracks one pending QR purchase with a single flag. startPurchase raises it and shows the item's
 * code, checkPayment asks PaymentManager about the pending order only while the flag is up, and
 * clearPending lowers it.
 */
package app.battle;

import com.badlogic.gdx.Gdx;

import app.core.ServiceLocator;
import app.data.StoreTable.StoreItem;
import app.game2.GameController;

/**
 * WeChat payment by QR code: the order's code is shown in the QR pay dialog, and the order is
 * checked with the server until it is paid or the dialog is closed.
 */
public class WechatPayManager {
    boolean purchasing;

    public void startPurchase(final StoreItem item, int payType) {
        purchasing = true;
        // The flag is set at once, but the dialog opens later on the render thread through
        // postRunnable. item.extra1 is the code it shows.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showQrPay(item.extra1);
            }
        });
    }

    public void checkPayment(boolean loading) {
        if (purchasing) {
            ServiceLocator.get().getInstance(PaymentManager.class).checkPendingOrder(loading);
        }
    }

    public boolean isPurchasing() {
        return purchasing;
    }

    public void clearPending() {
        purchasing = false;
    }
}
