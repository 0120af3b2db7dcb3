/*
 * Pulses entities holding a ScaleState: each frame it advances elapsed, adds the pulse's
 * amplitude, offset and phase into any ActorState's damage, range and speed, and tints the actor
 * view with full red while green and blue follow an absolute cosine. Past duration it restores
 * white at alpha 1 and removes the ScaleState.
 */
package app.battle4;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.ScaleState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import ecs.Entity;
import game.action.EachTargetAction;
import ecs.Aspect;

public class ColorPulseSystem extends EachTargetAction {

	public ColorPulseSystem() {
		super(Aspect.one(ScaleState.class));
	}

	@Override
	protected void onEachTarget(Entity entity) {
		ScaleState pulse = GameWorld.smokePool.get(entity);
		final float originAlpha = 1;
		float factor, angle;
		pulse.elapsed += world.delta;
		angle = pulse.elapsed * 12.566371f;
		factor = Math.abs(MathUtils.cos(angle));

		// grows at first, then shrinks back to 1 during the last second
		float fading = Math.min(pulse.ratio, pulse.elapsed * 2) + 1;
		if (pulse.elapsed + 1 >= pulse.duration) {
			// With ratio 0.5 and duration 3: at elapsed 0.1 fading is min(0.5, 0.2) + 1 = 1.2;
			// from elapsed 2 it falls as 1 + 0.5 * (3 - elapsed), giving 1.5 at 2 and 1 at 3.
			fading = 1 + pulse.ratio * (pulse.duration - pulse.elapsed);
		}
		ActorState hit = GameWorld.hitPool.get(entity);
		if (hit != null) {
			hit.extraDamage += hit.damageRoller.get() * pulse.amplitude;
			hit.buffRange += world.delta * pulse.offset;
			hit.buffSpeed += pulse.phase;
		}

		ActorView smoke = GameWorld.bulletPool.get(entity);
		if (smoke != null && smoke.model != null) {
			// During the ramp alpha is only raised, never lowered; in the last second it is forced
			// to fading.
			if (smoke.model.getColor().a < fading
					|| pulse.elapsed + 1 >= pulse.duration)
				smoke.model.getColor().a = fading;
			Color tint = smoke.model.getColor();
			tint.r = 1;
			tint.g = tint.b = 1 * factor;
		}
		if (pulse.elapsed > pulse.duration) {
			if (smoke != null && smoke.model != null) {
				smoke.model.getColor().a = originAlpha;
				Color tint = smoke.model.getColor();
				tint.set(Color.WHITE);
			}
			entity.removeComponent(ScaleState.class).changedInWorld();
		}

	}

}
