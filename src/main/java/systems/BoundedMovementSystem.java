package systems;

import com.badlogic.gdx.math.MathUtils;

import app.geom.BoundingBox;
import app.geom.Vector3Data;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class BoundedMovementSystem extends EachTargetAction {

	public BoundedMovementSystem() {
		super(Aspect.all(Vector3Data.class, BoundingBox.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		BoundingBox bounds = Components.bounds.get(e);
		float delta = world.delta;
		Vector3Data vel = Components.velocity.get(e);

		// MathUtils.clamp takes (value, min, max), so here minX/minY act as the lower bound and
		// maxX/maxY as the upper bound.
		vel.x = MathUtils.clamp(vel.x + bounds.x * delta, bounds.minX, bounds.maxX);
		vel.y = MathUtils.clamp(vel.y + bounds.y * delta, bounds.minY, bounds.maxY);
	}
}
