/*
 * When an entity with KeyedEffects leaves the system, every entity stored in its effectsByKey map
 * is destroyed, so keyed children do not outlive their owner. Per-frame processing does nothing.
 */
package systems;

import java.util.Iterator;

import app.geom.KeyedEffects;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class ChildCleanupSystem extends EachTargetAction {

	public ChildCleanupSystem() {
		super(Aspect.one(KeyedEffects.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
	}

	@Override
	protected void onEntityRemoved(Entity e) {
		KeyedEffects fx;
		if ((fx = Components.effects.get(e)) != null) {
			Iterator iterator = fx.effectsByKey.values().iterator();
			while (iterator.hasNext())
				((Entity) iterator.next()).destroy();
		}
	}

}
