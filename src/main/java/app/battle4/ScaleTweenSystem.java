/*
 * Animates sprite scale, origin and tint from a MoveTween, choosing the curve by its weight. Each
 * frame offsetX gains the world delta and serves as elapsed time; weights 1 to 4 remove the tween
 * once elapsed reaches duration, while 5 and 6 are never removed here. onAdded prepares weight 1
 * by zeroing velocity z and setting rotation from velocityX.
 */
package app.battle4;

import app.game2.GameWorld;
import app.slot.MoveTween;
import com.badlogic.gdx.math.MathUtils;
import app.geom.SpriteState;
import app.geom.Vector3Data;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;
import app.core.Components;

public class ScaleTweenSystem extends EachTargetAction {

	public ScaleTweenSystem() {
		super(Aspect.all(MoveTween.class, SpriteState.class));
	}

	@Override
	protected void onAdded(Entity entity) {
		super.onAdded(entity);
		switch (GameWorld.dustPool.get(entity).weight) {
		case 1:
			if (Components.velocity.contains(entity)) {
				Vector3Data pos = Components.velocity.get(entity);
				pos.z = 0;
			}
			// For weight 1 the tween's velocityX becomes the starting rotation.
			Components.sprites.get(entity).rotation = GameWorld.dustPool.get(entity).velocityX;
			break;
		}
	}
			
	@Override
	protected void onEachTarget(Entity entity) {
		MoveTween tween = GameWorld.dustPool.get(entity);
		SpriteState sprite = Components.sprites.get(entity);

		tween.offsetX += world.delta;
		float progress = Math.min(tween.offsetX / tween.duration, 1.0f);
		float easeRatio, radian;
		switch (tween.weight) {
		case 1:
			if (progress < 1) {
				if (tween.interpolation != null)
					easeRatio = tween.interpolation.apply(progress);
				else
					easeRatio = progress;
				radian = 2 * MathUtils.PI * easeRatio;
				// One full sine cycle over the tween: scaleY dips to 0.7 at a quarter of the eased
				// progress and rises to 1.3 at three quarters.
				sprite.scaleY = 1 - MathUtils.sin(radian) * 0.3f;
				sprite.originX = sprite.originY = sprite.frameCount / 2;
			} else {
				sprite.scaleX = 1;
				if (Components.velocity.contains(entity)) {
					Vector3Data pos = Components.velocity.get(entity);
					pos.z = 180;
				}
				entity.removeComponent(tween);
				entity.changedInWorld();
			}
			break;
		case 2:
			if (progress < 1) {
				// Period is speed seconds and swing is velocityX: speed 0.5 and velocityX 0.2 give
				// scale 1.2 at elapsed 0.125.
				sprite.scaleY = sprite.scaleX = MathUtils.sin(tween.offsetX * MathUtils.PI2 / tween.speed) * tween.velocityX + 1;
			} else {
				sprite.scaleY = 1;
				sprite.scaleX = 1;
				entity.removeComponent(tween);
				entity.changedInWorld();
			}
			break;
		case 3:
			if (progress < 1) {
				// two fades per tween, each restarting from full tint
				easeRatio = progress * 2;
				// At progress 0.7, 1.4 splits into index 1 and fraction 0.4, so tint alpha is 0.6
				// and, without interpolation, scale is about 0.62.
				int index = (int) (easeRatio);
				easeRatio = easeRatio - index;
				Components.sprites.get(entity).tintA = 1 - easeRatio;
				// Interpolation shapes only the scale; tint alpha already used the linear
				// fraction.
				if (tween.interpolation != null)
					easeRatio = tween.interpolation.apply(easeRatio);
				radian = easeRatio * MathUtils.PI * 0.5f;
				sprite.scaleY = sprite.scaleX = 1.5f - MathUtils.sin(radian) * 1.5f;
			} else {
				entity.removeComponent(tween);
				entity.changedInWorld();
			}

			break;
		case 4:
			if (progress < 1) {
				if (tween.interpolation != null)
					easeRatio = tween.interpolation.apply(progress);
				else
					easeRatio = progress;
				radian = 2 * MathUtils.PI * easeRatio;
				// Same curve as weight 1, applied to X.
				sprite.scaleX = 1 - MathUtils.sin(radian) * 0.3f;
				sprite.originX = sprite.originY = sprite.frameCount / 2;
			} else {
				sprite.scaleX = 1;
				entity.removeComponent(tween);
				entity.changedInWorld();
			}
			break;
		case 5:
			// Speed 1 and amplitude 0.1 give 1.1 at elapsed 0.5, 1 at 1 and 0.9 at 1.5.
			sprite.scaleX = sprite.scaleY = MathUtils.sin(tween.offsetX / tween.speed * MathUtils.PI) * tween.amplitude + 1;
			break;
		case 6:
			// Linear growth with no upper bound: velocityX 0.5 gives scale 1.5 after one second.
			sprite.scaleX = sprite.scaleY = tween.offsetX * tween.velocityX + 1;
			break;

		default:
			break;
		}
	}

}
