/*
 * EffectSkill variant whose effect is a 100x33 sword_taiji2 sprite that carries a disabled Tint
 * highlight and a NoopComponent. EffectSkill.step creates the sprite and execute keeps it on the
 * parent. updateEffect always returns false, so the skill never finishes through check.
 */
package game.effect;

import app.game2.EntityFactory;
import app.geom.Tint;
import app.slot.NoopComponent;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

public class TaijiSwordSkill extends EffectSkill {
	public static final int typeId18 = IdGenerator.nextId();
	public TaijiSwordSkill(){
		this.typeId = typeId18;
	}

	@Override
	public boolean updateEffect(World world, Entity currentParent, float dt) {
		return false;
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAtNode) {
	}


	@Override
	public Entity createEffect(World world, Entity currentParent) {
		Entity newEntity = EntityFactory.createBasicEntity(world, -1000, -1000, "sword_taiji2", 100, 33, 34);
		Tint highlight = world.createComponent(Tint.class);
		highlight.steps = 4;
		highlight.alpha = 2;
		highlight.enabled = false;
		highlight.strength = 100000F;
		newEntity.add(highlight);
		newEntity.add(world.createComponent(NoopComponent.class));
		return newEntity;
	}
}
