/*
 * Keeps a per-entity memory of the last offset it applied to Range.min. Each step it first removes
 * that offset, then adds a new one, so shakes never add up. The map entry is dropped once the
 * entity is back at rest or removed from the world.
 */
package app.battle4;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntFloatMap;

import app.core.Components;
import app.geom.Camera2D;
import app.geom.Range;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;

/**
 * Shakes the entities whose Camera2D has shake time left: each step moves them sideways by a
 * random offset that shrinks over the last second, and takes the previous step's offset back, so
 * they come to rest where they were.
 */
public class ShakeSystem extends EachTargetAction {
	private static final float AMPLITUDE = 6f;
	/**
	 * Maps entity id to the offset added on the previous step.
	 */
	private final IntFloatMap offsets = new IntFloatMap();

	public ShakeSystem() {
		super(Aspect.all(Camera2D.class, Range.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		Camera2D cam = Components.cameras.get(e);
		float last = offsets.get(e.id, 0);
		// Entities that are at rest and carry no leftover offset are skipped.
		if (cam.shake <= 0 && last == 0) {
			return;
		}
		Range position = Components.positions.get(e);
		// The old offset is undone first; without this step, positions would drift by the sum of
		// all offsets.
		position.min -= last;
		float offset = 0;
		if (cam.shake > 0) {
			cam.shake = Math.max(0, cam.shake - world.delta);
			// The size scales with the remaining time, capped at 1. For example, shake 0.5 gives
			// offsets within ±3, and shake 2 gives ±6.
			offset = MathUtils.random(-1f, 1f) * AMPLITUDE * Math.min(cam.shake, 1f);
		}
		position.min += offset;
		if (offset == 0) {
			// A zero offset is not stored, so entities at rest leave the map.
			offsets.remove(e.id, 0);
		} else {
			offsets.put(e.id, offset);
		}
	}

	@Override
	protected void onEntityRemoved(Entity e) {
		super.onEntityRemoved(e);
		// Dropping the entry here stops a reused id from undoing an offset it never got.
		offsets.remove(e.id, 0);
	}
}
