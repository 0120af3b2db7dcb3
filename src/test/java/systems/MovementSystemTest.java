/*
 * Tests MovementSystem in a fresh ecs World for each test. Position is a Range whose min and max
 * hold x and y, and velocity is a Vector3Data. setUp adds the system, initializes the world, then
 * calls Components.initAssets. Tests that need a different set of systems build their own world in
 * that same order. The tests cover movement by velocity times delta, entities added mid-pass,
 * destruction with component reuse, and passive systems.
 */
package systems;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.core.Components;
import app.geom.Range;
import app.geom.Vector3Data;
import ecs.Entity;
import ecs.World;
import game.action.OneShotAction;

public class MovementSystemTest {
	World world;
	MovementSystem movement;

	@Before
	public void setUp() {
		world = new World();
		movement = world.addSystem(new MovementSystem());
		world.initialize();
		Components.initAssets(world);
	}

	/**
	 * The entity takes part in systems only after init().
	 */
	Entity mover(float x, float y, float vx, float vy) {
		Range pos = world.createComponent(Range.class);
		pos.min = x;
		pos.max = y;
		Vector3Data v = world.createComponent(Vector3Data.class);
		v.x = vx;
		v.y = vy;
		Entity e = world.createEntity().add(pos).add(v);
		e.init();
		return e;
	}

	@Test
	public void movesEntitiesByVelocityTimesDelta() {
		Entity e = mover(10, 20, 2, -4);
		world.setDelta(0.5f);
		world.process();
		// Trace: x 10 + 2 × 0.5 = 11, and y 20 + (-4) × 0.5 = 18.
		assertEquals(11f, Components.positions.get(e).min, 0.0001f);
		assertEquals(18f, Components.positions.get(e).max, 0.0001f);
	}

	@Test
	public void entityAddedDuringPassWaitsForNextPass() {
		final Entity[] spawned = new Entity[1];
		world = new World();
		world.addSystem(new OneShotAction() {
			@Override
			protected void onOneShot() {
				// The guard creates the mover once, on the first pass only.
				if (spawned[0] == null) spawned[0] = mover(0, 0, 1, 0);
			}
		});
		world.addSystem(new MovementSystem());
		world.initialize();
		Components.initAssets(world);
		world.setDelta(1f);
		world.process();
		// Created during the first pass, the entity is not moved until the second pass: 0, then 0
		// + 1 × 1 = 1.
		assertEquals(0f, Components.positions.get(spawned[0]).min, 0f);
		world.process();
		assertEquals(1f, Components.positions.get(spawned[0]).min, 0f);
	}

	@Test
	public void destroyedEntityLeavesSystemsAndItsComponentsAreReset() {
		Entity e = mover(0, 0, 3, 3);
		Vector3Data v = Components.velocity.get(e);
		world.process();
		assertEquals(1, movement.getActives().size());
		e.destroy();
		world.process();
		// The destroy takes effect in the next process call, which sets the id to -1 and removes
		// the entity from the system.
		assertEquals(-1, e.id);
		assertEquals(0, movement.getActives().size());
		assertEquals(0f, v.x, 0f);
		// The reset velocity goes back to the pool, so the next createComponent returns the same
		// instance.
		assertSame(v, world.createComponent(Vector3Data.class));
	}

	@Test
	public void passiveSystemIsNotProcessedByTheWorld() {
		world = new World();
		MovementSystem passive = world.addPassiveSystem(new MovementSystem(), true);
		world.initialize();
		Components.initAssets(world);
		Entity e = mover(5, 5, 1, 1);
		world.setDelta(1f);
		world.process();
		assertEquals(5f, Components.positions.get(e).min, 0f);
		// A passive system moves its entities only when process is called on it directly: 5 + 1 ×
		// 1 = 6.
		passive.process();
		assertEquals(6f, Components.positions.get(e).min, 0f);
	}
}
