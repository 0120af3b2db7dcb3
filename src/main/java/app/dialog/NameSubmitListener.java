/*
 * Handles the server's reply to the saveUserName request sent by NameInputDialog.submitName.
 * Status 0 passes the returned userCode and the submitted name to the dialog through a posted
 * NameSubmitRunnable. Statuses -1, -2 and -3 each show a tip through the HUD, and any other status
 * shows nothing. An HTTP error posts event 1031 with a timeout text, and a failure shows a tip
 * with the exception message.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.OverlayManager;
import game.net.ResponseCallback;

class NameSubmitListener implements ResponseCallback {
    final NameInputDialog dialog;
    final String name;

    NameSubmitListener(NameInputDialog dialog, String name) {
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
        GameUtils.onPromoResponse(httpResponse, jsonValue);
    }

    @Override
    public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
        // A reply with no status field reads as -1 and so shows the name-too-long tip.
        int status = jsonValue.getInt("status", -1);
        if (status == 0) {
            final String safeCode = jsonValue.getString("userCode");
            // The dialog's widgets change only inside the posted runnable, not in this callback.
            Gdx.app.postRunnable(new NameSubmitRunnable(this, safeCode));
        } else {
            OverlayManager overlay;
            switch (status) {
                case -1:
                    overlay = dialog.context.getApp().getHud();
                    overlay.sendEvent(GameUtils.getText("tip_hero_name_too_long"));
                    break;
                case -2:
                    overlay = dialog.context.getApp().getHud();
                    overlay.sendEvent(GameUtils.getText("tip_hero_name_duplicate"));
                    break;
                case -3:
                    overlay = dialog.context.getApp().getHud();
                    overlay.sendEvent(GameUtils.getText("tip_game_data_invalidate"));
                    break;
            }
        }
    }

    @Override
    public void onInstructionsApplied(Net.HttpResponse httpResponse) {
    }

    @Override
    public void cancelled() {
    }

    @Override
    public void onHttpError(Net.HttpResponse httpResponse) {
        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        String text = GameUtils.getText("text_http_timeout");
        eventBus.post(1031, text);
    }

    @Override
    public void failed(Throwable throwable) {
        OverlayManager overlay = dialog.context.getApp().getHud();
        overlay.sendEvent(GameUtils.formatText("tip_network_exception", throwable.getMessage()));
    }
}
