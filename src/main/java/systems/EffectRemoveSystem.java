/*
 * Each frame, calls updateBehaviors on every entity's BehaviorStack, passing the world, the entity
 * and the frame delta.
 */
package systems;

import app.geom.BehaviorStack;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class EffectRemoveSystem extends EachTargetAction {

	public EffectRemoveSystem() {
		super(Aspect.one(BehaviorStack.class));
	}
	
	@Override
	protected void onEachTarget(Entity e) {
		BehaviorStack fx = Components.behaviorStacks.get(e);
		fx.updateBehaviors(world, e, world.delta);
	}
}
