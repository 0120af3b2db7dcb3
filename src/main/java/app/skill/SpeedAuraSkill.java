/*
 * Raises buffRange for each entity in GameWorld.defenderGroup every frame by speedBonus times
 * frame time, so the gain is per second.
 */
package app.skill;

import app.collect.SortableList;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * 加速光环.
 * <p>
 * 每帧为 defenderGroup 中所有单位的 buffRange 增加 speedBonus * dt。
 */
public class SpeedAuraSkill extends BaseTask {
    public static final int typeId57 = IdGenerator.nextId();

    // === 配置 ===
    public float speedBonus;   // 每秒增量

    public SpeedAuraSkill() {
        typeId = typeId57;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        SortableList<Entity> list = GameWorld.defenderGroup;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Entity enemy = list.get(i);
            ActorState state = GameWorld.hitPool.get(enemy);
            // For example, speedBonus 10 at dt 0.016 adds 0.16 this frame.
            state.buffRange += speedBonus * dt;
        }
    }
}
