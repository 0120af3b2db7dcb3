/*
 * Fades the unit linearly with alpha = 1 - elapsed / duration. The alpha is applied to the
 * ActorView scale and to the sprite tint alpha, either of which may be missing. The entity is
 * destroyed once elapsed reaches duration.
 */
package app.skill;

import app.core.Components;
import app.game2.GameWorld;
import app.geom.SpriteState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.TaskType;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * A unit's death: as the top task it stops the unit's other tasks, fades the unit out over the
 * duration and then removes it.
 */
public class DyingTask extends BaseTask {
    public float duration;

    private float elapsed;

    public DyingTask() {
        this.typeId = TaskType.DYING;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // This check comes before the alpha is computed, so a duration of 0 destroys the unit on
        // the first update without dividing by zero.
        if (elapsed >= duration) {
            entity.destroy();
            return;
        }
        // For example, duration 2 at elapsed 0.5 gives alpha 0.75.
        float alpha = 1f - elapsed / duration;
        ActorView view = GameWorld.bulletPool.get(entity);
        if (view != null) {
            view.scale = alpha;
        }
        SpriteState sprite = Components.sprites.get(entity);
        if (sprite != null) {
            sprite.tintA = alpha;
        }
    }
}
