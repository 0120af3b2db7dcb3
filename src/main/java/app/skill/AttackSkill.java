/*
 * Periodic attack for an entity. Each interval it checks whether any entity in
 * GameWorld.alienGroup stands inside a box fixed around the entity's start position. If one does,
 * it fires a close fire attack at every alien inside; otherwise it spawns a ranged projectile
 * aimed at the alien group. Positions come from a Range component whose min is read as x and max
 * as y. onStart sets up the box and the timer and must run before onUpdate; the box is not moved
 * afterwards.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

public class AttackSkill extends BaseTask {
	public static final int TYPE_ID = IdGenerator.nextId();

	public long damage;
	public float interval;
	public int maxCount;

	/**
	 * Detection box, 180 wide and 1000 tall, centred on the entity when the task starts. A target
	 * counts when its x is within about 90 and its y within about 500 of that point.
	 */
	private Rectangle area = new Rectangle();

	private int count;
	private float timer;

	public AttackSkill() { typeId = TYPE_ID; }

	@Override
	protected void onStart(World world, Context2 context, Entity entity, float dt) {
		// A random start value in [0, 1) brings the first shot forward by a random fraction of a
		// second.
		timer = MathUtils.random();
		count = 0;
		Range mountRange = Components.positions.get(entity);
		area.setSize(180.0F, 1000.0F);
		area.setCenter(mountRange.min, mountRange.max);
	}

	@Override
	public void onUpdate(World world, Context2 context, Entity entity, float dt) {
		timer += dt;
		// At most one shot fires per frame, and the timer drops to zero rather than carrying the
		// excess over.
		if (timer > interval ) {
			timer = 0.0F;
			BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
			// While the hero service reports guard, the interval is used up without any attack.
			if(battleHero.guard) return;
			SortableList<Entity> targets = GameWorld.alienGroup;
			int count = targets.size();
			boolean found = false;
			for (int i = 0; i < count; i++) {
				Entity me = targets.get(i);
				Range rangeC = Components.positions.get(me);
				if (area.contains(rangeC.min, rangeC.max)) {
					found = true;
					break;
				}
			}
			// Targets inside the area get the fire attack, otherwise a ranged attack is cast.
			if (found) {
				castFire(world, entity);
			} else if (targets.size() > 0) {
				Entity target = GameUtils.getLastTarget(targets);
				if (target != null && target.id != -1) {
					castAttack(world, entity);
				}
			}
		}
	}

	/**
	 * Pre-increments the shot counter and reports true once it passes maxCount; with maxCount 3,
	 * the calls return false, false, false, true.
	 */
	public boolean incrementAndCheck() {
		return ++count > maxCount;
	}

	private void castAttack(World world, Entity entity) {
		// Playback speed rises with attack rate and is capped at 4: interval 0.5 gives 0.5/0.5 + 2
		// = 3, and interval 0.1 gives 7, clamped to 4.
		GameUtils.showReflexEffect(entity, "attack1", false, false, Math.min(4.0F, 0.5F / interval + 2.0F));
		Range mountRange = Components.positions.get(entity);
		float sx = mountRange.min;
		float sy = mountRange.max - 50.0F;
		// The projectile spawns 50 units below the entity's y and is given the alien group and the
		// damage to apply.
		Entity particle = UiUtils.spawn(world, PooledObjects.createYEffect(sx, sy, GameWorld.alienGroup, damage));
		GameWorld.groups.add(particle, "gp_spell");
	}

	private void castFire(World world, Entity entity) {
		GameUtils.showReflexEffect(entity, "attack2", false, false, Math.min(4.0F, 0.5F / interval + 2.0F));
		Range mountRange = Components.positions.get(entity);
		float sx = mountRange.min;
		float sy = mountRange.max - 20.0F;
		Entity bullet = EntityFactory.createTweenEffect(world, sx, sy, "fx_park_fire", 167, 340, 66, 0.2F, 0.2F, 0.3F, Interpolation.pow2Out);
		GameWorld.groups.add(bullet, "gp_spell");
		SortableList<Entity> targets = GameWorld.alienGroup;
		EventSystem eventSystem = world.getSystem(EventSystem.class);
		int count = targets.size();
		for (int i = 0; i < count; i++) {
			Entity me = targets.get(i);
			Range rangeC = Components.positions.get(me);
			// This is the same box test as in onUpdate, so every alien inside gets its own queued
			// damage event.
			if (area.contains(rangeC.min, rangeC.max)) {
				GameUtils.healTargetsOfType(11, damage);
				MessageEvent messageEvent = MessageEvent.create(4);
				messageEvent.set(entity, me, damage, 2);
				eventSystem.queueEvent(messageEvent);
			}
		}
	}
}
