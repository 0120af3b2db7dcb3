/*
 * Base ResponseCallback whose hooks are mostly empty, so a request's callback overrides only the
 * replies it cares about. Two replies get shared handling. A server notice is forwarded to
 * GameUtils.onPromoResponse with the response and its parsed JSON. An HTTP error posts event 1031
 * on the EventBus, carrying the timeout text.
 */
package http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.ResponseCallback;

/**
 * A server request callback that handles the replies most requests share: a server notice
 * (status 1) goes to the promotion handler and an HTTP error shows the timeout text. Subclasses
 * override what their request needs, usually onSuccess.
 */
public class JsonCallback implements ResponseCallback {

    @Override
    public void onServerOk(Net.HttpResponse response, JsonValue data) {
        GameUtils.onPromoResponse(response, data);
    }

    /**
     * Empty, so a request that ignores its result needs no override here.
     */
    @Override
    public void onSuccess(Net.HttpResponse response, JsonValue data) {
    }

    @Override
    public void onInstructionsApplied(Net.HttpResponse response) {
    }

    @Override
    public void cancelled() {
    }

    @Override
    public void onHttpError(Net.HttpResponse response) {
        // The text is fetched through GameUtils.getText each time an error arrives. Nothing is
        // cached between errors.
        ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("text_http_timeout"));
    }

    /**
     * failed and cancelled do nothing here, so a thrown failure shows no message unless a subclass
     * adds one.
     */
    @Override
    public void failed(Throwable t) {
    }
}
