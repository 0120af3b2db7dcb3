/*
 * Drives a spinning projectile that homes on one target at a time, using the entity's Camera2D
 * follow target as the current target. pickNextTarget draws from defender groups other than the
 * last one hit. onStart aims at the first pick, or destroys the entity if there is none. Each
 * onUpdate moves the projectile straight at the target. On contact it queues a damage event scaled
 * by a growing multiplier, then either retargets for another bounce or destroys the projectile.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.SpriteState;
import app.collect.SortableList;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

/**
 * 齿轮回弹技能.
 * <p>
 * 飞向随机阵营中的一个目标，命中后造成伤害并按 speedGrowth 累加伤害倍率，<br>
 * 然后弹向其他阵营的目标，直到回弹次数用尽或没有目标。
 */
public class GearBounceSkill extends BaseTask {
    public static final int typeId56 = IdGenerator.nextId();

    // === 技能配置 ===
    public long damage;          // 基础伤害
    public int bounceCount;       // 回弹次数
    public float speed;          // 飞行速度
    public float speedGrowth; // 每次回弹伤害倍率增量
    /**
     * The group excluded from the next pick, updated from the hit target on each contact.
     */
    public int lastType;        // 上一次目标类型

    // === 运行时状态 ===
    private float multiplier = 1;

    public GearBounceSkill() {
        typeId = typeId56;
    }

    /**
     * 挑选下一个目标实体: 随机打乱阵营顺序 (排除上次类型)，取第一个非空阵营的目标
     */
    private Entity pickNextTarget(World world, Entity entity) {
        // Group ids 1, 3 and 2, minus lastType, are shuffled so each remaining group is equally
        // likely to be tried first. An empty group falls through to the next, and null means all
        // remaining groups are empty.
        IntArray armyArray = Pools.obtain(IntArray.class);
        armyArray.clear();
        armyArray.addAll(new int[]{1, 3, 2});
        armyArray.removeValue(lastType);
        armyArray.shuffle();
        int size = armyArray.size;
        for (int i = 0; i < size; i++) {
            SortableList<Entity> defenderList = GameUtils.getDefenderList(armyArray.get(i));
            if (defenderList.size() > 0) {
                return GameUtils.getLastTarget(defenderList);
            }
        }
        return null;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        // Restarts damage scaling for each run of the task.
        multiplier = 1;
        Entity startTarget = pickNextTarget(world, entity);
        if (startTarget != null && startTarget.id != -1) {
            Camera2D camera = Components.cameras.get(entity);
            camera.follow(startTarget);
        } else {
            Components.cameras.get(entity).follow(null);
            entity.destroy();
        }
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        Camera2D camera = Components.cameras.get(entity);
        Entity target = camera.target;
        if (target == null || target.id == -1) {
            entity.destroy();
            return;
        }

        // 每帧自转 (旋转持续)
        SpriteState sprite = Components.sprites.get(entity);
        Range entityRange = Components.positions.get(entity);
        Range targetRange = Components.positions.get(camera.target);
        if(targetRange == null){
            entity.destroy();
            return;
        }
        // Spins four full turns per second.
        sprite.rotation += 360 * 4 * dt;

        Vector2 direction = Pools.obtain(Vector2.class);
        // The direction is normalized and then scaled, so the projectile covers speed * dt units
        // per frame in a straight line toward the target's current position.
        direction.set(targetRange.min, targetRange.max).sub(entityRange.min, entityRange.max).nor();
        direction.scl(speed * dt);
        entityRange.min += direction.x;
        entityRange.max += direction.y;
        Pools.free(direction);

        float distSq = Vector2.dst2(entityRange.min, entityRange.max, targetRange.min, targetRange.max);
        // Contact is a squared distance under 600, which is a distance of about 24.5 units.
        if (distSq < 600) {
            bounceCount--;
            // The multiplier grows before the first hit is scored. Damage 100 with speedGrowth 0.5
            // deals 150, then 200, then 250.
            multiplier += speedGrowth;

            // Negative products clamp to 0, and a zero result also ends the chain below.
            long bounceDamage = (long) Math.max(0, damage * multiplier);
            ActorState actorState = GameWorld.hitPool.get(camera.target);
            if (actorState != null) {
                // The hit target's tickCount becomes lastType, so the next pick skips that value.
                lastType = actorState.tickCount;
                if (bounceDamage != 0) {
                    MessageEvent e = MessageEvent.create(4);
                    e.set(entity, camera.target, bounceDamage, 2);
                    world.getSystem(EventSystem.class).queueEvent(e);
                }
                // Bouncing continues while the decremented count is not zero and the hit dealt
                // damage. A starting count of 1 gives a single hit.
                boolean ok = bounceCount != 0 && bounceDamage != 0;
                if (ok) {
                    // 继续飞向下一个目标
                    Entity nextTarget = pickNextTarget(world, entity);
                    if (nextTarget != null) {
                        Camera2D nextCamera = Components.cameras.get(entity);
                        nextCamera.follow(nextTarget);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_gear_bounce.mp3");
                        return;
                    }
                }
                // 回弹结束, 销毁并返回
                entity.destroy();
                return;
            }
        }
    }
}
