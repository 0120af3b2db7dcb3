/*
 * Buffers MessageEvents that receive collects from outside the world's update. On onOneShot it
 * moves all of them, in arrival order, into the world's EventSystem queue.
 */
package system;

import com.badlogic.gdx.utils.Array;

import app.battle2.MessageEvent;
import game.action.OneShotAction;
import systems.EventSystem;

/**
 * Takes the messages the app relays from the screen (for instance a chosen chapter and stage) on
 * its own thread and hands them to the world's event system at this system's next pass.
 */
public class PointerSystem extends OneShotAction {
	/**
	 * Shared between receive's callers and the world's pass; every access holds this array's
	 * monitor.
	 */
	private final Array<MessageEvent> received = new Array<MessageEvent>();

	public void receive(MessageEvent message) {
		synchronized (received) {
			received.add(message);
		}
	}

	@Override
	protected void onOneShot() {
		synchronized (received) {
			// The EventSystem is looked up on each pass, so it only needs to exist in the world by
			// the time messages are drained.
			EventSystem events = world.getSystem(EventSystem.class);
			for (int i = 0; i < received.size; i++) {
				events.queueEvent(received.get(i));
			}
			// receive waits on the same lock, so no message can arrive between the loop and this
			// clear, and none is dropped.
			received.clear();
		}
	}
}
