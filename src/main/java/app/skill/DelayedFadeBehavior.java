package app.skill;

import com.badlogic.gdx.math.Interpolation;
import app.core.Components;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Variant of {@link FadeBehavior} with a single fade-out phase.
 *
 * <p>An optional delay pauses the start. Then the fade-out phase animates alpha
 * from its start value to 0 over {@code duration}. If {@code removeOnFinish} is
 * {@code true}, the entity is removed on completion; otherwise the task continues to
 * the next entry in the chain.</p>
 */
public class DelayedFadeBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId51 = IdGenerator.nextId();

    // ---- Configuration fields ----

    /** Duration of the fade-out phase in seconds; alpha goes from its start value to 0 over this period. */
    public float duration;
    /** If {@code true}, the owner entity is removed when the fade-out completes; if {@code false}, the next chained task is started. */
    public boolean removeOnFinish;
    /** Delay before the fade-out begins, in seconds; the owner is unchanged during it. */
    public float delay;
    /** Optional libGDX {@link Interpolation} for easing the fade-out curve; null for linear. */
    public Interpolation interpolation;

    // ---- Transient runtime state ----

    /** Elapsed time within the fade-out phase, in seconds. */
    private float elapsed;

    /** Alpha captured at {@link #onStart}, used as the starting point of the fade. */
    private float startAlpha;

    /** Constructs a DelayedFadeBehavior with its registered type ID assigned. */
    public DelayedFadeBehavior() {
        this.typeId = typeId51;
    }

    /**
     * On start: reset elapsed timer and cache the owner's starting alpha.
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed = 0f;
        // Starting from the current alpha avoids a jump when the sprite was already partly faded.
        startAlpha = Components.sprites.get(owner).tintA;
    }

    /**
     * Per-frame update: count down the delay; afterwards accumulate elapsed time
     * and compute eased progress. During the fade the owner's alpha decreases from
     * startAlpha to 0. On completion, removes the owner or advances the chain.
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        if (delay > 0f) {
            // The delay field itself is counted down, so the task does not wait again if restarted
            // without reloading it.
            delay -= deltaTime;
            // The overshoot of the delay's last frame is discarded, not carried into the fade.
            return;
        }

        elapsed += deltaTime;
        float t = elapsed / duration;
        float eased = interpolation == null ? t : interpolation.apply(t);

        if (t < 1f) {
            Components.sprites.get(owner).tintA = startAlpha * (1f - eased);
        } else if (removeOnFinish) {
            owner.destroy();
        } else {
            advance(world, ctx, owner, deltaTime);
        }
    }
}
