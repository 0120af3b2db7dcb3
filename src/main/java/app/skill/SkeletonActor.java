/*
 * A BaseTask that moves an entity's Range position from (x, y) toward (speed, angle) on an
 * accelerating pow2In curve over scale seconds. When the move ends, one update plays the landing
 * effect and sound, deals area damage, and destroys the entity. onStart must run before onUpdate:
 * it puts the entity at the start point and zeroes the elapsed time that drives progress.
 */
package app.skill;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.core.Components;
import app.core.ServiceLocator;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Falling attack (a rock thrown by a monster skill, PooledObjects.createFallAttack): the entity
 * falls from (x, y) onto (speed, angle) in scale seconds; on landing it plays the effect named
 * animation and the sound named skin, hits the targets within alpha of the landing point for
 * lifetime damage, and is removed.
 */
public class SkeletonActor extends BaseTask {
    /**
     * Drawn once when the class loads; the constructor copies it into typeId, so every instance
     * shares one id.
     */
    public static final int TYPE_ID = IdGenerator.nextId();

    public float x;
    public float y;
    public float speed;
    public float angle;
    public long lifetime;
    public float alpha;
    public float scale;
    public String animation;
    public String skin;
    public SortableList<Entity> targets;

    private float elapsed;

    public SkeletonActor() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        // The position Range keeps the x coordinate in min and the y coordinate in max, here and
        // in onUpdate.
        Range position = Components.positions.get(entity);
        position.min = x;
        position.max = y;
        elapsed = 0f;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // With scale 0.5 and 0.25 s elapsed, progress is 0.5 and pow2In squares it to 0.25, so the
        // entity has covered a quarter of the way. A scale of 0 gives Infinity or NaN, and neither
        // is below 1, so the landing happens on the first update.
        float progress = elapsed / scale;
        Range position = Components.positions.get(entity);
        if (progress < 1f) {
            float t = Interpolation.pow2In.apply(progress);
            position.min = x + (speed - x) * t;
            position.max = y + (angle - y) * t;
            return;
        }
        // The landing is centred on (speed, angle) itself, not on the last interpolated position,
        // which never reaches t = 1.
        if (animation != null) {
            EntityFactory.createEffect(world, speed, angle, animation);
        }
        if (skin != null) {
            ServiceLocator.get().getInstance(SoundManager.class).playSound(skin);
        }
        if (targets != null) {
            GameUtils.damageTargetsInRadius(world, speed, angle, alpha, lifetime, targets, 1);
        }
        // destroy() only queues the removal; the world drops the entity on its next pass.
        entity.destroy();
    }
}
