/*
 * Integrates velocity each frame: Range min and max move by velocity x and y times delta. A
 * nonzero z adds z·delta to the sprite's rotation.
 */
package systems;

import app.geom.Range;
import app.geom.Vector3Data;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class MovementSystem extends EachTargetAction {

	public MovementSystem() {
		super(Aspect.all(Range.class, Vector3Data.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		float delta = world.delta;
		Range pos = Components.positions.get(e);
		Vector3Data velo = Components.velocity.get(e);
		final float x1 = pos.min + velo.x * delta;
		final float y1 = pos.max + velo.y * delta;

		pos.min = x1;
		pos.max = y1;
		if (velo.z != 0) {
			Components.sprites.get(e).rotation += velo.z * delta;
		}
	}
}
