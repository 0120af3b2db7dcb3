/*
 * Drives a task that slides its entity from a start point to a target point over half a second,
 * fires a series of arrows from that point, and then destroys itself. onStart resets the counters
 * and turns the sprite toward the target. onUpdate steps a two-state machine: state 1 does the
 * eased move, and state 2 fires one arrow every 0.3 seconds through fireArrow. Each arrow is a new
 * entity moving at 1000 units per second toward a chosen target, with a delayed action timed to
 * its flight.
 */
package app.game2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import app.bounds.MathHelper;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Range;
import app.geom.StateStack;
import app.geom.Vector3Data;
import systems.Context2;
import app.skill.PooledObjects;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.battle.GameUtils;

public class ArrowAttack extends BaseTask {
    public static final int typeId26 = IdGenerator.nextId();
    /**
     * 起始X坐标
     */
    public float startX;
    /**
     * 起始Y坐标
     */
    public float startY;
    /**
     * 目标X坐标
     */
    public float targetX;
    /**
     * 目标Y坐标
     */
    public float targetY;
    /**
     * 飞射箭总数
     */
    public int shotCount;
    /**
     * 1 while moving, 2 while firing; any other value makes onUpdate do nothing.
     */
    private int state;
    private float elapsed;
    private float shotTimer;
    public long seed;
    private int firedCount;

    public ArrowAttack() {
        this.typeId = typeId26;
    }

    private void fireArrow(World world, float x, float y) {
        Entity target = null;
        // Uses GameUtils.getLastTarget when the defender group is non-empty and the random flag is
        // true; otherwise it falls back to DefaultTarget.target.
        if (GameWorld.defenderGroup.size() > 0 && MathHelper.randomBoolean()) {
            target = GameUtils.getLastTarget(GameWorld.defenderGroup);
        } else {
            target = DefaultTarget.target;
        }
        // A null target, or one whose id is -1, spawns no arrow, but the caller has already
        // counted the shot.
        if (target != null && target.id != -1) {
            Range range = Components.positions.get(target);
            Entity arrow = EntityFactory.createBasicEntity(world, x, y, "arrow_fire", 126, 45, 34);
            // The position component keeps x in min and y in max, so this is the direction from
            // the firing point to the target.
            float angle = new Vector2(range.min, range.max).sub(x, y).nor().angle();
            Vector3Data linear = world.createComponent(Vector3Data.class);
            linear.x = MathUtils.cosDeg(angle) * 1000.0F;
            linear.y = MathUtils.sinDeg(angle) * 1000.0F;
            arrow.add(linear);
            Components.sprites.get(arrow).rotation = angle + 180.0F;
            // Flight time in seconds at speed 1000. For example, a target 500 units away gives 0.5
            // s, so the delayed action (code 41, with seed) runs when the arrow reaches that
            // distance.
            float delay = Vector2.dst(x, y, range.min, range.max) / 1000.0F;
            StateStack stack = world.createComponent(StateStack.class);
            stack.pushState(PooledObjects.delayedAction(delay, 41, seed, null));
            arrow.add(stack);
            GameWorld.groups.add(arrow, "gp_bullet");
        }
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float delta) {
        elapsed = 0.0F;
        state = 1;
        firedCount = 0;
        Vector2 dir = new Vector2(targetX, targetY);
        dir.sub(startX, startY);
        float angle = dir.nor().angle();
        Components.sprites.get(entity).rotation = angle;
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float delta) {
        this.elapsed += delta;
        switch (state) {
            case 1:
                float phase = this.elapsed / 0.5F;
                // pow2Out eases out. At elapsed 0.25 s the phase is 0.5 and progress is
                // 1-(1-0.5)^2 = 0.75, so three quarters of the path is already covered.
                float progress = Interpolation.pow2Out.apply(phase);
                Range range = Components.positions.get(entity);
                if (phase < 1.0F) {
                    range.min = startX + (targetX - startX) * progress;
                    range.max = startY + (targetY - startY) * progress;
                } else {
                    // Snaps exactly onto the target, because phase can pass 1 on the last frame.
                    range.min = targetX;
                    range.max = targetY;
                    state = 2;
                    shotTimer = 0.0F;
                    firedCount = 0;
                }
                return;
            case 2:
                shotTimer += delta;
                if (shotTimer > 0.3f) {
                    firedCount++;
                    // Subtracting keeps the leftover time, so the 0.3 s rhythm does not drift; at
                    // most one shot happens per update, even for a large delta.
                    shotTimer = shotTimer - 0.3f;
                    // With shotCount 3, shots come at about 0.3, 0.6 and 0.9 s, and the tick at
                    // 1.2 s destroys the entity.
                    if (firedCount <= shotCount) {
                        fireArrow(world, targetX, targetY);
                    } else {
                        entity.destroy();
                    }
                }
                return;
            default:
        }
    }
}
