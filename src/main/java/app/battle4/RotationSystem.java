package app.battle4;

import app.game2.GameAssets2;
import app.slot.FloatValue;
import com.badlogic.gdx.math.MathUtils;
import app.geom.SpriteState;
import app.geom.Vector3Data;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;
import engine.Components;

/**
 * Rotates sprites to point along their vector.
 */
public class RotationSystem extends EachTargetAction {

	public RotationSystem() {
		super(Aspect.all(FloatValue.class, Vector3Data.class));
	}

	@Override
	protected void onEachTarget(Entity entity) {
		Vector3Data pos = Components.vector3.get(entity);
		SpriteState sprite = Components.sprite.get(entity);
		FloatValue particle = GameAssets2.tokenPool.get(entity);
		// face the direction of the vector, plus a fixed offset
		sprite.rotation = MathUtils.atan2(pos.y, pos.x) * MathUtils.radiansToDegrees + particle.value;
	}

}
