package game.effect;

import app.game2.EntityFactory;
import app.game3.HeroStateResolver;
import app.task.ActionNode;
import app.task.IdGenerator;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

/**
 * Shows a multi-attack overlay and keeps the hero's {@code cooldownAdded} at 3 or more while active.
 */
public class MulAttackBuff extends ActionNode {
	public static final int typeId15 = IdGenerator.nextId();
	public MulAttackBuff(){
		this.typeId = typeId15;
	}

	private Entity effect;


	@Override
	public void enter(World world, Entity currentParent, float dt) {
		// Assumes step created effect; otherwise effect is null.
		Components.attachments.get(currentParent).remove(effect);
		effect.destroy();
		// Reset the global value at the end of the effect
		HeroStateResolver heroState = ServiceLocator.get().getInstance(HeroStateResolver.class);
		// Writes a shared value, so overlapping instances all reset it to 0 when any one ends.
		heroState.cooldownAdded = 0;
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAtNode) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		delay = 0;
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_mulattack", 70, 70, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		// keep the global value at least 3 while this effect is active
		HeroStateResolver heroState = ServiceLocator.get().getInstance(HeroStateResolver.class);
		// Raises the value to 3 without lowering a larger one: 5 stays 5, 1 becomes 3.
		heroState.cooldownAdded = Math.max(3, heroState.cooldownAdded);
		return  delay > duration;
	}


	@Override
	public void reset() {
		super.reset();
	}
}
