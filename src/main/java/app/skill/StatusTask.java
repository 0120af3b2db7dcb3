/*
 * A BaseTask that sets paused on the entity's ActorState from GameWorld.hitPool when it starts,
 * counts elapsed time in onUpdate, and calls advance once duration has passed; onEnter clears
 * paused again. An entity without an ActorState still waits out the duration.
 */
package app.skill;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * A status on a unit (stun, freeze): the unit is paused for the duration and let go when it
 * ends. Skills that move the unit remove it first.
 */
public class StatusTask extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public float duration;

    private float elapsed;

    public StatusTask() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        // Reset on every start, so time from an earlier run never carries over.
        elapsed = 0;
        ActorState state = GameWorld.hitPool.get(entity);
        if (state != null) {
            state.paused = true;
        }
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // A duration of 0 or less advances on the first update.
        if (elapsed >= duration) {
            advance(world, context, entity, delta);
        }
    }

    @Override
    public void onEnter(World world, Context2 context, Entity entity, float delta) {
        ActorState state = GameWorld.hitPool.get(entity);
        if (state != null) {
            state.paused = false;
        }
    }
}
