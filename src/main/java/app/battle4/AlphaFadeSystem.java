/*
 * Dips an actor model's alpha over the life of a move tween whose weight is 4, using the tween's
 * offsetX as elapsed time, then restores full alpha and drops the tween.
 */
package app.battle4;

import app.game2.GameWorld;
import app.slot.ActorView;
import app.slot.MoveTween;
import com.badlogic.gdx.math.MathUtils;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;

public class AlphaFadeSystem extends EachTargetAction {

	public AlphaFadeSystem() {
		super(Aspect.all(MoveTween.class, ActorView.class));
	}

	@Override
	protected void onEachTarget(Entity entity) {
		MoveTween tween = GameWorld.dustPool.get(entity);
		ActorView magic = GameWorld.bulletPool.get(entity);

		tween.offsetX += world.delta;
		float progress = Math.min(tween.offsetX / tween.duration, 1f);

		float easeRatio;
		switch (tween.weight) {
		case 4:
			if (progress < 1) {
				if (tween.interpolation != null)
					easeRatio = tween.interpolation.apply(progress);
				else
					easeRatio = progress;
				// Alpha is 1 - sin(pi * ease) * amplitude, so it starts and ends at 1 and is
				// lowest at the midpoint; amplitude 0.5 at progress 0.5 with no interpolation
				// gives 0.5.
				magic.model.getColor().a = 1 - MathUtils.sin(easeRatio * MathUtils.PI) * tween.amplitude;
			} else {
				magic.model.getColor().a = 1;
				entity.removeComponent(tween);
				entity.changedInWorld();
			}
			break;
		}
	}

}
