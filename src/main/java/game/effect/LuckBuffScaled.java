/*
 * Same overlay and lifecycle as LuckBuff: step attaches a buff_luck sprite and enter detaches and
 * destroys it, so enter needs step to have run. check adds attackRate to the parent's speedDebuff
 * on each call.
 */
package game.effect;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

/**
 * Like {@code LuckBuff}, but adds {@link #attackRate} every tick and ends once the duration is reached.
 */
public class LuckBuffScaled extends ActionNode {
	public static final int typeId7 = IdGenerator.nextId();
	public LuckBuffScaled(){
		this.typeId = typeId7;
	}

	Entity effect;

	public float luckPerTick;
	public float critRate;
	public float attackRate;

	private void removeEffect() {
	}


	@Override
	public void enter(World world, Entity currentParent, float dt) {
		Components.attachments.get(currentParent).remove(effect);
		effect.destroy();
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode at) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		delay = 0;
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_luck", 32, 32, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		ActorState actorState = GameWorld.hitPool.get(currentParent);
		actorState.speedDebuff += attackRate;
		// Uses >=, so with duration 2 and dt 0.5 it ends on the fourth call, one call earlier than
		// LuckBuff's strict comparison.
		return delay >= duration;
	}

	@Override
	public void reset() {
		super.reset();
		removeEffect();
	}
}
