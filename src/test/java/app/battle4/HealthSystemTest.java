/*
 * Runs HealthSystem in a bare World over two entities, whose HealthBar fadeSpeed holds the time
 * the bar stays visible: one starts at 0.05 s and the other at -1. The shown bar must run down to
 * exactly 0 while the negative one is left as it is.
 */
package app.battle4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.core.Components;
import app.geom.Health;
import app.geom.HealthBar;
import ecs.Entity;
import ecs.World;

public class HealthSystemTest {

	private HealthBar unit(World world, float visibleTime) {
		Entity e = world.createEntity();
		e.add(world.createComponent(Health.class));
		HealthBar bar = world.createComponent(HealthBar.class);
		bar.fadeSpeed = visibleTime;
		e.add(bar);
		e.init();
		return bar;
	}

	@Test
	public void shownBarRunsDownToHiddenWhileKeptBarsStay() {
		World world = new World();
		world.addSystem(new HealthSystem());
		world.initialize();
		Components.initAssets(world);
		HealthBar hit = unit(world, 0.05f);
		HealthBar kept = unit(world, -1);
		world.setDelta(0.02f);
		// Five steps of 0.02 s make 0.1 s, twice the 0.05 s, so the check at 0 proves the value
		// stops at zero instead of reaching -0.05.
		for (int i = 0; i < 5; i++) world.process();
		assertEquals(0f, hit.fadeSpeed, 0f);
		assertEquals(-1f, kept.fadeSpeed, 0f);
	}
}
