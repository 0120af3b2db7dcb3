/*
 * Shakes a unit in place. onStart remembers baseX and pauses the unit's ActorState. Each update
 * writes x as baseX plus or minus a shrinking offset, flipping the side every interval. At the end
 * x returns to baseX and the task advances, and onEnter clears the pause flag. start() only resets
 * target and elapsed and leaves baseX as it was.
 */
package app.skill;

import com.badlogic.gdx.math.Interpolation;

import app.core.Components;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Thunder chain on a unit: it is held in place and shaken sideways, amplitude units at first and
 * easing out by the interpolation, one swing each interval, for the duration.
 */
public class ChainLink extends BaseTask {
    public static final int effectTypeId = IdGenerator.nextId();

    public float amplitude;
    public float interval;
    public float duration;
    public Interpolation interpolation;

    private float elapsed;
    private float baseX;
    private Entity target;

    public ChainLink() {
        this.typeId = effectTypeId;
    }

    /**
     * Starts the link again on the unit, keeping the duration it was made with.
     */
    public void start(Entity target) {
        this.target = target;
        this.elapsed = 0;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        target = entity;
        elapsed = 0;
        // baseX is captured once, and every update writes x from it absolutely, so any other x
        // movement during the shake is overwritten.
        baseX = Components.positions.get(entity).min;
        ActorState state = GameWorld.hitPool.get(entity);
        if (state != null) {
            state.paused = true;
        }
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // A duration of 0 or less ends the shake on the first update.
        float t = duration > 0 ? Math.min(1f, elapsed / duration) : 1f;
        Range range = Components.positions.get(entity);
        // swing counts whole intervals; even swings go right and odd ones left. With interval 0.1
        // and elapsed 0.25, swing is 2 and the offset is positive.
        int swing = interval > 0 ? (int) (elapsed / interval) : 0;
        // The offset falls as the interpolation rises: with linear interpolation, amplitude 20 at
        // t 0.5 gives 10.
        float offset = amplitude * (1f - interpolation.apply(t));
        range.min = baseX + (swing % 2 == 0 ? offset : -offset);
        if (t >= 1f) {
            // Snapping back to baseX leaves the unit exactly where the shake found it.
            range.min = baseX;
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

    @Override
    public void reset() {
        super.reset();
        // Reset drops the target reference so a pooled task holds no entity.
        target = null;
    }
}
