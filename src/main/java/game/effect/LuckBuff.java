/*
 * Timed buff with a 32x32 buff_luck overlay. step creates the overlay and attaches it to the
 * parent. Each check adds luckPerTick to the parent's speedDebuff and finishes once delay exceeds
 * duration. enter detaches and destroys the overlay, so step must have run first.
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
 * Attaches a luck overlay and adds {@link #luckPerTick} to the actor's state every tick.
 */
public class LuckBuff extends ActionNode {
	public static final int typeId3 = IdGenerator.nextId();
	public LuckBuff(){
		this.typeId = typeId3;
	}
	private Entity effect;

	public float luckPerTick;

	private void removeEffect() {
	}

	@Override
	public void enter(World world, Entity currentParent, float dt) {
		Components.attachments.get(currentParent).remove(effect);
		effect.destroy();
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAction) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		removeEffect();
		delay = 0;
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_luck", 32, 32, 34);

		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		ActorState actorState = GameWorld.hitPool.get(currentParent);
		actorState.speedDebuff += luckPerTick;
		// Strictly greater, so a call that lands exactly on duration does not finish yet.
		return delay > duration;
	}

	@Override
	public void reset() {
		super.reset();
		removeEffect();
	}
}
