/*
 * Timed buff with a 32x32 buff_linkdmg overlay. step creates the overlay and attaches it to the
 * parent. Each check adds linkDamagePerTick to the parent's feverTimer and ends once delay reaches
 * duration. enter detaches and destroys the overlay, so step must have run before it.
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
 * Attaches a link damage overlay and adds {@link #linkDamagePerTick} to the actor's state every tick.
 */
public class LinkDamageBuff extends ActionNode {
	public static final int typeId4 = IdGenerator.nextId();
	public LinkDamageBuff(){
		this.typeId = typeId4;
	}

	private Entity effect;

	public float linkDamagePerTick;

	private void removeEffect() {
	}

	@Override
	public void enter(World world, Entity currentParent, float dt) {
		Components.attachments.get(currentParent).remove(effect);
		effect.destroy();
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAtNode) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		delay = 0;
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_linkdmg", 32, 32, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		ActorState actorState = GameWorld.hitPool.get(currentParent);
		// Added once per call regardless of dt, and the ActorState is read without a null check,
		// so the parent must have one.
		actorState.feverTimer += linkDamagePerTick;
		return delay >= duration;
	}

	@Override
	public void reset() {
		super.reset();
		removeEffect();
	}
}
