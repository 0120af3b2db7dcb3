/*
 * Runs once the player confirms a redeem. It shows the HUD hint, closes RedeemDialog and plays the
 * prestige sound, and it grants nothing itself.
 */
package app.dialog;

import app.core.ServiceLocator;
import app.game2.SoundManager;

class RedeemSuccessRunnable implements Runnable {
    final RedeemPromptCallback callback;

    RedeemSuccessRunnable(RedeemPromptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.listener.dialog.game.getApp().getHud().showHint();
        this.callback.listener.dialog.hide();
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_prestige.mp3");
    }
}
