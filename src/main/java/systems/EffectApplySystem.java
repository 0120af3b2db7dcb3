/*
 * Each frame, calls drawBehaviors on every entity's BehaviorStack, passing the world, the entity
 * and the frame delta.
 */
package systems;

import app.geom.BehaviorStack;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class EffectApplySystem extends EachTargetAction {

	public EffectApplySystem() {
		super(Aspect.one(BehaviorStack.class));
	}
	
	@Override
	protected void onEachTarget(Entity e) {
		BehaviorStack fx = Components.behaviorStacks.get(e);
		fx.drawBehaviors(world, e, world.delta);
	}
}
