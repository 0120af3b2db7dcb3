/*
 * Sets each sprite's rotation in degrees to the angle of the entity's Vector3Data x and y, plus
 * the FloatValue offset.
 */
package app.battle4;

import app.game2.GameWorld;
import app.slot.FloatValue;
import com.badlogic.gdx.math.MathUtils;
import app.geom.SpriteState;
import app.geom.Vector3Data;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;
import app.core.Components;

public class RotationSystem extends EachTargetAction {

	public RotationSystem() {
		super(Aspect.all(FloatValue.class, Vector3Data.class));
	}

	@Override
	protected void onEachTarget(Entity entity) {
		Vector3Data pos = Components.velocity.get(entity);
		SpriteState sprite = Components.sprites.get(entity);
		FloatValue particle = GameWorld.tokenPool.get(entity);
		// face the direction of the vector, plus a fixed offset
		sprite.rotation = MathUtils.atan2(pos.y, pos.x) * MathUtils.radiansToDegrees + particle.value;
	}

}
