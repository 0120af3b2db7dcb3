package app.skill;

import app.core.Components;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Three-phase fade animation (in → wait → out).
 *
 * <p>Phase 1: fades alpha from 0 to 1 over {@code inDuration}.
 * <br>Phase 2: waits with alpha unchanged until {@code outDuration} has passed.
 * <br>Phase 3: fades alpha from 1 to 0 over {@code outDuration}, then removes the entity.</p>
 *
 * <p>An optional {@code interpolation} controls the easing curve. Without it, alpha
 * changes linearly.</p>
 */
public class FadeBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId46 = IdGenerator.nextId();

    // ---- Configuration fields ----

    /** Duration of the fade-in phase (alpha 0 → 1) in seconds. */
    public float inDuration;
    /** Duration of the wait phase and of the fade-out phase (alpha 1 → 0) in seconds. */
    public float outDuration;
    /** Not read by this behavior. */
    public float holdDuration;
    /** Optional libGDX {@link Interpolation} for easing; null for linear. */
    public Interpolation interpolation;

    // ---- Transient runtime state ----

    /** Elapsed time within the current phase, in seconds. */
    private float elapsed;
    /** Current phase: 1=fade-in, 2=wait, 3=fade-out. */
    private int phase;

    /** Constructs a FadeBehavior with its registered type ID assigned. */
    public FadeBehavior() {
        this.typeId = typeId46;
    }

    /**
     * On start: reset elapsed timer and enter Phase 1 (fade-in).
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed = 0f;
        phase = 1;
    }

    /**
     * Per-frame update: advance elapsed timer, apply interpolation to alpha, and transition
     * between phases. Phase 3 removes the entity when its progress reaches 1.
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed += deltaTime;
        SpriteState spriteState = Components.sprites.get(owner);

        switch (phase) {
            case 1:
                // An inDuration of zero gives an infinite or NaN t; the phase still ends at once
                // for positive elapsed.
                float t = elapsed / inDuration;
                spriteState.tintA = interpolation == null ? t : interpolation.apply(t);
                // The final fade-in frame may leave alpha above 1 when t overshoots; it is not
                // clamped.
                if (t >= 1f) { elapsed = 0f; phase = 2; }
                break;
            case 2:
                // The wait phase is timed by outDuration, not holdDuration, so wait and fade-out
                // always last equally long.
                if (elapsed / outDuration >= 1f) { elapsed = 0f; phase = 3; }
                break;
            case 3:
                t = elapsed / outDuration;
                // Alpha is 1 minus the eased value, so the fade-out runs the same curve mirrored;
                // at t=0.5 with linear easing alpha is 0.5.
                spriteState.tintA = 1f - (interpolation == null ? t : interpolation.apply(t));
                // Alpha is not clamped, so on the final frame t can exceed 1 and alpha can dip
                // below 0 before removal.
                if (t >= 1f) owner.destroy();
                break;
        }
    }
}
