/*
 * Handles the server reply to the endless-mode start request made by EndlessDialog. On success it
 * checks whether the chosen level already has a local challenge config. If so, it spends one
 * endless block when endless time remains, dispatches a start event carrying the level and closes
 * the dialog. Otherwise it posts a signed request for the config layer the level falls in and
 * hands the reply to ConfigResponseHandler, which repeats the same start step. A failed connect
 * does nothing.
 */
package app.endless;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.battle.ChallengeConfigs;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.battle2.MessageEvent;
import app.core.ServiceLocator;
import app.game2.SaveProfile;
import app.game3.ActivityRecord;
import game.net.CommandDispatcher;

class ChallengeStartCallback implements ServerClient.ConnectCallback {
    final EndlessDialog dialog;
    final int level;
    final SaveProfile profile;

    ChallengeStartCallback(EndlessDialog dialog, int level, SaveProfile profile) {
        this.dialog = dialog;
        this.level = level;
        this.profile = profile;
    }

    @Override
    public void onFailure(ActivityRecord result) {
    }

    @Override
    public void onSuccess(ActivityRecord result) {
        ChallengeConfigs configs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
        if (configs.hasConfig(level)) {
            // The run may start only while endless time remains; otherwise the dialog stays open
            // and a tip explains why.
            if (profile.userData.getEndlessModelTime() > 0) {
                profile.userData.consumeEndlessBlock();
                MessageEvent m = MessageEvent.create(48);
                // The chosen level travels to the event's receivers in the event's time field.
                m.time = level;
                dialog.host.getApp().getSceneManager().entityWorld.dispatchEvent(m);
                dialog.hide();
            }
            else {
                dialog.host.getApp().getHud().showText(GameUtils.getText("tip_disallow_endless_mode"));
            }
        }
        else {
            // Levels are grouped 500 per layer, so levels 1 to 500 give layer 0 and 501 to 1000
            // give layer 1; max keeps level 0 or below at layer 0.
            int layer = Math.max(0, level - 1) / 500;
            Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("issuedConfig"));
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = new StringWriter();
            json.setWriter(stringWriter);
            json.writeObjectStart();
            json.writeValue("userName", GameUtils.getHeroName(), String.class);
            json.writeValue("type", 1, int.class);
            json.writeValue("layer", layer, int.class);
            json.writeObjectEnd();

            // The JSON body is passed through the signing helper with the SDK channel before it
            // becomes the request content.
            request.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));

            CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
            // The handler keeps this callback so it can reach the level, profile and dialog once
            // the configs arrive.
            dispatcher.post(request, new ConfigResponseHandler(this, configs), false);
        }
    }
}
