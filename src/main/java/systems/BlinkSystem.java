/*
 * Advances the elapsed time of each Tint entity every frame, but changes sprite colours only while
 * enabled is false.
 */
package systems;

import com.badlogic.gdx.math.MathUtils;

import app.geom.SpriteState;
import app.geom.Tint;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class BlinkSystem extends EachTargetAction {

	public BlinkSystem() {
		super(Aspect.all(Tint.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		Tint tint = Components.tintMapper.get(e);
		tint.elapsed += world.delta;
		if(tint.enabled)
			return;
		SpriteState s = Components.sprites.get(e);

		float v;

		// Mode 2 keeps red full and sets green and blue to |cos(2π·elapsed/alpha)|. Mode 4 sets
		// opacity to |sin(...)| until elapsed exceeds strength, then restores full opacity and
		// resets the Tint.
		switch (tint.steps) {
			case 2:
				v = (float) Math.abs(MathUtils.cos((MathUtils.PI2 * tint.elapsed) / tint.alpha));
				s.tintR = 1;
				s.tintG = v;
				s.tintB = v;
				break;
			case 4:
				v = (float) Math.abs(MathUtils.sin((MathUtils.PI2 * tint.elapsed) / tint.alpha));
				s.tintA = v;
				if (tint.elapsed > tint.strength) {
					s.tintA = 1;
					e.getComponent(Tint.class).reset();
				}

		}
	}
}
