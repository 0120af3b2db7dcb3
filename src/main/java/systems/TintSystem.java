/*
 * Scans entities with a Tint and removes the tints whose elapsed time has reached their duration.
 * Before removing one, it resets the SpriteState tint to white. elapsed is never advanced here;
 * this system only compares it.
 */
package systems;

import com.badlogic.gdx.graphics.Color;

import app.core.Components;
import app.geom.SpriteState;
import app.geom.Tint;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;

/**
 * Ends the tints that have a duration: once one has run that long it is removed and the sprite's
 * own tint goes back to white. A duration of 0 leaves the tint to the systems that run it.
 */
public class TintSystem extends EachTargetAction {

	public TintSystem() {
		super(Aspect.all(Tint.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		Tint tint = Components.tintMapper.get(e);
		// A tint with duration 0.5 is removed once elapsed reaches 0.5 and kept at 0.49. A
		// duration of 0 never passes the first check.
		if (tint.duration > 0 && tint.elapsed >= tint.duration) {
			SpriteState sprite = Components.sprites.get(e);
			// SpriteState is not in the aspect, so an entity with a Tint may lack one.
			if (sprite != null) {
				sprite.setTint(Color.WHITE);
			}
			e.removeComponent(tint);
			// Reports the removal to the world, so systems re-check the entity against their
			// aspects.
			e.changedInWorld();
		}
	}
}
