/*
 * A task run each frame on its entity. onStart zeroes the clock. onUpdate eases the entity's Range
 * position toward the target and, once the travel time is used up, deals the area damage and
 * destroys the entity in that same update.
 */
package app.game2;

import app.battle.GameUtils;
import app.core.Components;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Flight of the sword-man's moving copy (EntityFactory.createSpellMove, cast by the titans skill
 * toward each picked target): it moves from (x, y) to (angle, speed) in acceleration seconds,
 * then hits the aliens within lifetime of that point for time damage and is removed.
 */
public class DropSpawner extends BaseTask {
    /**
     * Assigned once when the class loads, so every instance shares the same type id.
     */
    public static final int TYPE_ID = IdGenerator.nextId();

    public float x;
    public float y;
    public float angle;
    public float speed;
    public float acceleration;
    public float lifetime;
    public long time;

    private float elapsed;

    public DropSpawner() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        // Resetting here lets a reused task start its flight from the beginning.
        elapsed = 0f;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        float progress = elapsed / acceleration;
        Range position = Components.positions.get(entity);
        if (progress < 1f) {
            // pow2Out moves fast at first and slows near the end. With acceleration 0.5 and
            // elapsed 0.25, progress is 0.5 and t is 0.75, three quarters of the way.
            float t = Interpolation.pow2Out.apply(progress);
            // The Range's min holds the x coordinate and its max holds the y coordinate.
            position.min = x + (angle - x) * t;
            position.max = y + (speed - y) * t;
            return;
        }
        GameUtils.damageTargetsInRadius(world, angle, speed, lifetime, time, GameWorld.alienGroup, 2);
        entity.destroy();
    }
}
