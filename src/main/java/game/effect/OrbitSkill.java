/*
 * Abstract base that circles one 58x58 sprite around the parent. step destroys any previous
 * orbiter, seeds elapsed from MathHelper.randomFloat(period) and spawns the sprite named by sprite
 * at the parent's position. Each check advances the angle and toggles a NoopComponent by half of
 * the orbit. It then scales the sprite by depth and places it, and finally returns the subclass's
 * updateOrbit result.
 */
package game.effect;

import app.bounds.MathHelper;
import app.data.LevelTable;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.NoopComponent;
import app.task.ActionNode;
import com.badlogic.gdx.math.MathUtils;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public abstract class OrbitSkill extends ActionNode {

	private Entity effect;
	public LevelTable.LevelInfo sprite;
	private float elapsed;

	protected float radius = 60;
	private int mode = 1;
	protected float period = 2;

	private void removeEffect() {
		if (effect != null) {
			effect.destroy();
			effect = null;
		}
	}


	@Override
	public void enter(World world, Entity currentParent, float dt) {
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAtNode) {
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		removeEffect();
		elapsed = MathHelper.randomFloat(period);
		Range pRange = Components.positions.get(currentParent);
		effect = EntityFactory.createBasicEntity(world, pRange.min, pRange.max, sprite.spriteName, 58, 58, 34);
	}

	@Override
	public boolean check(World world, Entity currentParent, float delta) {
		elapsed += delta;
		float progress = elapsed / period;
		// Angle falls from 2π to 0 as progress goes from 0 to 1; for example, period 2 and elapsed
		// 0.5 give progress 0.25 and angle 1.5π.
		float angle = MathUtils.PI2 * (1f - progress);

		// The reset happens after the angle is computed, so the wrapping frame still uses progress
		// at or above 1, which gives an angle at or below 0.
		if (progress >= 1) {
			elapsed = 0;
		}

		if (effect != null) {

			if (effect.id == -1) return updateOrbit(world, currentParent, delta);

			// the marker component is present only on the front half of the orbit
			if (angle < MathUtils.HALF_PI || angle > MathUtils.HALF_PI * 3) {
				if (!GameWorld.shardPool.contains(effect)) {
					effect.add(world.createComponent(NoopComponent.class)).changedInWorld();
				}
			} else if (GameWorld.shardPool.contains(effect)) {
				effect.removeComponent(NoopComponent.class).changedInWorld();
			}

			Range pRange = Components.positions.get(currentParent);

			Range eRange = Components.positions.get(effect);
			SpriteState sprite = Components.sprites.get(effect);
			float baseY = radius * MathUtils.sin(angle);
			// Example: radius 60 and baseY 30 give a scale of 1 - 0.5*0.4 = 0.8.
			float scale = 1f - (Math.abs(baseY) / radius) * 0.4f; // 基础倍率0.6~1.0
			if (sprite != null) {
				sprite.scaleX = sprite.scaleY = scale;
			}
			if (eRange != null) {
				eRange.min = pRange.min + baseY + 20;
				float baseYY;
				// Mode 1 keeps max level with the parent, mode 2 adds the sine offset, and any
				// other value subtracts it. setMode selects the mode, which defaults to 1.
				switch (mode) {
					case 1:
						baseYY = pRange.max;
						break;
					case 2:
						baseYY = pRange.max + baseY;
						break;
					default:
						baseYY = pRange.max - baseY;
						break;
				}
				eRange.max = baseYY;
			}
		}
		return updateOrbit(world, currentParent, delta);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public abstract boolean updateOrbit(World world, Entity currentParent, float dt);

	@Override
	public void reset() {
		super.reset();
		removeEffect();
	}
}
