/*
 * Steers the entity toward its camera component's target each update at a constant speed of
 * cam.maxRange. While the squared distance is below cam.viewHeight, it dispatches an EffectEvent
 * with eventId. A locked camera, or a target whose id is -1, destroys the entity. With no target,
 * the camera's offsetY and offsetZ are used as a fixed x and y point.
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

public class ChaseTargetAction extends BaseTask {
    public static final int typeId74 = IdGenerator.nextId();
    public int eventId;
    /**
     * Scratch vector reused each frame to build the direction; it is separate from the velocity
     * component fetched in onUpdate.
     */
    private Vector2 velocity = new Vector2();

    public ChaseTargetAction() {
        typeId = typeId74;
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {

    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        Vector3Data velocity = Components.velocity.get(entity);
        Camera2D cam = Components.cameras.get(entity);
        if (cam.locked) {
            velocity.clearVector();
            entity.destroy();
            return;
        }

        float target_x;
        float target_y;
        Entity target = cam.target;
        if (target != null) {
            if(target.id==-1){
                entity.destroy();
                return;
            }

            Range target_position = Components.positions.get(target);
            target_x = target_position.min;
            target_y = target_position.max;
        } else {
            target_x = cam.offsetY;
            target_y = cam.offsetZ;
        }

        Range source_position = Components.positions.get(entity);
        float source_x = source_position.min;
        float source_y = source_position.max;

        // Normalising and then scaling makes the speed independent of distance; an offset of (30,
        // 40) becomes (0.6, 0.8) times maxRange. When source and target coincide, the libGDX nor
        // leaves the zero vector, so the entity stops.
        this.velocity.set(target_x, target_y).sub(source_x, source_y).nor().scl(cam.maxRange);
        velocity.x = this.velocity.x;
        velocity.y = this.velocity.y;

        // dst2 returns the squared distance, so viewHeight is compared with a square; a value of
        // 400 means within 20 units.
        float distance = Vector2.dst2(target_x, target_y, source_x, source_y);
        if (distance < cam.viewHeight) {
            // Nothing here ends the task after dispatch, so an event goes out on every frame the
            // condition holds.
            EffectEvent event = EffectEvent.create(eventId);
            event.source = entity;
            event.target = cam.target;

            world.getSystem(EventSystem.class).dispatchEvent(event);
        }
    }
}
