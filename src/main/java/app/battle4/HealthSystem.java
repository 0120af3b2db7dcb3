/*
 * Counts down each shown bar's visible time by the frame delta, once per entity and frame.
 * HpBarRenderer reads the same fadeSpeed field to decide whether to draw the bar.
 */
package app.battle4;

import app.core.Components;
import app.geom.Health;
import app.geom.HealthBar;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;

/**
 * Runs down the visible time of the health bars of units with health: a hit shows a bar for a few
 * seconds (GameUtils.syncHealthBar), then its time reaches 0 and the bar is hidden. Negative times
 * mark bars that stay as they are.
 */
public class HealthSystem extends EachTargetAction {

	public HealthSystem() {
		super(Aspect.all(Health.class, HealthBar.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		HealthBar bar = Components.healthBars.get(e);
		// Only positive times count down, and the result is clamped at 0. For example, 0.3 with a
		// delta of 0.5 becomes 0, not -0.2, which the renderer would read as a bar that stays
		// shown.
		if (bar.fadeSpeed > 0) {
			bar.fadeSpeed = Math.max(0, bar.fadeSpeed - world.delta);
		}
	}
}
