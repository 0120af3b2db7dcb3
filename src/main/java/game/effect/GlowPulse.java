/*
 * Wobbles the parent's skeleton with a pulse that speeds up and grows, then pushes a dying state
 * onto the parent's state stack. step resets delay, sets phase to 1 and amplitude to 0.1. Each
 * check advances delay by dt times phase, raises phase by dt and amplitude by 0.15 per second, and
 * derives the root-bone scale and shearX from sines of delay.
 */
package game.effect;

import app.game2.GameWorld;
import app.geom.StateStack;
import app.slot.ActorView;
import app.skill.PooledObjects;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class GlowPulse extends ActionNode {

	public static final int typeId14 = IdGenerator.nextId();

	public GlowPulse() {
		this.typeId = typeId14;
	}

	private float phase;
	private float amplitude;


	@Override
	public void enter(World world, Entity currentParent, float dt) {
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAt) {
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		delay = 0;
		phase = 1;
		amplitude = .1f;
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		// time runs faster and the wobble grows the longer this lasts
		delay += dt * phase;
		phase += dt;
		amplitude += dt * 0.15f;

		ActorView actorView = GameWorld.bulletPool.get(currentParent);
		if (actorView != null && actorView.model != null) {

			// abs of a 3-cycle sine peaks 6 times per unit of delay, so the scale stays between 1
			// and 1 + amplitude; the shear swings up to 40 either way at 6 cycles.
			float scaleX = 1.0f + Math.abs(MathUtils.sin(delay * MathUtils.PI2 * 3)) * amplitude;
			float shear = MathUtils.sin(delay * MathUtils.PI2 * 6) * 40;
			actorView.model.getRootBone().setScale(scaleX);
			actorView.model.getRootBone().setShearX(shear);
		}

		// Finishes once the sped-up delay passes duration; a parent without a state stack still
		// finishes, but no dying state is pushed.
		if (delay > duration) {
			StateStack stack = Components.stateStacks.get(currentParent);
			if(stack!=null){
				stack.pushState(PooledObjects.dying(2));
			}
			return true;
		}
		return false;
	}

}
