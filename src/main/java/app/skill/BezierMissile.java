/*
 * Flies the entity along a quadratic Bézier curve from where it stands to a fixed point at half
 * the screen width, then turns it into a hit. Positions are Range values, where min holds x and
 * max holds y. onStart builds the curve from the current position. onUpdate eases progress along
 * the curve over one second and writes each point back into the Range. On the final frame it tints
 * the entity, attaches an enabled collision shape, calls advance and queues an EntityEvent for the
 * entity.
 */
package app.skill;

import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import events.EntityEvent;
import app.geom.CollisionShape;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.Tint;
import app.pooled.PoolableEntity;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;
import systems.EventSystem;

public class BezierMissile extends BaseTask {
    public static final int skillId = IdGenerator.nextId();
    
    public BezierMissile() {
        typeId = skillId;
    }
    
    private static final float duration = 1f;
    private float elapsed;
    private Vector2 position = new Vector2();
    private Bezier<Vector2> curve = new Bezier<>();
    static final float halfWidth = ScreenSize.width * 0.5f;
    
    @Override
    protected void onStart (World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        // The start point is read once here, so moving the entity later does not reshape the
        // curve. The control point lies midway in x between the start and half the screen width.
        Range range = Components.positions.get(entity);
        // add curve
        curve.set(
                new Vector2(range.min, range.max),
                new Vector2((range.min + halfWidth) / 2, 450),
                new Vector2(halfWidth, 410));
    }
    
    @Override
    public void onUpdate (World world, Context2 context, Entity entity, float delta) {
        // Clamping elapsed to 1 keeps t at most 1, because duration is also 1.
        elapsed = Math.min(1f, elapsed + delta);
        float t = elapsed / duration;
        if (t >= 1f) {
            SpriteState sprite = Components.sprites.get(entity);
            // add tint
            Tint tint = world.createComponent(Tint.class);
            tint.steps = 4;
            tint.alpha = 3f;
            entity.add(tint);
            // add hit shape
            CollisionShape shape = world.createComponent(CollisionShape.class);
            // The shape's size is copied from the sprite's frameCount and frameIndex fields.
            shape.width = sprite.frameCount;
            shape.height = sprite.frameIndex;
            shape.type = 2;
            shape.disabled = false;
            entity.add(shape).changedInWorld();
            advance(world, context, entity, delta);
            EntityEvent event = PoolableEntity.obtain(EntityEvent.class);
            event.entity = entity;
            world.getSystem(EventSystem.class).queueEvent(event);
        } else {
            // pow2Out starts fast and slows near the end: at t = 0.5 the curve parameter is 1 -
            // 0.5² = 0.75.
            float a = Interpolation.pow2Out.apply(t);
            curve.valueAt(position, a);
            Range range = Components.positions.get(entity);
            range.min = position.x;
            range.max = position.y;
        }
    }
}
