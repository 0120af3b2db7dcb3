/*
 * Holds the endless-mode chapter rules fetched from the server and finds the one whose wave range
 * covers a given level. requestConfig posts a signed issuedConfig request for a level's layer. Its
 * reply callback feeds parseConfigs, which adds or replaces rules, while callers use hasConfig or
 * getConfig in the meantime.
 */
package app.battle;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.core.ServiceLocator;
import app.data.ChapterRule;
import app.game2.SaveProfile;
import game.net.CommandDispatcher;
import http.JsonCallback;

/**
 * The endless-mode chapter rules the server hands out (issuedConfig) in layers of 500 waves. Each
 * rule covers the waves from its start to its end id. Replies arrive on the network thread while
 * dialogs ask from the render thread, so access is synchronized.
 */
public class ChallengeConfigs {
    /**
     * Kept in arrival order and never sorted. getConfig returns the first rule whose range holds a
     * level, so where ranges overlap the earlier rule wins.
     */
    private final Array<ChapterRule> rules = new Array<ChapterRule>();
    private final Json json = new Json();

    public synchronized boolean hasConfig(int level) {
        return getConfig(level) != null;
    }

    /** The rule whose wave range holds level, or null before its layer is loaded. */
    public synchronized ChapterRule getConfig(int level) {
        for (ChapterRule rule : rules) {
            if (level >= rule.startId && level <= rule.endId) {
                return rule;
            }
        }
        return null;
    }

    /** Reads the challengeConfigModels array of an issuedConfig reply. */
    public synchronized void parseConfigs(JsonValue configModels) {
        for (JsonValue model = configModels.child; model != null; model = model.next) {
            ChapterRule rule = json.readValue(ChapterRule.class, model);
            // A new rule replaces the stored one whose range holds its start. For example, a
            // reloaded rule starting at 501 removes the old rule covering 501 before it is added,
            // so reloading a layer does not pile up copies.
            ChapterRule old = getConfig(rule.startId);
            if (old != null) {
                rules.removeValue(old, true);
            }
            rules.add(rule);
        }
    }

    /** Asks the server for the layer that holds level; the reply is parsed when it comes. */
    public void requestConfig(int level) {
        // Waves 1 to 500 are layer 0, 501 to 1000 layer 1, as ChallengeStartCallback asks.
        int layer = Math.max(0, level - 1) / 500;
        // Level 1000 gives 999 / 500 = layer 1 and level 1001 gives layer 2. A level of 0 or below
        // is clamped to layer 0.
        Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("issuedConfig"));
        // The body is built as plain JSON with userName, type and layer. It is then wrapped by
        // buildSignedPayload with the save's SDK channel before it is set as the request content.
        Json writer = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = new StringWriter();
        writer.setWriter(stringWriter);
        writer.writeObjectStart();
        writer.writeValue("userName", GameUtils.getHeroName(), String.class);
        writer.writeValue("type", 1, int.class);
        writer.writeValue("layer", layer, int.class);
        writer.writeObjectEnd();
        request.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(request, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue result) {
                // A reply without challengeConfigModels leaves the rules unchanged. The lock on
                // parseConfigs keeps getConfig callers from seeing the array while it changes.
                JsonValue configModels = result.get("challengeConfigModels");
                if (configModels != null) {
                    parseConfigs(configModels);
                }
            }
        }, false);
    }
}
