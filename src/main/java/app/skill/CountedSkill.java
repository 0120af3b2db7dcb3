/*
 * Strikes on a fixed beat. Each update looks the target up again through the unit's
 * ActorState.animator, so the target can change between strikes. One accumulator fires a strike
 * every INTERVAL, and done counts the strikes against count.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * Strikes the unit's current target count times, one strike each interval, each for the given
 * damage (time); ends after the last strike or when the target is gone.
 */
public class CountedSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // Seconds between strikes.
    private static final float INTERVAL = 0.5f;

    public int count;
    public long time;

    private float elapsed;
    private int done;

    public CountedSkill() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        done = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        ActorState state = GameWorld.hitPool.get(entity);
        Entity target = state == null ? null : state.animator;
        // The task ends when there is no state, the target is missing or destroyed, or all strikes
        // are done. With count 0 it advances on the first update without striking.
        if (target == null || target.id == -1 || done >= count) {
            advance(world, context, entity, delta);
            return;
        }
        elapsed += delta;
        // The first strike comes after a full interval: count 3 strikes at 0.5, 1.0 and 1.5
        // seconds and advances on the next update. Subtracting keeps the leftover time.
        if (elapsed >= INTERVAL) {
            elapsed -= INTERVAL;
            done++;
            MessageEvent event = MessageEvent.create(4);
            // The time field is passed as the damage amount, with hit type 2.
            event.set(entity, target, time, 2);
            world.getSystem(EventSystem.class).queueEvent(event);
        }
    }
}
