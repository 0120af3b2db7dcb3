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
 * Attaches a rage overlay and adds heal, speed and range bonuses to the actor every tick.
 */
public class RageAuraBuff extends ActionNode {
	public static final int typeId17 = IdGenerator.nextId();
	public RageAuraBuff(){
		this.typeId = typeId17;
	}

	private Entity effect;

	/**
	 * bonusX and bonusR apply per call; bonusS is scaled by dt.
	 */
	public float bonusX;  // added to buffSpeed each tick
	public float bonusR;  // added to healAmount each tick
	public float bonusS;  // added to buffRange per second

	private void removeEffect() {
	}

	@Override
	public void enter(World world, Entity currentParent, float dt) {
		Components.attachments.get(currentParent).remove(effect);
		effect.destroy();
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAt) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		removeEffect();
		delay = 0;

		// Fresh overlay entity each step, attached to the parent.
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "fx_rage", 32, 32, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;

		ActorState ownerState = GameWorld.hitPool.get(currentParent);

		ownerState.extraDamage += bonusR;
		ownerState.buffSpeed += bonusX;
		// Only range is per second: bonusS 4 over 0.5 seconds adds 2.
		ownerState.buffRange += bonusS * dt;

		return delay > duration;
	}

	@Override
	public void reset() {
		super.reset();
		removeEffect();
	}
}
