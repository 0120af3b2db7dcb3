/*
 * Shows a bar that follows the parent and mirrors the best progress among the hero's trackers with
 * id 3000. step destroys any previous bar entity and builds a new one at the parent's position
 * with a HealthBar whose maximum is 100. Each execute moves the bar onto the parent, recomputes
 * bar.value and copies it into bonusPercent. check always returns false, so the buff never ends by
 * itself, and reset destroys the bar.
 */
package game.effect;

import app.geom.HealthBar;
import app.geom.Range;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.game3.ProgressTracker;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class TrackingBuff extends ActionNode {
	public static int typeId10 = IdGenerator.nextId();

	public TrackingBuff() {
		this.typeId = typeId10;
	}

	private Entity trail;

	private void removeEffect() {
		if (trail != null) {
			trail.destroy();
			trail = null;
		}
	}

	public float bonusPercent;

	@Override
	public void enter(World world, Entity currentParent, float dt) {
	}

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAction) {
	}

	@Override
	public void step(World world, Entity currentParent, float dt) {
		removeEffect();
		Range pRange = Components.positions.get(currentParent);

		// Starts at 0 and is refreshed only by execute, and only while the bar entity is alive.
		bonusPercent = 0;

		trail = world.createEntity();
		Range range = world.createComponent(Range.class);
		range.min = pRange.min;
		range.max = pRange.max;
		trail.add(range);
		HealthBar healthBar = world.createComponent(HealthBar.class);
		healthBar.fadeSpeed = -1;
		healthBar.maxValue = 100;
		healthBar.width = 80;
		// Bar height is half the actor's height.
		healthBar.currentY = GameWorld.bulletPool.get(currentParent).height / 2;
		healthBar.stage = 3;
		trail.add(healthBar);
		trail.init();
	}

	@Override
	public boolean check(World world, Entity currentParent, float dt) {
		return false;
	}

	@Override
	protected void execute(World world, Entity currentParent, float dt) {
		Range pRange = Components.positions.get(currentParent);
		if (trail != null && trail.id != -1) {
			Range eRange = Components.positions.get(trail);
			eRange.min = pRange.min;
			eRange.max = pRange.max;
			HealthBar bar = Components.healthBars.get(trail);
			BattleHero tracer = ServiceLocator.get().getInstance(BattleHero.class);
			Array<ProgressTracker> missions = tracer.progressTrackers;
			boolean exceederFound = false;
			float maxRatio = 0;
			// highest unfinished progress ratio among trackers with id 3000
			for (int i = 0; i < missions.size; i++) {
				ProgressTracker tracker = missions.get(i);
				if (tracker.id != 3000) continue;
				float ratio = tracker.progress / tracker.target;
				// Finished trackers only set a flag and never raise maxRatio.
				if (ratio >= 1) {
					exceederFound = true;
				} else if (ratio > maxRatio) {
					maxRatio = ratio;
				}
			}

			// Example: ratios 0.4, 0.7 and 1.2 give maxRatio 0.7 and a value of 70. If every
			// id-3000 tracker has finished, the value is 100. With no id-3000 trackers it is 0, so
			// any unfinished positive ratio outranks finished trackers.
			if (maxRatio > 0) {
				bar.value = 100 * maxRatio;
			} else if (exceederFound) {
				bar.value = 100;
			} else {
				bar.value = 0;
			}
			bonusPercent = bar.value;
		}
	}

	@Override
	public void reset() {
		super.reset();
		removeEffect();
	}
}
