/*
 * Entity system over every entity that has a StateStack. On each pass it calls updateStates with
 * the world, itself, the entity and world.delta.
 */
package systems;

import app.geom.StateStack;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

/**
 * Runs the task stack of every entity that has one; the tasks get this system as their context.
 */
public class Context2 extends EachTargetAction {

	public Context2() {
		super(Aspect.all(StateStack.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		// Aspect.all guarantees the component, so the result is used without a null check.
		StateStack tasks = Components.stateStacks.get(e);
		tasks.updateStates(world, this, e, world.delta);
	}
}
