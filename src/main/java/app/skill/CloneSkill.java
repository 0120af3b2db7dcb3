/*
 * Runs a semi-transparent clone that appears after a short hidden phase, walks along x toward the
 * nearest defender of targetType, and strikes when the gap is small enough. onStart caches the
 * entity's position Range and ActorView and hides the model. Each onUpdate re-picks the nearest
 * target, moves through moveTowardTarget, checks the attack timer and isTargetInRange, and queues
 * a damage event. It then fades and destroys the entity once lifetime passes. Moving writes
 * straight into the cached Range, so it moves the entity itself.
 */
package app.skill;

import com.esotericsoftware.spine.AnimationState;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

/**
 * 分身技能任务.
 * <p>
 * 生成后经过 0.4s 隐身阶段后显现，向最近目标移动，每隔 attackInterval 秒攻击范围内的目标，
 * 存活 lifetime 秒，最后 3s 闪烁。
 */
public class CloneSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // === 技能属性 ===
    public float speed;          // 基础移动速度
    public long damage;          // 攻击伤害
    public float lifetime;       // 存活时间 (秒)
    public float attackInterval; // 攻击间隔 (秒)
    public int targetType;       // 目标类型

    // === 运行时状态 ===
    private float maxX = GameData.panelWidthC;     // 最大X
    private ActorView animation;
    private Range position;                        // 分身位置引用
    /**
     * Counts from the first frame, including the hidden phase. If attackInterval is under 0.4
     * seconds, the first attack can come on the very frame the clone is revealed.
     */
    private float attackTimer;                     // 攻击计时器
    private float elapsed;                         // 该任务已运行时间 (秒)
    private Entity target;                         // 当前攻击目标
    private boolean finished;                      // 是否已结束
    /**
     * Names drawn at random for the one-shot attack clip on track 1.
     */
    private Array<String> attackNames = new Array<String>() {{
        add("attack1");
        add("attack2");
        add("attack_cri");
    }};

    public CloneSkill() {
        typeId = TYPE_ID;
    }

    /**
     * 检查当前攻击目标是否在攻击范围内
     */
    private boolean isTargetInRange() {
        if (target == null || target.id == -1) return false;
        Range targetPos = Components.positions.get(target);
        ActorView bulletAnim = GameWorld.bulletPool.get(target);
        // Edge-to-edge gap along x: centre distance minus half of each body width. Example:
        // centres 200 apart, widths 100 and 80 give 200 - 50 - 40 = 110, not in range.
        float dist = Math.abs(position.min - targetPos.min) - animation.width / 2 - bulletAnim.width / 2;
        return dist < 60;
    }

    // ========== 内部方法 ==========

    /**
     * 查找最近的有效目标
     */
    private void findNearestTarget(Entity entity) {
        SortableList<Entity> defenderList = GameUtils.getDefenderList(targetType);
        Range targetRange = Components.positions.get(entity);

        // With an empty defender list the loop never runs and target ends null, which
        // moveTowardTarget handles as having no target.
        float minDis = 999999;
        Entity minEntity = null;

        int size = defenderList.size();
        for (int i = 0; i < size; i++) {
            Entity enemy = defenderList.get(i);
            Range enemyPos = Components.positions.get(enemy);
            ActorView bulletAnim = GameWorld.bulletPool.get(enemy);

            // The fixed 49 is the same for every defender, so the ranking depends on centre gap
            // minus half the defender's width. A defender 100 away with width 40 scores 31 and
            // beats one 90 away with width 0, which scores 41.
            float dist = Math.abs(enemyPos.min - targetRange.min) - 49 - bulletAnim.width / 2;
            if (dist < minDis) {
                minDis = dist;
                minEntity = enemy;
            }
        }

        // Replaced every frame, so the clone switches to whichever defender scores lowest now.
        target = minEntity;
    }

    /**
     * 向目标移动或到达后停止
     */
    private void moveTowardTarget(World world, Entity entity) {
        float dt = world.delta;
        float oldX = position.min;

        if (target != null && target.id != -1) {
            Range targetPos = Components.positions.get(target);
            ActorView bulletAnim = GameWorld.bulletPool.get(target);

            // The visible flag carries the facing: it is true when the target lies to the left.
            boolean turnLeft = targetPos.min < position.min;
            animation.visible = turnLeft; //反转方向
            float dis = Math.abs(position.min - targetPos.min);
            float down = bulletAnim.width / 2;

            if (turnLeft) {
                // Walks only while the centre distance is at least the sum of both half widths,
                // that is, until the bodies touch. Half widths 40 and 50 stop it at a centre gap
                // under 90. A negative speed counts as zero.
                if (dis >= down + animation.width / 2) {
                    position.min = Math.min(maxX, position.min - Math.max(0, speed) * dt);
                }
            } else {
                if (dis >= down + animation.width / 2) {
                    position.min = Math.min(maxX, position.min + Math.max(0, speed) * dt);
                }
            }
        } else {
            // Without a target the clone drifts right at full speed up to maxX, facing right.
            position.min = Math.min(maxX, position.min + Math.max(0, speed) * dt);
            animation.visible = false;
        }

        // 播放移动动画 (基础层)
        String nextAction = (oldX != position.min) ? "move" : "idle";
        AnimationState.TrackEntry track = animation.getTrack(0);
        // Skips the replay when track 0 already shows the wanted clip, so the looping animation is
        // not restarted every frame.
        if (track != null && track.toString().equals(nextAction)) return;
        animation.playAnimation(0, nextAction, true);
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        finished = false;
        elapsed = 0;
        attackTimer = 0;
        position = Components.positions.get(entity);
        animation = GameWorld.bulletPool.get(entity);
        // Alpha 0 keeps the model hidden until onUpdate reveals it after 0.4 seconds.
        animation.model.getColor().a = 0;
        // 生成分身特效
        EntityFactory.createEffect(world, position.min + 10, position.max, "fx_clone");
        // 播放分身生成音效
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_clone_hero.mp3");
        // 刷新剑技能图标层
        GameUtils.refreshSwordIcons(animation.model);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        attackTimer += dt;

        float timer = elapsed;

        // 0.4秒隐身时间
        if (timer < 0.4f) return;

        // 显示分身
        animation.model.getColor().a = 0.6f;

        // 已结束：保持 idle 动画，不再移动和攻击
        if (finished) {
            AnimationState.TrackEntry track = animation.getTrack(0);
            if (track == null || !track.toString().equals("idle")) {
                animation.playAnimation(0, "idle", true);
            }
            return;
        }

        // 查找目标并移动
        findNearestTarget(entity);
        moveTowardTarget(world, entity);

        // 攻击目标
        if (attackTimer > attackInterval && isTargetInRange()) {
            // Reset to zero rather than reduced by the interval, so leftover time is dropped and
            // strikes come at most once per frame.
            attackTimer = 0;
            animation.playAnimation(1, attackNames.get(MathHelper.randomInt(attackNames.size - 1)), false);
            // Track 1 plays over the move or idle loop on track 0. Scaling by 3 runs the strike
            // clip three times faster.
            animation.getTrack(1).setTimeScale(3); //加速攻击动画

            BattleStats stats = ServiceLocator.get().getInstance(BattleStats.class);

            // 节奏模式下有概率掉落物品
            BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
            // The item drop and coin sound happen only in rhythm mode, as a chance equal to
            // shieldRatio. A ratio of 0 or less skips the roll.
            if (battleHero.rhythmMode) {
                float shieldChance = stats.shieldRatio;
                if (shieldChance > 0 && MathHelper.chance(shieldChance)) {
                    SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    EntityFactory.createDrop(world, position.min, position.max, saveProfile.items.get(1011), true);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_beat_coin.mp3");
                }
            }

            // A positive armorRatio gives a chance to spawn heal effects worth half the damage in
            // integer division, so damage 7 heals 3.
            float floatChance = stats.armorRatio;
            if (floatChance > 0) {
                if (MathHelper.chance(floatChance)) {
                    // 有概率回血
                    GameUtils.spawnHealEffects(world, position.min, position.max, damage / 2);
                }
            }

            MessageEvent e = MessageEvent.create(4);
            // Damage is scaled by a MathHelper.randomInt(8, 12) roll over 10 in long arithmetic,
            // so damage 100 with a roll of 9 sends 90. EventSystem handles the queued event later.
            e.set(entity, target, damage * MathHelper.randomInt(8, 12) / 10, 5);
            world.getSystem(EventSystem.class).queueEvent(e);
        }

        // 快结束时分身闪烁（最后 3s fade）
        float timeLeft = lifetime - timer;
        if (timeLeft < 3) {
            // |sin(2π·timeLeft)| repeats every half second, so alpha swings between 0.6 and 0
            // twice a second. At 2.0 seconds left alpha is 0.6, and at 2.25 it is 0. This
            // overrides the 0.6 set earlier in the same frame.
            float interval = (float) Math.abs(MathUtils.sin(timeLeft * MathUtils.PI2));
            animation.model.getColor().a = 0.6f * Math.max(0, 1 - interval);
        }
        // 时间到，销毁
        if (elapsed > lifetime) {
            // Checked after the attack block, so a strike made in the last frame is still queued.
            entity.destroy();
        }
    }
}
