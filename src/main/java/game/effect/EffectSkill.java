/*
 * Base for skills that own one effect entity. step destroys any previous effect, resets delay and
 * asks the subclass's createEffect for a new one. check hands completion to updateEffect, and
 * execute runs the inherited behaviour, then moves the effect onto the parent's position plus the
 * offsets. reset destroys the effect and zeroes both offsets.
 */
package game.effect;

import app.geom.Range;
import app.task.ActionNode;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public abstract class EffectSkill extends ActionNode {

	public float offsetX;
	public float offsetY;
	protected Entity effect;

	@Override
	public void enter(World world, Entity currentParent, float dt) {
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		removeEffect();
		delay = 0;
		effect = createEffect(world, currentParent);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		return updateEffect(world, currentParent, dt);
	}

	public abstract Entity createEffect(World world, Entity p);

	@Override
	protected void execute(World world, Entity currentParent, float dt) {
		super.execute(world, currentParent, dt);
		followTarget(world, currentParent);
	}

	protected void removeEffect() {
		if (effect != null) {
			effect.destroy();
			effect = null;
		}
	}

	protected void followTarget(World world, Entity currentParent) {
		if (effect != null && effect.id != -1) {
			Range eRange = Components.positions.get(effect);
			Range pRange = Components.positions.get(currentParent);

			// offsetX shifts the Range's min field and offsetY its max field, so each offset pairs
			// with one of the two fields.
			eRange.min = pRange.min + offsetX;
			eRange.max = pRange.max + offsetY;
		}
	}

	public abstract boolean updateEffect(World world, Entity currentParent, float dt);

	@Override
	public void reset() {
		super.reset();
		removeEffect();
		offsetX = 0;
		offsetY = 0;
	}
}
