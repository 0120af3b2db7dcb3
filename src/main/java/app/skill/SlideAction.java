/*
 * Slides the entity horizontally from its starting x to targetX over duration seconds with a
 * pow2Out ease, playing the fly animation at triple speed, then snaps to targetX, switches to idle
 * and advances the task.
 */
package app.skill;

import com.badlogic.gdx.math.Interpolation;
import app.geom.Range;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;

public class SlideAction extends BaseTask {
    public static final int typeId61 = IdGenerator.nextId();

    public float targetX;
    public float duration;

    private float elapsed;
    private float startX;

    public SlideAction() {
        typeId = typeId61;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed = 0f;
        GameWorld.bulletPool.get(entity).playAnimationScaled(0, "fly", true, 3f);
        startX = Components.positions.get(entity).min;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        float progress = elapsed / duration;
        Range pos = Components.positions.get(entity);
        // A zero duration gives a non-finite progress, which takes the else branch on the first
        // update.
        if (progress < 1f) {
            // pow2Out front-loads the motion: progress 0.5 gives 0.75, so sliding from x 100
            // toward 500 the entity is already at 400.
            float curved = Interpolation.pow2Out.apply(progress);
            pos.min = startX + (targetX - startX) * curved;
        } else {
            pos.min = targetX;
            GameWorld.bulletPool.get(entity).playAnimation(0, "idle", true);
            advance(world, context, entity, deltaTime);
        }
    }
}
