/*
 * Timed buff whose 32x32 overlay uses spriteName. On each check call it sets flag 1 on the
 * parent's ActorState, and it clears the flag on the call that finishes. When chained after
 * another NamedBuff, it restarts its timer and keeps the longer of the two durations.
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

public class NamedBuff extends ActionNode {
	public static final int typeId16 = IdGenerator.nextId();
	public NamedBuff(){
		this.typeId = typeId16;
	}

	private Entity effect;

	public String spriteName;

	@Override
	public void enter(World world, Entity currentParent, float dt) {
		Components.attachments.get(currentParent).remove(effect);
		effect.destroy();
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAtNode) {
		// The cast requires lastAtNode to be a NamedBuff; any other ActionNode type throws
		// ClassCastException.
		NamedBuff previous = (NamedBuff) lastAtNode;
		delay = 0;
		duration = Math.max(duration, previous.duration);
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		delay = 0;
		effect = EntityFactory.createBasicEntity(world, -1000, -1000, spriteName, 32, 32, 34);
		Components.attachments.get(currentParent).add(effect);
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		ActorState actorState = GameWorld.hitPool.get(currentParent);
		actorState.addFlag(1);
		if (delay > duration) {
			actorState.removeFlag(1);
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
		super.reset();
	}
}
