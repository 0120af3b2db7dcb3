/*
 * Runs a three-phase flying attack, keeping the actor paused on every update. Phase 1 eases its y
 * from the start height to groundY over 2 seconds and every 0.3 seconds pushes and damages all
 * defenders. Phase 2 waits 0.5 seconds, then moves it to a point beyond the screen width. Phase 3
 * eases it to the screen's centre x at the start height over 1 second, then hits every defender
 * with full damage, spawns a flash, unpauses the actor and advances. The start point recorded in
 * onStart is needed by both later phases.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.geom.Range;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;
import systems.EventSystem;

public class GemDive extends BaseTask {
    public final static int typeId32 = IdGenerator.nextId();

    /**
     * Derived from ScreenSize when the class loads, so all four points lie 200 to 250 units beyond
     * the screen edges, except centerX.
     */
    final static float groundY = ScreenSize.height + 250;
    final static float diveStartX = ScreenSize.width + 250;
    final static float diveStartY = ScreenSize.height + 200;
    final static float centerX = ScreenSize.width / 2;

    public long damage;

    private float startX;
    private float startY;
    private float elapsed;  // 持续时间
    /**
     * Phase 1 pulse clock; subtracting 0.3 keeps the remainder so pulses don't drift: with delta
     * 0.25 it reads 0.25, then 0.5 fires and leaves 0.2, then 0.45 fires and leaves 0.15.
     */
    private float pauseTimer;
    // 三阶段：
    // 1 飞行阶段, 2秒内移动到 groundY, 每0.3秒伤害一次敌人
    // 2 等待阶段, 0.5秒
    // 3 俯冲阶段, 1秒内俯冲到屏幕中间, 击退并伤害所有敌人
    private int phase;

    public GemDive () {
        typeId = typeId32;
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        // 记录起始点
        Range position = Components.positions.get(e);

        elapsed = 0;
        pauseTimer = 0;
        phase = 1;

        GameUtils.playEffect(e, "fly", 0, true);

        startX = position.min;
        startY = position.max;
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        elapsed += delta;

        ActorState state = GameWorld.hitPool.get(e);
        state.paused = true;

        switch (phase) {
            case 1:
                // 飞行阶段
                pauseTimer += delta;
                // Over 2 seconds; at elapsed 1 the progress is 0.5 and pow2In gives 0.25, a
                // quarter of the way to groundY.
                float progress = elapsed / 2.0f;

                Range position = Components.positions.get(e);
                if (pauseTimer > 0.3f) {
                    pauseTimer -= 0.3f;
                    // 爆炸特效
                    Entity blast = EntityFactory.createFlashSprite(
                            world,
                            position.min, startY - 100,
                            "sprite_gem_levelup", 143, 46, 5.0f, 0.5f, null);
                    GameWorld.groups.add(blast, "gp_spell");
                    // 对所有敌人施加小幅击退并造成伤害
                    SortableList<Entity> list = GameWorld.defenderGroup;
                    EventSystem eventSystem = world.getSystem(EventSystem.class);
                    for (int idx = 0, n = list.size(); idx < n; idx++) {
                        Entity target = list.get(idx);
                        // Every defender gets the negative knockback, wherever it stands.
                        GameUtils.applyKnockback(world, target, -50, 0.3f);
                        // damage
                        MessageEvent msg = MessageEvent.create(4);
                        // Each pulse deals a third of damage with integer division, e.g. 100
                        // becomes 33.
                        msg.set(e, target, damage / 3, 1);
                        eventSystem.queueEvent(msg);
                    }

                }

                if (progress < 1) {
                    float tweenY = Interpolation.pow2In.apply(progress);
                    position.max = startY + tweenY * (groundY - startY);
                } else {
                    // Snaps to exactly groundY and clears elapsed so phase 2 times its own 0.5
                    // seconds.
                    position.max = groundY;
                    phase = 2;
                    elapsed = 0;
                }
                break;
            case 2:
                // 等待阶段， 持续时间0.5秒
                if (elapsed > 0.5f) {
                    phase = 3;
                    Range position1 = Components.positions.get(e);
                    // Jumps straight to the dive start with no movement in between.
                    position1.min = diveStartX;
                    position1.max = diveStartY;

                    elapsed = 0;
                    GameUtils.playEffect(e, "dive", 0, true);
                }
                break;
            case 3:
                // 下降阶段
                progress = elapsed / 1.0f;

                Range position2 = Components.positions.get(e);

                if (progress < 1) {
                    float x = Interpolation.pow2In.apply(progress);
                    // x eases from beyond the screen edge to centerX while y returns to startY, so
                    // the dive ends at the original height at mid-screen.
                    position2.min = diveStartX + x * (centerX - diveStartX);
                    position2.max = diveStartY + x * (startY - diveStartY);
                } else {
                    // 击中敌人
                    position2.min = centerX;
                    position2.max = startY;

                    SortableList<Entity> list = GameWorld.defenderGroup;
                    EventSystem eventSystem = world.getSystem(EventSystem.class);

                    for (int idx = 0, n = list.size(); idx < n; idx++) {
                        Entity target = list.get(idx);
                        Range targetPosition = Components.positions.get(target);
                        // 受伤效果
                        GameUtils.applyHitEffect(world, target, 2.5f, 0, GameWorld.bulletPool.get(target).height / 2.0f);
                        // 击退
                        GameUtils.applyKnockback(world, target, GameData.panelHeight - targetPosition.min, 0.2f);
                        // damage
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(e, target, damage, 1);
                        eventSystem.queueEvent(msg);
                    }

                    // 爆炸特效
                    Entity blast = EntityFactory.createFlashSprite(
                            world,
                            position2.min, 50,
                            "sprite_gem_levelup", 143, 46, 8.0f, 0.7f, null);
                    GameWorld.groups.add(blast, "gp_spell");

                    GameUtils.playEffect(e, "move", 0, true);

                    ServiceLocator.get().getInstance(EventBus.class).post(1021, null);

                    // 恢复
                    state.paused = false;

                    // phase is not reset here; onStart sets it back to 1 on the next run.
                    advance(world, context, e, delta);
                }
                break;
        }
    }

}
