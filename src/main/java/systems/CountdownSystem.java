/*
 * Gives the base timed action each Gravity entity's force as its remaining amount. Amounts it
 * applies are subtracted from that force, and the entity is destroyed when the base action removes
 * the effect.
 */
package systems;

import app.geom.Gravity;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.AccumulatingTimedAction;

public class CountdownSystem extends AccumulatingTimedAction {

	public CountdownSystem() {
		super(Aspect.all(Gravity.class));
	}

	@Override
	protected float remainingFor(Entity e) {
		return Components.gravity.get(e).force;
	}

	@Override
	protected void removeEffect(Entity e) {
		e.destroy();
	}

	@Override
	protected void applyEffect(Entity e, float amount) {
		Gravity g = Components.gravity.get(e);
		g.force -= amount;
	}

}
