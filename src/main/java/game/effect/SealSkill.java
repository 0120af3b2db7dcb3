package game.effect;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.SpriteState;
import app.geom.Tint;
import app.slot.ActorState;
import app.slot.NoopComponent;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

/**
 * Seal skill: shows a seal sprite and adds speed and range bonuses to the
 * caster's state while it runs.
 */
public class SealSkill extends EffectSkill {
	public static final int typeId8 = IdGenerator.nextId();
	public SealSkill() {
		this.typeId = typeId8;
	}

	ActorState linkedUnit;

	// --- configured per-instance values ---
	public int sealLevel;
	public float speedX;
	public float speedY;

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAt) {
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		// super.step clears the old effect, zeroes delay and calls createEffect before the state
		// is looked up.
		super.step(world, currentParent, dt);
		// Remember the state of the entity this skill runs on.
		linkedUnit = GameWorld.hitPool.get(currentParent);
		delay = 0;
	}

	@Override
	public Entity createEffect(World world, Entity currentParent) {
		Entity newEntity = EntityFactory.createBasicEntity(
				world,
				-10000,
				-10000,
				sealLevel >= 3 ? "sprite_seal_b2" : "sprite_seal_b3",
				-1,
				-1,
				34);

		newEntity.add(world.createComponent(NoopComponent.class));

		// Tint starts disabled with 4 steps.
		Tint highlight = world.createComponent(Tint.class);
		highlight.steps = 4;
		highlight.alpha = 2;
		highlight.enabled = false;
		highlight.strength = 100000F;
		newEntity.add(highlight);

		if (sealLevel >= 3) {
			// Enlarge level 3+ seals.
			SpriteState sprite = Components.sprites.get(newEntity);
			// Level 3+ seals are drawn at 1.2 times their size.
			sprite.scaleX = sprite.scaleY = 1.2F;
		}

		return newEntity;
	}

	@Override
	public boolean updateEffect(World world, Entity currentParent, float dt) {
		delay += dt;

		// Skips bonuses if step has not run yet.
		if (linkedUnit != null) {
			// speedX is added per call, while speedY is scaled by dt and so adds per second.
			linkedUnit.buffSpeed += speedX;
			linkedUnit.buffRange += speedY * dt;
		}

		// Finish after the configured duration.
		return delay > duration;
	}
}
