package systems;

import app.geom.BehaviorStack;
import ecs.Entity;
import ecs.Family;
import engine.Components;
import game.action.EachTargetAction;

public class EffectApplySystem extends EachTargetAction {

	public EffectApplySystem() {
		super(Family.any(BehaviorStack.class));
	}
	
	@Override
	protected void onEachTarget(Entity e) {
		BehaviorStack fx = Components.behaviors.get(e);
		fx.drawBehaviors(world, e, world.delta);
	}
}
