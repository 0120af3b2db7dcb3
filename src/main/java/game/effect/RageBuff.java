/*
 * Timed buff that attaches a 32x32 fx_rage overlay in step. On each check it adds regenPerSecond
 * times dt to the parent's buffRange whenever the parent has an ActorState. It ends once delay
 * reaches duration3, not the inherited duration. enter detaches and destroys the overlay, so step
 * must have run before it.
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
 * Attaches a rage overlay and adds {@link #regenPerSecond} per second to the actor's range buff.
 */
public class RageBuff extends ActionNode {
	public static final int typeId12 = IdGenerator.nextId();
	public RageBuff(){
		this.typeId = typeId12;
	}
	private Entity effect;

	public float regenPerSecond;

	public float duration3;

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
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "fx_rage", 32, 32, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;

		ActorState actorState = GameWorld.hitPool.get(currentParent);
		if (actorState != null) {
			// Scaled by dt, so the total equals regenPerSecond times elapsed time; 2 per second
			// over 3 seconds adds 6 at any frame rate.
			actorState.buffRange += regenPerSecond * dt;
		}
		return delay >= duration3;
	}
}
