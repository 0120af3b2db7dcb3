/*
 * Interpolates the entity from its start position toward its camera component's target over
 * duration, using interpolation when it is set. Once the time is up, it dispatches an EffectEvent
 * carrying eventId, sourceTime and radius. The target point is read again every update, so a
 * moving target is followed. A locked camera or a dead target destroys the entity; with no target,
 * offsetY and offsetZ give the point.
 */
package app.skill;

import app.battle2.EffectEvent;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Camera2D;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;
import systems.EventSystem;

public class MoveToTargetAction extends BaseTask {
    public static final int typeId69 = IdGenerator.nextId();

    public int eventId;
    public long sourceTime;
    public float duration;
    private float elapsed;
    public float radius;
    public Interpolation interpolation;

    private float startX;
    private float startY;
    /**
     * Cached in onStart, so onUpdate depends on onStart having run.
     */
    private Range position;

    public MoveToTargetAction() {
        typeId = typeId69;
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        elapsed = 0f;
        position = Components.positions.get(entity);
        startX = position.min;
        startY = position.max;
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        elapsed += delta;

        Camera2D cam=Components.cameras.get(entity);
        if(cam.locked){
            entity.destroy();
            return;
        }

        float targetX;
        float targetY;
        Entity target=cam.target;
        if (target != null) {
            if(target.id==-1){
                entity.destroy();
                return;
            }

            Range target_position = Components.positions.get(target);
            targetX = target_position.min;
            targetY = target_position.max;
        } else {
            targetX = cam.offsetY;
            targetY = cam.offsetZ;
        }

        // With duration 0.5 and elapsed 0.25, linear alpha is 0.5, so a start x of 100 and a
        // target x of 300 give 200. A duration of 0 makes alpha infinite, so the event fires on
        // the first update.
        float alpha = elapsed / duration;
        if (alpha < 1.0f) {
            if (interpolation != null) {
                alpha = interpolation.apply(alpha);
            }
            position.min = startX + (targetX - startX) * alpha;
            position.max = startY + (targetY - startY) * alpha;
        } else {
            // The position is not snapped to the target, and nothing here ends the task, so the
            // event is dispatched on every update after duration.
            EffectEvent event = EffectEvent.create(eventId);
            event.source = entity;
            event.target = cam.target;
            event.time = sourceTime;
            event.power = radius;

            world.getSystem(EventSystem.class).dispatchEvent(event);
        }
    }
}
