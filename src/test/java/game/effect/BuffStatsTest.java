/*
 * Sets up a bare ECS world with the three registries and a single entity whose ActorState rolls
 * damage around 100, then calls buff nodes' check directly with a frame time and reads what they
 * write into that state. check returns false while a buff runs and true once its duration has
 * passed; refresh clears the added bonuses.
 */
package game.effect;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.game2.GameWorld;
import app.registry.EntityRegistry;
import app.registry.GroupRegistry;
import app.registry.NameRegistry;
import app.slot.ActorState;
import ecs.Entity;
import ecs.World;

/** Buff nodes add to the actor's per-frame stats; ActorState.refresh (run each frame) clears them. */
public class BuffStatsTest {
	World world;
	Entity unit;
	ActorState state;

	@Before
	public void setUp() {
		world = new World();
		world.addManager(new GroupRegistry());
		world.addManager(new NameRegistry());
		world.addManager(new EntityRegistry());
		// The world is initialized only after every manager is added.
		world.initialize();
		GameWorld.initAssets(world);
		state = world.createComponent(ActorState.class);
		state.damageRoller.set(100);
		unit = world.createEntity().add(state);
		// The entity is initialized before any buff reads or writes its state.
		unit.init();
	}

	@Test
	public void rageAuraAddsDamageSpeedAndChargeUntilRefresh() {
		RageAuraBuff aura = new RageAuraBuff();
		aura.bonusR = 10f;
		aura.bonusX = 5f;
		aura.bonusS = 4f;
		aura.duration = 1f;
		// With bonusS 4 and a frame of 0.5, the charge added to range is 4 × 0.5 = 2, while damage
		// and speed bonuses are added whole.
		assertFalse(aura.check(world, unit, 0.5f));
		assertEquals(10f, state.extraDamage, 1e-4);
		assertEquals(5f, state.buffSpeed, 1e-4);
		assertEquals(2f, state.buffRange, 1e-4);
		// The average is the roller's 100 plus the extra damage of 10.
		assertEquals(110f, state.getDamageAverage(), 1e-4);
		// A second frame of 0.6 brings the total to 1.1, past the duration of 1.
		assertTrue(aura.check(world, unit, 0.6f));
		state.refresh();
		assertEquals(0f, state.extraDamage, 0f);
		assertEquals(100f, state.getDamageAverage(), 1e-4);
	}

	@Test
	public void chillTakesRatioOfDamageEachTick() {
		ChillEffect chill = new ChillEffect();
		chill.slowRatio = 0.2f;
		chill.duration = 5f;
		chill.check(world, unit, 0.1f);
		// A slow ratio of 0.2 takes a fifth of the damage: 100 × (1 − 0.2) = 80.
		assertEquals(80f, state.getDamageAverage(), 1e-4);
	}

	/** The buffs that carry a damage and a second bonus add the second to speed, not to damage again. */
	@Test
	public void secondBonusGoesToSpeed() {
		AddDamageBuff add = new AddDamageBuff();
		add.bonusX = 10f;
		add.bonusY = 5f;
		add.duration = 1f;
		add.check(world, unit, 0.1f);
		assertEquals(10f, state.extraDamage, 1e-4);
		assertEquals(5f, state.buffSpeed, 1e-4);
		state.refresh();

		ReviveBuff revive = new ReviveBuff();
		revive.bonusX = 10f;
		revive.bonusY = 50f;
		revive.bonusS = 4f;
		revive.duration = 1f;
		revive.check(world, unit, 0.5f);
		assertEquals(10f, state.extraDamage, 1e-4);
		assertEquals(50f, state.buffSpeed, 1e-4);
		assertEquals(2f, state.buffRange, 1e-4);
		state.refresh();

		OxBuff ox = new OxBuff();
		ox.scaleX = 0.5f;
		ox.bonusY = 20f;
		ox.check(world, unit, 0.1f);
		// OxBuff scales damage rather than adding it: 0.5 of the average 100 gives 50.
		assertEquals(50f, state.extraDamage, 1e-4);
		assertEquals(20f, state.buffSpeed, 1e-4);
	}
}
