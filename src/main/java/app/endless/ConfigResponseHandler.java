/*
 * Receives the config reply posted by ChallengeStartCallback and loads the returned challenge
 * configs into the shared ChallengeConfigs. It then starts the endless run just as the callback
 * does for a level whose config is already known, reading the level, profile and dialog from that
 * callback.
 */
package app.endless;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import app.battle.ChallengeConfigs;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import http.JsonCallback;

class ConfigResponseHandler extends JsonCallback {
    final ChallengeStartCallback callback;
    final ChallengeConfigs configs;

    ConfigResponseHandler(ChallengeStartCallback callback, ChallengeConfigs configs) {
        this.callback = callback;
        this.configs = configs;
    }

    @Override
    public void onSuccess(Net.HttpResponse httpResponse, JsonValue result) {
        JsonValue configModels = result.get("challengeConfigModels");
        // A reply without challengeConfigModels leaves the configs untouched and does nothing
        // else, so the dialog stays open with no message.
        if (configModels != null) {
            configs.parseConfigs(configModels);
            if (callback.profile.userData.getEndlessModelTime() > 0) {
                callback.profile.userData.consumeEndlessBlock();
                MessageEvent m = MessageEvent.create(48);
                m.time = callback.level;
                callback.dialog.host.getApp().getSceneManager().entityWorld.dispatchEvent(m);
                callback.dialog.hide();
            }
            else {
                callback.dialog.host.getApp().getHud().showText(GameUtils.getText("tip_disallow_endless_mode"));
            }
        }
    }
}
