/*
 * Runs a timed cannon barrage from the owning entity. onStart shows the cannon effect, pauses the
 * entity's hit state and lengthens count. onUpdate waits out a 0.5s delay, then spawns one random
 * bullet each time fireTimer reaches interval. Once the total elapsed time exceeds count, it
 * unpauses the entity and advances.
 */
package app.skill;

import app.bounds.MathHelper;
import app.battle.GameUtils;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import app.core.Components;

/** 炮击：在持续时间内按间隔发射炮弹 */
public class CannonShot extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float count; // 持续时间
    public float interval; // 间隔
    public long damage; // 炮弹伤害

    private float totalTime;
    private float fireTimer;
    private float delay;

    public CannonShot() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        totalTime = 0;
        // totalTime also counts the 0.5s delay, so adding 0.5 keeps the firing window at the
        // configured count. count is changed in place, so each restart of the same instance adds
        // another 0.5.
        count += 0.5f; // 再延长一点时间
        fireTimer = 0;
        delay = 0.5f;

        GameUtils.showReflexEffect(entity, "cannon", false, false, 1);

        var hitState = GameWorld.hitPool.get(entity);
        hitState.paused = true;
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        totalTime += dt;

        if (delay > 0) {
            delay -= dt;
            return;
        }

        fireTimer += dt;
        if (fireTimer >= interval) {
            var pos = Components.positions.get(entity);
            var data = GameWorld.bulletPool.get(entity);
            var x = pos.min - data.width * 0.5f;

            var defenders = GameWorld.defenderGroup;
            var minDY = defenders.size() == 0 ? -30 : -80;
            var maxDY = defenders.size() == 0 ? 30 : 130;
            // With defenders present, the shot lands between 80 below and 130 above the anchor y.
            // With no defenders it lands within 30 either way.
            var y = pos.max + (float) MathHelper.randomInt(minDY, maxDY);

            // Subtracting interval rather than zeroing keeps leftover time. Even so, at most one
            // bullet fires per update when dt exceeds interval.
            fireTimer -= interval;
            EntityFactory.createRandomBullet(world, x, y, damage);
        }
        if (totalTime > count) {
            var hitState = GameWorld.hitPool.get(entity);
            hitState.paused = false;

            advance(world, ctx, entity, dt);
        }
    }
}
