/*
 * Forwards each response to the event bus, posting the id given at construction with the request's
 * parameters, then answers false.
 */
package app.network;

import com.badlogic.gdx.Net;

import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.InstructionParams;

public class EventCallback implements ResponseCallback {
    private final int eventId;

    public EventCallback(int event) {
        this.eventId = event;
    }

    @Override
    public boolean onResponse(Net.HttpResponse resp, InstructionParams param) {
        ServiceLocator.get().getInstance(EventBus.class).post(eventId, param);
        return false;
    }
}
