/*
 * Drives tint effects on actor views from a Tint component, chosen by its steps value: 5 and 1001
 * flash the model between transparent white and a colour under the flash shader, while 6 only sets
 * the additive shader. A flash ends once elapsed reaches strength, which restores the default
 * shader and white and resets the Tint.
 */
package app.battle4;

import app.game2.GameWorld;
import app.slot.ActorView;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import app.geom.Tint;
import app.shader.Shaders;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;
import app.core.Components;

public class ColorFlashSystem extends EachTargetAction {

	Color tempColor = new Color(), flashColor = new Color(2.0f, 1.6862745f, 0, 1);

	public ColorFlashSystem() {
		super(Aspect.all(Tint.class, ActorView.class));
	}

	@Override
	protected void onEachTarget(Entity entity) {
		Tint holder = Components.tintMapper.get(entity);

		ActorView actor = GameWorld.bulletPool.get(entity);
		// Fraction of the flash done; nothing in this system advances elapsed.
		float range = holder.elapsed / holder.strength;
		float amount;
		switch (holder.steps) {
		case 5:
			// The absolute sine peaks 6 / alpha times as range goes from 0 to 1; with alpha 1 it
			// peaks six times.
			amount = Math.abs(MathUtils.sin(MathUtils.PI2 * range * 3 / holder.alpha));
			actor.shader = Shaders.FLASH;
			tempColor.set(1, 1, 1, 0);
			tempColor.lerp(flashColor, amount);
			actor.model.setColor(tempColor);
			if (range >= 1) {
				actor.shader = null;
				actor.model.setColor(Color.WHITE);
				entity.getComponent(Tint.class).reset();
			}
			break;
		case 6:
			actor.shader = Shaders.ADDITIVE;
			break;
		case 1001:
			// Same as step 5, but lerps toward the Tint's own colour instead of the fixed flash
			// colour.
			amount = Math.abs(MathUtils.sin(MathUtils.PI2 * range * 3 / holder.alpha));
			actor.shader = Shaders.FLASH;
			tempColor.set(1, 1, 1, 0);
			tempColor.lerp(holder.color, amount);
			actor.model.setColor(tempColor);
			if (range >= 1) {
				actor.shader = null;
				actor.model.setColor(Color.WHITE);
				entity.getComponent(Tint.class).reset();
			}
			break;
		}
	}

}
