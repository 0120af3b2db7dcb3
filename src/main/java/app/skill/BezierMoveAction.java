/*
 * Moves an entity along a quadratic Bezier curve from its current position to a fixed point at the
 * horizontal screen center, then turns it into a collidable object. onStart builds the three
 * control points from the entity's position component. onUpdate samples the curve each frame with
 * an eased parameter over one second. When the second is up, onUpdate calls advance, attaches a
 * keyed "light_bg" decorator effect and a collision shape, and in debug mode queues an entity
 * event.
 */
package app.skill;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.data2.SpriteSheetIndex;
import app.game2.EntityFactory;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.geom.CollisionShape;
import app.geom.KeyedEffects;
import app.geom.Range;
import app.geom.SpriteState;
import app.pooled.PoolableEntity;
import events.EntityEvent;
import systems.Context2;
import systems.EventSystem;
import app.core.ServiceLocator;
import ecs.World;
import ecs.Entity;
import app.core.Components;
import app.core.ScreenSize;

public class BezierMoveAction extends BaseTask {
    public static final int typeId39 = IdGenerator.nextId();
    /**
     * The end x shared by every instance; the curve always ends at (centerX, 280).
     */
    static final float centerX = ScreenSize.width / 2;
    private float elapsed;
    /**
     * A reused output vector for valueAt, so sampling the curve each frame allocates nothing.
     */
    private Vector2 point = new Vector2();
    private Bezier<Vector2> path = new Bezier();

    public BezierMoveAction() {
        this.typeId = typeId39;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.elapsed = 0.0F;
        Range pos = Components.positions.get(e);
        Bezier<Vector2> path = this.path;
        Vector2[] vectors = new Vector2[3];
        // The position Range holds x in min and y in max, as onUpdate writes point.x to min and
        // point.y to max.
        vectors[0] = new Vector2(pos.min, pos.max);
        // The middle control point sits halfway between the start x and the center, at height 350,
        // which bends the path; a start x of 100 with centerX 640 gives (370, 350).
        vectors[1] = new Vector2((pos.min + centerX) / 2.0F, 350.0F);
        vectors[2] = new Vector2(centerX, 280.0F);
        path.set(vectors);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        this.elapsed += dt;
        // Dividing by 1.0 makes the move last one second, and t is clamped to 1 so the else branch
        // runs on the first frame where elapsed reaches 1.
        float t = Math.min(1.0F, this.elapsed / 1.0F);
        if (t < 1.0F) {
            // pow2Out gives a fast start and a slow finish; a raw t of 0.5 maps to 0.75 along the
            // curve.
            t = Interpolation.pow2Out.apply(t);
            this.path.valueAt(this.point, t);
            Range pos = Components.positions.get(e);
            pos.min = this.point.x;
            pos.max = this.point.y;
        } else {
            SpriteState spriteState = Components.sprites.get(e);
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            this.advance(world, context, e, dt);
            KeyedEffects effects = world.createComponent(KeyedEffects.class);
            e.add(effects);
            SpriteSheetIndex.SpriteEntry entry;
            effects.putEffect(entry = profile.decorators.getEntry("light_bg"), EntityFactory.attachDecorator(world, entry, e, 0.0F, -20.0F, 400, 400));
            CollisionShape shape = world.createComponent(CollisionShape.class);
            // The collision width and height are copied from the sprite's frameCount and
            // frameIndex fields as they stand.
            shape.width = spriteState.frameCount;
            shape.height = spriteState.frameIndex;
            shape.disabled = false;
            shape.type = 2;
            e.add(shape).changedInWorld();
            if (GameConfig.debugMode) {
                EntityEvent event = PoolableEntity.obtain(EntityEvent.class);
                event.entity = e;
                world.getSystem(EventSystem.class).queueEvent(event);
            }
        }
    }
}
