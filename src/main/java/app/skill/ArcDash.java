/*
 * Flies an entity from (startX, startY) to the position of its Camera2D target, which is read each
 * frame, so the path follows a moving target. Progress uses pow2In easing, and y gains a sine
 * bulge of up to 100 units. While flying, the sprite grows during the first 30% of the time and
 * turns to face its frame-to-frame direction. A missing target destroys the entity at once, while
 * a normal finish destroys it and queues a type 4 MessageEvent against the target.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;
import systems.EventSystem;

public class ArcDash extends BaseTask
{
    public final static int typeId79 = IdGenerator.nextId();
    public float duration;
    public long startTime;
    public float startX, startY, angleOffset;

    private float lastX, lastY, elapsed;
    private Vector2 tempPos = new Vector2();

    public ArcDash()
    {
        this.typeId = typeId79;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        elapsed = 0;
        lastX = startX;
        lastY = startY;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        Camera2D camera2D = Components.cameras.get(entity);
        Entity target = camera2D.target;
        // An id of -1 marks a removed target, and this early exit queues no event.
        if (target == null || target.id == -1)
        {
            entity.destroy();
            return;
        }

        elapsed += deltaTime;

        float ratio = elapsed / duration;
        float ratio2 = Interpolation.pow2In.apply(ratio);

        Range range1 = Components.positions.get(camera2D.target);
        Range range2 = Components.positions.get(entity);

        if (ratio < 1)
        {
            SpriteState sprite = Components.sprites.get(entity);
            if (ratio < 0.3f)
            {
                // Scale ramps linearly from 0.3 at ratio 0 to 1.0 at ratio 0.3. For example, ratio
                // 0.15 gives 0.15 / 0.3 * 0.7 + 0.3 = 0.65.
                sprite.scaleY = sprite.scaleX = ratio / 0.3f * 0.7f + 0.3f;
            }
            else
            {
                sprite.scaleY = sprite.scaleX = 1;
            }

            range2.min = startX + (range1.min - startX) * ratio2;
            // The sine term is 0 at both ends and peaks at +100 when ratio2 is 0.5, so the arc
            // still lands on the target's y.
            range2.max = startY + (range1.max - startY) * ratio2 + MathUtils.sin(ratio2 * (float) Math.PI) * 100;
            tempPos.set(range2.min, range2.max).sub(lastX, lastY);

            // The heading comes from the step since the previous frame, and onStart seeds it with
            // the start point. angleOffset is added on top of that heading.
            sprite.rotation = tempPos.angle() + angleOffset;
            lastX = range2.min;
            lastY = range2.max;
        }
        else
        {
            // Destroy is called before the event is built, yet the event still receives this
            // entity as its first argument and startTime as its value.
            entity.destroy();

            MessageEvent evt = MessageEvent.create(4);
            evt.set(entity, camera2D.target, startTime, 2);
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            eventSystem.queueEvent(evt);
        }
    }
}
