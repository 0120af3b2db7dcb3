/*
 * Runs a bomb entity's flight as a simple ballistic step. onStart copies the launch point into the
 * entity's position Range (min is x, max is y) and sets the velocity. Each onUpdate applies scaled
 * gravity and moves the bomb, and every touch of the ground line explodes it once against the
 * monster group. After each explosion the bomb either bounces or is removed. The landing counter
 * lives in the task, so onStart must run before the first update to clear it.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.core.Components;
import app.core.ServiceLocator;
import app.data.BulletTable.Bullet;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Health;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * The hero's bomb: thrown forward at speed (or dropped when speed is 0) from (x, y), it falls
 * under gravity to the lowest line, where it hits every monster within the bullet's width with the
 * hero's best damage. A thrown bomb bounces on until it has landed count times.
 */
public class BombTask extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    /**
     * Downward acceleration in units per second squared; onUpdate divides it by fallFactor
     * squared.
     */
    private static final float GRAVITY = 1500.0f;

    public Bullet bullet;
    public int count;
    public float x;
    public float y;
    public float speed;
    /** Scales the fall time; 1 is the plain fall. */
    public float fallFactor;

    private float vx;
    private float vy;
    private int landings;

    public BombTask() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        Range range = Components.positions.get(entity);
        range.min = x;
        range.max = y;
        // The bomb rises at half its forward speed; with speed 0 both parts are 0 and it just
        // drops.
        vx = speed;
        vy = speed * 0.5f;
        landings = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        Range range = Components.positions.get(entity);
        // Dividing by fallFactor squared makes a fall from rest last fallFactor times as long:
        // fallFactor 2 gives a quarter of the gravity and twice the time for the same drop.
        vy -= GRAVITY / (fallFactor * fallFactor) * delta;
        range.min += vx * delta;
        range.max += vy * delta;
        float ground = GameUtils.getLineOffset(3);
        if (range.max > ground) return;

        // Snapping to the line makes the explosion and any bounce start exactly on the ground, not
        // below it.
        range.max = ground;
        explode(world, entity, range.min);
        landings++;
        // Math.max makes a count of 0 or less act as 1, so the first landing always ends the bomb.
        if (landings >= Math.max(1, count)) {
            entity.destroy();
        } else {
            // The downward speed is reflected at half strength: landing at vy -600 bounces up at
            // 300, so each hop is lower than the last.
            vy = -vy * 0.5f;
        }
    }

    /**
     * Plays the bullet's effect (at the ground line) and sound if set, then queues message 4 with
     * hit type 1 for each live alien in range. The damage is read from BattleHero.getBestDamage
     * once per explosion.
     */
    private void explode(World world, Entity bomb, float atX) {
        if (bullet.hitEffect != null) {
            EntityFactory.createEffectByName(world, atX, GameUtils.getLineOffset(3), bullet.hitEffect, 1.0f);
        }
        if (bullet.hitSfx != null) {
            ServiceLocator.get().getInstance(SoundManager.class).playSound(bullet.hitSfx);
        }
        long damage = ServiceLocator.get().getInstance(BattleHero.class).getBestDamage();
        for (int i = 0, n = GameWorld.alienGroup.size(); i < n; i++) {
            Entity target = GameWorld.alienGroup.get(i);
            Health health = Components.healths.get(target);
            if (health == null || !health.isAlive()) continue;
            // Only horizontal distance counts: with width 100 at x 500, aliens from 400 to 600
            // inclusive are hit.
            if (Math.abs(Components.positions.get(target).min - atX) > bullet.width) continue;
            MessageEvent event = MessageEvent.create(4);
            event.set(bomb, target, damage, 1);
            world.getSystem(EventSystem.class).queueEvent(event);
        }
    }
}
