/*
 * Handles the server's reply to a diamond purchase of the courage wand. On success it asks the
 * player to confirm through the dialog's router, and PurchaseRunnable carries out the confirmed
 * step; a failure does nothing.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.game2.SaveProfile;
import app.game3.ActivityRecord;

class PurchaseCallback implements ServerClient.ConnectCallback {
    final RedeemClickListener listener;
    final SaveProfile profile;

    PurchaseCallback(RedeemClickListener listener, SaveProfile profile) {
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public void onSuccess(ActivityRecord record) {
        this.listener.dialog.game.showConfirm(GameUtils.getText("tip_prompt_confirm_text"), new PurchaseRunnable(this));
    }

    @Override
    public void onFailure(ActivityRecord record) {
    }
}
