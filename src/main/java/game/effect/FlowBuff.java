/*
 * Each check call advances delay and sets the root bone scale from the ramp. When charged, it also
 * sets flag 1 on the parent's ActorState. It then adds damageRoller.get() times regenScale to
 * extraDamage and bonusSpeed to powerDebuff. enter clears flag 1 when charged and restores scale
 * 1. The buff finishes once delay exceeds duration.
 */
package game.effect;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import com.esotericsoftware.spine.Bone;

/**
 * Scales the actor up and back down over its duration while adding heal and power bonuses.
 */
public class FlowBuff extends ActionNode {
	public static final int typeId13 = IdGenerator.nextId();
	public FlowBuff(){
		this.typeId = typeId13;
	}

	public boolean charged;
	public float regenScale;
	public float bonusSpeed;
	public float pulseScale;

	@Override
	public void enter(World world, Entity currentParent, float dt) {
		ActorState action = GameWorld.hitPool.get(currentParent);
		if (charged) {
			action.removeFlag(1);
		}

		ActorView actorView = GameWorld.bulletPool.get(currentParent);
		Bone root = actorView.model.getRootBone();
		root.setScale(1f);
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAction) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		delay = 0;
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;

		// ramp up over the first half second, ramp down over the last half second
		ActorView actorView = GameWorld.bulletPool.get(currentParent);
		if (delay < 0.5f) {
			// Example with pulseScale 0.2: at delay 0.25 the scale is 1 + 0.25/0.5*0.2 = 1.1, and
			// it reaches 1.2 at 0.5.
			actorView.model.getRootBone().setScale(1f + (delay / 0.5f * pulseScale));
		} else if (delay > duration - 0.5f) {
			// Mirrors the ramp-up: with duration 3, pulseScale 0.2 and delay 2.75, the scale is 1
			// + 0.25/0.5*0.2 = 1.1.
			actorView.model.getRootBone().setScale(1f + ((duration - delay) / 0.5f * pulseScale));
		} else {
			actorView.model.getRootBone().setScale(1f + pulseScale);
		}

		ActorState action = GameWorld.hitPool.get(currentParent);
		if (charged) {
			action.addFlag(1);
		}
		action.extraDamage += action.damageRoller.get() * regenScale;
		action.powerDebuff += bonusSpeed;

		return delay > duration;
	}
}
