/*
 * Pushes the unit by adding speed * (1 - interpolation(t)) * delta to x on each update, so the
 * push eases down as t goes from 0 to 1. extend merges a second push into the running one without
 * a new task.
 */
package app.skill;

import com.badlogic.gdx.math.Interpolation;

import app.core.Components;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Pushes the unit along x: it starts at speed units per second and slows to a stop over the
 * duration, following the interpolation. A negative speed pushes the other way.
 */
public class KnockbackAction extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float speed;
    public float duration;
    public Interpolation interpolation;

    private float elapsed;

    public KnockbackAction() {
        this.typeId = ID;
    }

    /**
     * A new push while one runs: the stronger speed is kept and the time starts again with the
     * longer of the remaining and the new duration.
     */
    public void extend(float speed, float duration) {
        // Magnitudes are compared, so -300 replaces 200 and keeps its own direction.
        if (Math.abs(speed) > Math.abs(this.speed)) {
            this.speed = speed;
        }
        // For example, with duration 1 and elapsed 0.6, 0.4 seconds remain; a new push of 0.3
        // gives a duration of 0.4, restarting from full speed.
        this.duration = Math.max(this.duration - elapsed, duration);
        this.elapsed = 0;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // A duration of 0 or less ends the push on the first update.
        float t = duration > 0 ? Math.min(1f, elapsed / duration) : 1f;
        Range range = Components.positions.get(entity);
        // Without a position the timer still runs, so the task still ends.
        if (range != null) {
            range.min += speed * (1f - interpolation.apply(t)) * delta;
        }
        if (t >= 1f) {
            advance(world, context, entity, delta);
        }
    }
}
