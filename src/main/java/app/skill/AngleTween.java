/*
 * Moves the min field of an entity's position Range from its value at start by jumpDistance over
 * duration, with optional easing. Each result is clamped to between 180 and GameData.panelWidthD.
 * Once the elapsed ratio passes 1 it writes the final clamped value and advances the task, and
 * retarget can restart the timer mid-flight.
 */
package app.skill;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameData;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import systems.Context2;

public class AngleTween extends BaseTask
{
    public final static int typeId83 = IdGenerator.nextId();
    public float jumpDistance, duration;
    public Interpolation ease;
    private float startAngle, startY;
    private float timer;

    public AngleTween()
    {
        typeId = typeId83;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        Range range = Components.positions.get(entity);
        startAngle = range.min;
        startY = range.max;
        timer = 0f;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer += deltaTime;

        // Example: duration 0.5 and timer 0.25 give ratio 0.5, so with no ease the value sits
        // halfway along jumpDistance.
        float ratio = timer / duration;
        float eased = ratio;
        if (ease != null)
        {
            eased = ease.apply(ratio);
        }

        Range range = Components.positions.get(entity);

        // The test is strictly greater than 1, so a frame landing exactly on ratio 1 takes the
        // else branch, which writes the same end value without advancing.
        if (ratio > 1)
        {
            range.min = MathUtils.clamp(startAngle + jumpDistance, 180, GameData.panelWidthD);
            advance(world, context, entity, deltaTime);
        }
        else
        {
            range.min = MathUtils.clamp(startAngle + jumpDistance * eased, 180, GameData.panelWidthD);
        }
    }

    /**
     * The timer restarts from the original startAngle, not the current value. Duration can only
     * shrink and the jump's magnitude can only grow. The sign comes from the existing
     * jumpDistance, so a zero jumpDistance stays zero.
     */
    public void retarget(float newJumpDistance, float newDuration)
    {
        this.timer = 0;
        if (newDuration < this.duration)
        {
            this.duration = newDuration;
        }

        if (Math.abs(newJumpDistance) > Math.abs(this.jumpDistance))
        {
            this.jumpDistance = Math.abs(newJumpDistance) * Math.signum(this.jumpDistance);
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        // Clearing ease means the next run moves linearly unless ease is set again.
        ease = null;
    }
}
