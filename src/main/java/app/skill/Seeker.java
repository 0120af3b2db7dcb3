/*
 * Steers an entity toward a goal by writing a per-axis velocity each frame, using settings kept in
 * its Camera2D component. The goal is the target entity's position, or (offsetY, offsetZ) when
 * there is no target. A removed target, or one without a position, destroys the seeker. While the
 * squared distance is below viewHeight, an EffectEvent of effectType is dispatched, rather than
 * queued, on every such frame. A locked component zeroes the velocity and stops the timer from
 * advancing.
 */
package app.skill;

import app.battle2.EffectEvent;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;
import systems.EventSystem;

public class Seeker extends BaseTask
{
    public final static int typeId84 = IdGenerator.nextId();
    public int effectType;

    public Seeker()
    {
        typeId = typeId84;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        // no-op
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        Vector3Data vec = Components.velocity.get(entity);
        Camera2D camera2D = Components.cameras.get(entity);

        if (camera2D.locked)
        {
            vec.clearVector();
            return;
        }

        camera2D.timer += deltaTime;

        float targetX, targetY;
        Entity target = camera2D.target;

        if (target != null)
        {
            if (target.id == -1)
            {
                entity.destroy();
                return;
            }

            Range range = Components.positions.get(target);

            if (range == null)
            {
                entity.destroy();
                return;
            }

            targetX = range.min;
            targetY = range.max;
        }
        else
        {
            targetX = camera2D.offsetY;
            targetY = camera2D.offsetZ;
        }

        Range self = Components.positions.get(entity);
        float x = self.min;
        float y = self.max;

        // distance to position
        float dst2 = Vector2.dst2(targetX, targetY, x, y);

        // The time to arrive shrinks as timer grows past zoom but never drops below smoothing, so
        // speed rises the longer the seek lasts.
        float t = Math.max(camera2D.zoom - camera2D.timer, camera2D.smoothing);
        // offsetX adds to the distance cap for one frame. A negative total caps speed at 0.
        float poff = Math.max(0, camera2D.maxRange + camera2D.offsetX);
        float dx = targetX - x;
        // x is capped by maxSpeed and y by minSpeed. For example, dx 200, t 0.5, poff 300 and
        // maxSpeed 500 give sx = min(500, min(400, 300)) = 300.
        float sx = Math.signum(dx) * Math.min(camera2D.maxSpeed, Math.min(Math.abs(dx) / t, poff));
        float dy = targetY - y;
        float sy = Math.signum(dy) * Math.min(camera2D.minSpeed, Math.min(Math.abs(dy) / t, poff));

        vec.x = sx;
        vec.y = sy;
        // Clearing offsetX limits any extra allowance to this frame.
        camera2D.offsetX = 0;

        // The distance is measured before this frame's move, and viewHeight is compared against a
        // squared distance.
        if (dst2 < camera2D.viewHeight)
        {
            EffectEvent evt = EffectEvent.create(effectType);
            evt.source = entity;
            evt.target = camera2D.target;

            EventSystem eventSystem = world.getSystem(EventSystem.class);
            eventSystem.dispatchEvent(evt);
        }
    }
}
