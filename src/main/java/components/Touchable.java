/*
 * A stateless marker component, so reset has nothing to clear.
 */
package components;

import ecs.Resettable;

/**
 * Marks an entity the player can pick up by touching it.
 */
public class Touchable implements Resettable {
	@Override
	public void reset() {
	}
}
