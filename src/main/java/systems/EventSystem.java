/*
 * Routes pooled event objects to at most one handler per event class. An event can be dispatched
 * at once, or queued and then drained in order during the one-shot pass. Every dispatched event is
 * returned to its pool afterwards, whether or not a handler exists or throws. Handlers are
 * attached in initialize, and handlers added once a world exists are attached immediately.
 */
package systems;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;

import java.util.ArrayList;

import app.pooled.PoolableEntity;
import events.EventHandler;
import game.action.OneShotAction;

@SuppressWarnings({"unchecked", "rawtypes"})
public class EventSystem extends OneShotAction {
	private ObjectMap<Class<? extends PoolableEntity>, EventHandler<? extends PoolableEntity>> handlers;
	private ArrayList<PoolableEntity> pendingEvents;

	public EventSystem() {
		super();
		handlers = new ObjectMap<>();
		pendingEvents = new ArrayList<>();
	}

	public void addHandler(Class<? extends PoolableEntity> type, EventHandler<? extends PoolableEntity> callback) {
		handlers.put(type, callback);
		if(world != null)
			callback.attach(world);
	}

	@Override
	public void initialize() {
		for (EventHandler h : handlers.values()) {
			h.attach(world);
		}
	}

	public <T extends PoolableEntity> void dispatchEvent(T event) {
		Class type = event.getClass();
		// The lookup uses the exact runtime class, so an event of a subclass does not reach its
		// parent class's handler.
		EventHandler h = handlers.get(type);
		if (h != null) {
			try {
				h.handle(event, world);
			} catch (Exception e) {
				System.err.println("error on event="+event);
				throw new RuntimeException(e);
			} finally {
				Pools.free(event);
			}
		} else
			Pools.free(event);
	}

	@Override
	protected void onOneShot() {
		// Events that handlers queue during the drain are dispatched in this same pass.
		while (pendingEvents.size() > 0) {
			dispatchEvent(pendingEvents.remove(0));
		}
	}

	public <T extends PoolableEntity> void enqueueFirst(T event) {
		synchronized (pendingEvents) {
			pendingEvents.add(0, event);
		}
	}

	public <T extends PoolableEntity> void queueEvent(T event) {
		synchronized (pendingEvents) {
			pendingEvents.add(event);
			if (pendingEvents.size() > 1000)
				System.err.println("pending DispatchEvent size=" + pendingEvents.size() + " there mightbe something wrong..");
		}
	}

}
