/*
 * Runs after the player confirms the courage-wand purchase. It tries to spend 18000 diamonds, and
 * only if that spend succeeds does it grant the wand and its bundled rewards, close the dialog and
 * announce the result; otherwise it opens the diamond-shortage prompt.
 */
package app.dialog;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.SoundManager;

class PurchaseRunnable implements Runnable {
    final PurchaseCallback callback;

    PurchaseRunnable(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The 18000 charged here and the 1000 and 500 granted below match the figures RedeemDialog
        // prints on its purchase button and reward list, so a change here needs the same change
        // there.
        if (this.callback.profile.userData.spendDiamondOn(18000, 15)) {
            this.callback.profile.userData.courageWand = true;
            this.callback.profile.userData.addDiamondSrc(1000, 4);
            this.callback.profile.userData.addItem(5002, 500);
            this.callback.profile.userData.courageCountdown = -1.0F;
            this.callback.listener.dialog.hide();
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
            GameUtils.showTip(GameUtils.formatText("tip_get_something", GameUtils.getText("text_courage_wand_name")));
            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_diamond.mp3");
        } else {
            this.callback.listener.dialog.game.showDiamondShortage();
        }
    }
}
