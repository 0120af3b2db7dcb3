/*
 * A BaseTask that shows fx_sword at (x, y) on start, then advances two timers on every update.
 * strikeTimer fires a strike every lifespan/strikes seconds, and elapsed ends the storm at
 * lifespan. A strike walks targets in list order and queues a MessageEvent through the EventSystem
 * for each hit, instead of changing health directly.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import app.game2.EntityFactory;
import app.geom.Health;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * Orb skill 12's storm at (x, y): over its lifespan it strikes strikes times, evenly spaced, and
 * each strike hits up to count living targets with damage. A storm that is not persistent ends at
 * the first strike that finds no target.
 */
public class SwordStorm extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public int count;
    public float x;
    public float y;
    public long damage;
    public int strikes;
    public boolean persistent;
    public float lifespan;
    public SortableList<Entity> targets;

    private float elapsed;
    private float strikeTimer;

    public SwordStorm() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        strikeTimer = 0;
        EntityFactory.createEffectByName(world, x, y, "fx_sword", 1.0f);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        strikeTimer += delta;
        // Math.max turns strikes of 0 into one interval covering the whole lifespan. For example,
        // lifespan 3 with strikes 4 strikes every 0.75 s.
        float interval = lifespan / Math.max(1, strikes);
        if (strikeTimer >= interval) {
            // Subtracting keeps the leftover time, so a long frame does not push later strikes
            // back. Still, at most one strike fires per update even when several intervals have
            // passed.
            strikeTimer -= interval;
            if (strike(world, entity) == 0 && !persistent) {
                entity.destroy();
                return;
            }
        }
        // This check comes after the strike, so a strike that falls due on the final update still
        // happens.
        if (elapsed >= lifespan) {
            entity.destroy();
        }
    }

    private int strike(World world, Entity source) {
        int hits = 0;
        // Stops after count hits, and entities skipped by the health check do not use up the
        // count. targets is read without a null check, so it must be set before the first strike.
        for (int i = 0, n = targets.size(); i < n && hits < count; i++) {
            Entity target = targets.get(i);
            Health health = Components.healths.get(target);
            if (health == null || !health.isAlive()) continue;
            Range range = Components.positions.get(target);
            // The effect goes at the target's position, using min as x and max as y.
            EntityFactory.createEffectByName(world, range.min, range.max, "fx_strike1", 1.0f);
            MessageEvent event = MessageEvent.create(4);
            event.set(source, target, damage, 1);
            world.getSystem(EventSystem.class).queueEvent(event);
            hits++;
        }
        return hits;
    }
}
