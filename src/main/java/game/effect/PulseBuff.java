/*
 * step sets the parent's root bone to scale 2. Each check eases the scale between 1 and 2 and
 * pulses green and blue together between 0 and 1, with red fixed at 1. It also adds pulseTime to
 * damageBonus on the parent's coinPool component. enter restores scale 1 and a white tint. The
 * buff ends once delay exceeds duration.
 */
package game.effect;

import app.game2.GameWorld;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

/**
 * Pulses the actor's scale and red tint while adding {@link #pulseTime} to the actor every tick.
 */
public class PulseBuff extends ActionNode {
	public static final int typeId5 = IdGenerator.nextId();

	public long pulseTime;


	public PulseBuff() {
		this.typeId = typeId5;
	}

	@Override
	public void enter(World world, Entity currentParent, float dt) {
		ActorView actorView = GameWorld.bulletPool.get(currentParent);
		actorView.model.getRootBone().setScale(1f);

		Color tint = actorView.model.getColor();
		tint.r = 1;
		tint.b = 1;
		tint.g = 1;
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAction) {
		delay = 0;
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		ActorView actorView = GameWorld.bulletPool.get(currentParent);
		actorView.model.getRootBone().setScale(2f);
		delay = 0;
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		delay += dt;
		float scale = 2;

		// grow during the first second, shrink back during the last second
		if (delay < 1) {
			// pow2Out over the first second: at delay 0.5 the scale is 1 + 0.75 = 1.75.
			scale=Interpolation.pow2Out.apply(delay / 1)+1;
		} else if (delay + 1 > duration) {
			// pow2In on the remaining time: with duration 5 and delay 4.5 the scale is 0.5² + 1 =
			// 1.25.
			scale=Interpolation.pow2In.apply((duration - delay) / 1)+1;
		}
		ActorView actorView = GameWorld.bulletPool.get(currentParent);
		actorView.model.getRootBone().setScale(scale);
		// Taking the absolute value of a 2-cycle-per-second cosine drops green and blue to 0 four
		// times each second.
		float argb = MathUtils.cos(delay * MathUtils.PI2 * 2);
		float gb = Math.abs(argb);
		Color tint = actorView.model.getColor();
		tint.r = 1;
		tint.b = gb;
		tint.g = gb;

		GameWorld.coinPool.get(currentParent).damageBonus += pulseTime;
		return delay > duration;
	}
}
