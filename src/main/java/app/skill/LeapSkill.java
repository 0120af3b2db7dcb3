/*
 * Moves an entity from a start point to a landing point with an accelerating ease. On landing it
 * damages and knocks back every unit of the target group within radius of the landing point. It
 * then stays in place for half a second before destroying itself. phase selects between the flight
 * and the post-landing wait, and elapsed and duration are reused for both.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;
import systems.EventSystem;

/**
 * 跳起打击技能
 * 从起点跳到目标位置，落地时在落点周围一定范围造成伤害
 */
public class LeapSkill extends BaseTask {
    public static final int ID = IdGenerator.nextId();
    // 伤害
    public long damage;
    // 击退
    public float knockback;
    // 起跳点
    public float startX;
    public float startY;
    // 落地点
    public float targetX;
    public float targetY;
    // 伤害范围半径
    public float radius;
    // 飞行时间
    public float duration;
    // 目标组
    public int groupId;

    private float elapsed;
    // 当前阶段: 2=飞向落点, 3=落地后停留
    private int phase;

    public LeapSkill() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        Range pos = Components.positions.get(entity);
        // The start point comes from startX/startY rather than the entity's current position.
        pos.min = startX;
        pos.max = startY;
        elapsed = 0;
        phase = 2; // 开始在飞行阶段
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        float progress = elapsed / duration;

        Range pos = Components.positions.get(entity);

        switch (phase) {
            // 阶段2: 移动到落点
            case 2:
                if (progress < 1.0f) {
                    // pow3In starts slow and speeds up: at half the time, only 0.125 of the
                    // distance is covered.
                    float interpolated = Interpolation.pow3In.apply(progress);
                    pos.min = startX + (targetX - startX) * interpolated;
                    pos.max = this.startY + (targetY - this.startY) * interpolated;
                } else {
                    // 进入落地阶段
                    phase = 3;
                    // phase has just left 2, so this landing block runs on one frame only, and the
                    // sound, damage and 1021 post fire once. duration is then overwritten with the
                    // wait, so it no longer holds the flight time.
                    elapsed = 0;
                    // 落地后停留0.5秒
                    this.duration = 0.5f;

                    pos.min = targetX;
                    pos.max = targetY;
                    // 播放攻击音效
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_sword_attack4.mp3");
                    // 落地时对范围内敌人造成伤害
                    SortableList<Entity> enemies = GameUtils.getTargetListByType(groupId);
                    if (enemies != null) {
                        float radiusSq = radius * radius;
                        EventSystem evs = world.getSystem(EventSystem.class);
                        int numEnemies = enemies.size();
                        for (int i = 0; i < numEnemies; i++) {
                            Entity enemy = enemies.get(i);
                            Range ER = Components.positions.get(enemy);
                            
                            // The test is strict and uses squared distances. With radius 150
                            // (22500), an enemy 120 away (14400) is hit and one exactly 150 away
                            // is not.
                            if (Vector2.dst2(ER.min, ER.max, targetX, targetY) < radiusSq) {
                                // 造成伤害
                                MessageEvent evt = MessageEvent.create(4);
                                // Each hit queues a type-4 event with damage and 2, then applies
                                // knockback at half the height of the enemy's view.
                                evt.set(entity, enemy, damage, 2);
                                evs.queueEvent(evt);

                                // 应用击退效果
                                GameUtils.applyHitEffect(world, enemy, knockback, 0,
                        				GameWorld.bulletPool.get(enemy).height * 0.5f);
                            }
                        }
                    }
					ServiceLocator.get().getInstance(EventBus.class)
					.post(1021, 1f);
                }
                break;
                
            // 阶段3: 停留结束后回收
            case 3:
                // progress now measures the 0.5-second wait.
                if (progress >= 1.0f) {
                    // 回收实体
                    entity.destroy();
                }
                // 停留期间不需要额外移动，已经在目标位置
                break;
        }
    }
}
