package app.skill;

import app.core.Components;
import events.EntityEvent;
import app.game2.GameGlobals;
import app.geom.CollisionShape;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * Delayed trigger that fires once more than {@link #delay} seconds have passed.
 *
 * <p>If the owner is the current defender sprite, its collision shape (if any) is
 * disabled and a {@link EntityEvent} targeting it is queued. Then the task advances
 * to the next entry in the chain.</p>
 */
public class TimedHitBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId52 = IdGenerator.nextId();

    // ---- Configuration fields ----

    /** Delay in seconds before the trigger fires. */
    public float delay;

    // ---- Transient runtime state ----

    /** Elapsed time since {@link #onStart}, in seconds, compared against {@link #delay}. */
    private float elapsed;

    /** Constructs a TimedHitBehavior with its registered type ID assigned. */
    public TimedHitBehavior() {
        this.typeId = typeId52;
    }

    /** On start: reset the elapsed timer to 0. */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed = 0f;
    }

    /**
     * Per-frame update: accumulate elapsed time; when the delay is exceeded and the owner
     * is the defender sprite, disable its collision shape (if present) and queue a
     * {@link EntityEvent}; then advance the chain.
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed += deltaTime;

        // The comparison is strict, so a delay of 0 still waits for one update with positive
        // deltaTime.
        if (elapsed > delay) {
            // Owners other than the defender sprite advance without firing anything.
            if (GameGlobals.defenderSprite != null && GameGlobals.defenderSprite == owner) {
                CollisionShape collision = Components.collisions.get(owner);
                if (collision != null) {
                    // Collision is disabled before the event is queued.
                    collision.disabled = true;
                }
                EntityEvent event = world.createComponent(EntityEvent.class);
                event.entity = owner;
                world.getSystem(EventSystem.class).queueEvent(event);
            }

            advance(world, ctx, owner, deltaTime);
        }
    }
}
