/*
 * Plays a smoke puff over an entity and, after 0.4 seconds, turns that entity into the pet
 * described by skillData. The conversion swaps the skeleton atlas, resets health to duration, and
 * rewrites the ActorState combat fields and buffs, then calls advance. onStart creates the smoke
 * entity, which is kept on the entity's position each frame while it exists and destroyed on
 * reset.
 */
package app.skill;

import util.EntityAnimationState;
import app.battle.GameUtils;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.geom.Health;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;

/**
 * 烟雾效果任务.
 * <p>
 * 播放跟随实体的烟雾特效 fx_smoke1，0.4 秒后将实体转化为 skillData 指定的宠物
 * （更换骨骼、生命值与逻辑状态）。
 */
public class SmokeEffect extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // === 技能属性 ===
    public PetTable3.PetRecord skillData;     // 被召唤的宠物技能信息
    public long duration;         // 转化后的生命值
    public long startTime;        // 伤害随机数种子

    // === 运行时状态 ===
    private float timer;
    /**
     * Owned smoke entity. releaseEffect destroys it and clears the field.
     */
    private Entity effect;

    public SmokeEffect() {
        typeId = TYPE_ID;
    }

    /**
     * 清理特效实体
     */
    private void releaseEffect() {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    // ========== BaseTask 生命周期 ==========

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        Range position = Components.positions.get(entity);
        timer = 0;
        effect = EntityFactory.createBasicEntity(world, position.min, position.max, "fx_smoke1", 180, 255, 34);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        timer += dt;
        // 更新特效位置
        if (effect != null && effect.id != -1) {
            Range effPos = Components.positions.get(effect);
            Range position = Components.positions.get(entity);
            effPos.min = position.min;
            effPos.max = position.max;
        }
        // The conversion runs on the first frame at or past 0.4 seconds and finishes by calling
        // advance.
        if (timer >= 0.4f) {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            AvatarTable.AvatarInfo skeleton = profile.resources.get(skillData.rewardDrop);
            ActorState state = GameWorld.hitPool.get(entity);
            PetTable3.PetInfo petInfo = profile.pets.getPet(skillData.petId);

            //更新actorview的骨骼动画
            ActorView view = GameWorld.bulletPool.get(entity);
            // The old model is dropped and the animation cache cleared before attachSkeleton is
            // called further down with the new atlasName already set.
            view.model = null;
            view.atlasName = skeleton.skeleton;
            view.clearCache(); //重置动画缓存
            view.effects = new EntityAnimationState();

            Health health = Components.healths.get(entity);
            // Current and max HP both become duration, so the pet starts at full health.
            // syncHealthBar pushes this to the bar afterwards.
            health.currentHp = duration;
            health.maxHp = duration;

            //更新逻辑状态
            state.damageRoller.set(startTime);
            state.speed = skillData.energyCoef;
            state.animFrame = skillData.starLevel;
            state.maxHitCount = 0;
            state.hitCount = 0;
            state.hitStun = 0;
            state.setMoveDelay(0);
            // The pet's attack sounds replace the previous animation list entirely.
            state.animations.clear();
            state.animations.addAll(petInfo.attackSounds);
            state.buffs.clear();

            ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);
            GameUtils.syncHealthBar(entity);

            // Pet id 5 gets only buff 25. Every other pet gets buff 1, actionId 2, and a limit of
            // 180 on the CollisionPushAction found for the entity.
            CollisionPushAction collision = (CollisionPushAction) GameUtils.getTargetBar(entity, CollisionPushAction.typeId78);
            if (petInfo.id == 5) {
                state.buffs.add(25, 1);
            } else {
                state.buffs.add(1, 1);
                state.actionId = 2;
                collision.limit = 180;
            }
            advance(world, context, entity, dt);
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }
}
