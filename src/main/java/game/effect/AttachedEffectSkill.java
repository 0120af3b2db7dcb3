/*
 * EffectSkill variant whose effect is the entity the caller stored in attachedEffect; createEffect
 * returns it unchanged. updateEffect always returns false, so check never ends the skill.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

public class AttachedEffectSkill extends EffectSkill {
	public static final int typeId6 = IdGenerator.nextId();
	public AttachedEffectSkill(){
		this.typeId = typeId6;
	}
	@Override
	public boolean updateEffect(World world, Entity currentParent, float dt) {
		return false;
	}


	public Entity attachedEffect;
	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAt) {
		delay = 0;
	}


	@Override
	public Entity createEffect(World world, Entity currentParent) {
		return attachedEffect;
	}
}
