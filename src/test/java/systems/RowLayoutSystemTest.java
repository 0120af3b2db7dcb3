/*
 * Tests RowLayoutSystem: an entity with a ForceField lays out the icons in its attachments as a
 * row above itself, and closes the row up when an icon is destroyed. Icons start far off screen at
 * (-1000, -1000), so the asserted positions can only come from the layout.
 */
package systems;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.core.Components;
import app.geom.ForceField;
import app.geom.Range;
import app.geom.SpriteState;
import ecs.Entity;
import ecs.World;

public class RowLayoutSystemTest {
	World world;

	@Before
	public void setUp() {
		world = new World();
		world.addSystem(new RowLayoutSystem());
		world.initialize();
		Components.initAssets(world);
	}

	Entity at(float x, float y) {
		Range pos = world.createComponent(Range.class);
		pos.min = x;
		pos.max = y;
		Entity e = world.createEntity().add(pos);
		e.init();
		return e;
	}

	Entity icon() {
		Entity e = at(-1000, -1000);
		SpriteState sprite = world.createComponent(SpriteState.class);
		// frameCount 32 is what marks the entity as an icon in these tests.
		sprite.frameCount = 32;
		e.add(sprite);
		return e;
	}

	@Test
	public void attachedEffectsAreLaidOutInARowAboveTheirEntity() {
		Entity unit = at(100, 50);
		ForceField row = world.createComponent(ForceField.class);
		row.maxSpeed = 30;
		unit.add(row);
		Entity a = icon(), b = icon();
		Components.attachments.get(unit).add(a);
		Components.attachments.get(unit).add(b);
		// a is added twice; the asserts expect only two slots, and one effect left once a is
		// destroyed.
		Components.attachments.get(unit).add(a);
		world.process();
		// The expected row: a and b 32 apart, at 84 and 116, centred on the unit's x of 100, with
		// b's y at 80, which is the unit's 50 plus the 30 set in maxSpeed.
		assertEquals(84f, Components.positions.get(a).min, 0f);
		assertEquals(116f, Components.positions.get(b).min, 0f);
		assertEquals(80f, Components.positions.get(b).max, 0f);

		a.destroy();
		world.process();
		// The first pass takes the destroyed icon out. By the asserts, after the second pass b is
		// laid out alone and centred at 100.
		world.process();
		assertEquals(1, row.effects.size);
		assertEquals(100f, Components.positions.get(b).min, 0f);
	}
}
