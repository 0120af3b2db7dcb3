/*
 * Handles the server's reply to a redeem request. Success asks the player to confirm through the
 * router and hands the confirmed step to RedeemSuccessRunnable; failure is ignored.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.game3.ActivityRecord;

class RedeemPromptCallback implements ServerClient.ConnectCallback {
    final RedeemClickListener listener;

    RedeemPromptCallback(RedeemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ActivityRecord record) {
        this.listener.dialog.game.showConfirm(GameUtils.getText("tip_prompt_redeem_courage_wand"), new RedeemSuccessRunnable(this));
    }

    @Override
    public void onFailure(ActivityRecord record) {
    }
}
