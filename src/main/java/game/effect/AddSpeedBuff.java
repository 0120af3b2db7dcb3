/*
 * Timed buff that attaches a 32x32 buff_add_speed overlay to the parent in step and adds
 * speedPerTick to the parent's buffSpeed on each check call. It finishes once the accumulated
 * delay reaches duration2. enter detaches and destroys the overlay, so step must have run before
 * it.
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

public class AddSpeedBuff extends ActionNode {
	public static final int typeId9 = IdGenerator.nextId();
	public AddSpeedBuff(){
		this.typeId = typeId9;
	}
	private Entity effect;

	public float speedPerTick;
	public float duration2;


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
		delay = 0;
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_add_speed", 32, 32, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		ActorState actorState = GameWorld.hitPool.get(currentParent);
		if (actorState != null) {
			// Added once per call and not scaled by dt, so the total bonus depends on how many
			// frames the buff runs.
			actorState.buffSpeed += speedPerTick;
		}
		return delay >= duration2;
	}
}
