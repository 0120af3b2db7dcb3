/*
 * Bus listener that reacts to a single event type by calling markSynced on the saved user data.
 * Both the EventBus and the SaveProfile are taken from the ServiceLocator when needed. init must
 * run before any 2004 event, or that event is missed.
 */
package service;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.event.Event2;
import app.event.EventListener2;
import app.game2.SaveProfile;

/**
 * Keeps the player's sync mark: once the server has stored an uploaded save (event 2004, posted
 * by ServerClient), the data counts as synced from its current game time.
 */
public class SyncManager implements EventListener2 {

    /**
     * Starts listening on the bus; the bus keeps one registration, so a second call changes
     * nothing.
     */
    public void init() {
        ServiceLocator.get().getInstance(EventBus.class).addListener(this);
    }

    @Override
    public boolean handle(Event2 event) {
        // Every other event type passes by without effect.
        if (event.getType() == 2004) {
            ServiceLocator.get().getInstance(SaveProfile.class).userData.markSynced();
        }
        // Returns false whatever the type, so this listener never reports an event as handled.
        return false;
    }
}
