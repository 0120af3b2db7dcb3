/*
 * Schedules staggered falls. Each update first spawns every drop whose start time (index times
 * interval) has passed. It then moves each live drop linearly from fromY to toY over FALL_TIME and
 * lands the ones that arrived. The burst entity is destroyed once all drops are spawned and
 * landed. drops and dropTimes are parallel arrays that must stay index-aligned, so every add and
 * remove touches both.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import app.core.ServiceLocator;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * A burst of count drops falling one every interval from fromY onto toY, each at a random x
 * within spread of x. A landing drop plays its effect and sound and hits every defender whose x
 * is within spread of it; the burst entity is removed after the last landing.
 */
public class BurstInfo extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // Seconds a drop takes to fall.
    private static final float FALL_TIME = 0.3f;

    public float x;
    public float fromY;
    public float toY;
    public float spread;
    public float interval;
    public int count;
    public long damage;
    public int hitType;
    public String sprite;
    public int layer;
    public String effect;
    public String sound;

    private float elapsed;
    private int spawned;
    private final Array<Entity> drops = new Array<Entity>();
    /**
     * Holds the scheduled start time of the drop at the same index in drops.
     */
    private final Array<Float> dropTimes = new Array<Float>();

    public BurstInfo() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        spawned = 0;
        drops.clear();
        dropTimes.clear();
    }

    /**
     * Plays the effect at toY and the sound, then queues message 4 with hitType from the burst
     * entity for each defender within spread (inclusive) of the drop's x. Finally it destroys the
     * drop.
     */
    private void land(World world, Entity entity, Entity drop) {
        Range range = Components.positions.get(drop);
        EntityFactory.createEffect(world, range.min, toY, effect);
        ServiceLocator.get().getInstance(SoundManager.class).playSound(sound);
        SortableList<Entity> targets = GameWorld.defenderGroup;
        EventSystem events = world.getSystem(EventSystem.class);
        for (int i = 0, n = targets.size(); i < n; i++) {
            Entity target = targets.get(i);
            // The distance is measured from this drop, not from the burst centre, so a defender
            // can be hit by several drops.
            if (Math.abs(Components.positions.get(target).min - range.min) <= spread) {
                MessageEvent event = MessageEvent.create(4);
                event.set(entity, target, damage, hitType);
                events.queueEvent(event);
            }
        }
        drop.destroy();
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // The while loop lets one long frame spawn every drop that came due. With interval 0.2,
        // drops start at 0, 0.2 and 0.4, and the first spawns on the first update. With count 0
        // nothing spawns and the burst ends on its first update.
        while (spawned < count && elapsed >= spawned * interval) {
            float dropX = x + MathHelper.randomFloat(-spread, spread);
            drops.add(EntityFactory.createBasicEntity(world, dropX, fromY, sprite, 60, 120, layer));
            // The scheduled time is stored rather than the current elapsed, so a drop spawned late
            // is already partly fallen.
            dropTimes.add(spawned * interval);
            spawned++;
        }
        // Walking backwards keeps removeIndex from shifting entries that have not been visited
        // yet.
        for (int i = drops.size - 1; i >= 0; i--) {
            // For example, a drop started at 0.2 with elapsed 0.35 has t = 0.15 / 0.3 = 0.5, which
            // puts it halfway down.
            float t = Math.min(1f, (elapsed - dropTimes.get(i)) / FALL_TIME);
            Entity drop = drops.get(i);
            Components.positions.get(drop).max = fromY + (toY - fromY) * t;
            if (t >= 1f) {
                land(world, entity, drop);
                drops.removeIndex(i);
                dropTimes.removeIndex(i);
            }
        }
        if (spawned >= count && drops.size == 0) {
            entity.destroy();
        }
    }
}
