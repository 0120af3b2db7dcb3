/*
 * Rains fire for lifetime seconds. Each onUpdate advances two timers, spawns one falling fire when
 * spawnTimer passes spawnInterval, and destroys the task entity once timer exceeds lifetime. Each
 * fire starts above the top of the screen and falls at constant speed. Its StateStack holds a
 * delayed action timed to the moment it reaches its chosen landing height.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.StateStack;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;

/**
 * 遗迹版图技能 - 火.
 * <p>
 * 每 spawnInterval 秒从屏幕上方随机位置生成一个下落的火焰，
 * 降落到 `GameUtils.getLineOffset(3)` 到 `GameUtils.getLineOffset(1) + 100` 之间的随机高度。
 * 持续 lifetime 秒。
 */
public class VestigeFireSkill extends BaseTask {
    public static int typeId55 = IdGenerator.nextId();

    // === 运行时状态 ===
    private float timer;
    private float spawnTimer;

    // === 配置字段 ===
    public float spawnInterval;
    public long speed;
    public float lifetime;

    public VestigeFireSkill() {
        typeId = typeId55;
    }

    // ==================== onStart 部分 ====================

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        timer = 0;
        spawnTimer = 0;
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_launch_fire_world.mp3");
    }

    // ==================== onUpdate 部分 ====================

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        timer += dt;
        spawnTimer += dt;
        if (spawnTimer > spawnInterval) {
            // Keeps leftover time, but spawns at most one fire per frame.
            spawnTimer -= spawnInterval;
            spawnFire(world);
        }
        if (timer > lifetime) {
            entity.destroy();
        }
    }

    // ==================== 内部工具 ====================

    /**
     * 从屏幕上方随机位置生成一个下落的火焰.
     */
    private void spawnFire(World world) {
        float startX = MathHelper.randomInt(100, ScreenSize.width - 100);
        int height = ScreenSize.height;
        // Starts between the screen height and 100 above it, so the fire enters from off the top.
        float startY = MathHelper.randomInt(height, height + 100);
        float endY = MathHelper.randomFloat(GameUtils.getLineOffset(3),
                GameUtils.getLineOffset(1) + 100);
        float moveSpeed = MathHelper.randomInt(1000, 1900);

        Entity fireObj = EntityFactory.createBasicEntity(world, startX, startY, "fx_vestige_park_fire",
                178, 235, 18);

        Vector3Data velocity = world.createComponent(Vector3Data.class);
        // Negative y makes the fire fall at 1000 to 1900 units per second.
        velocity.y = -moveSpeed;
        fireObj.add(velocity);

        StateStack stateStack = world.createComponent(StateStack.class);
        // The delay is the fall time to endY. From startY 1100 to endY 300 at 1600 per second it
        // is 800 / 1600 = 0.5 seconds. The skill's own speed field is passed along.
        stateStack.pushState(PooledObjects.delayedAction(Math.abs((endY - startY) / moveSpeed), 58, this.speed, null));
        fireObj.add(stateStack);

        GameWorld.groups.add(fireObj, "gp_spell");
    }

}
