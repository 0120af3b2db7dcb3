/*
 * Performs a two-phase dash. onStart records the start, faces the unit toward targetX, plays the
 * rush effect and sets a move delay. Phase 1 waits 0.3s, then posts an event and plays the dash
 * sound. Phase 2 eases the unit to the target with pow3Out over duration, leaving shadows when
 * hitCount is 3 or more and a particle trail from 4. On arrival it may queue damage and pushes
 * aside defenders overlapping the dash span. It then clears the move delay, switches lane and
 * layer to attackIndex, queues a notify event and advances.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle.SpellEffects2;
import app.battle2.MessageEvent;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.slot.ActorView;
import app.slot.NoopComponent;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import app.core.EventBus;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;

/** 剑士冲刺：短暂准备后冲向目标位置 */
public class SwordmanCharge extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float targetX, targetY;
    public float duration;
    public long damage;
    public int hitCount; // >=3 时生成拖影
    public int attackIndex; // 冲刺结束后写入 tickCount

    private float elapsed;
    private int state; // 1=准备, 2=冲刺
    /**
     * Captured in onStart; both the easing and the push-aside span use them.
     */
    private float startX, startY;

    private float shadowTimer;
    /**
     * Cached view whose visible flag marks a leftward dash. It decides the shadow flip and which
     * side defenders are pushed to.
     */
    private ActorView info;

    public SwordmanCharge() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        var pos = Components.positions.get(entity);
        var info = this.info = GameWorld.bulletPool.get(entity);
        state = 1;
        elapsed = 0f;
        shadowTimer = 0;
        this.startX = pos.min;
        this.startY = pos.max;
        var visible = startX > targetX; // 目标在左边
        info.visible = visible;

        GameUtils.showReflexEffect(entity, "attack_rush", false, false, 1);
        var tween = info.getTrack(1);
        // Track 1 is stretched to cover the 0.3s preparation plus the dash.
        if (tween != null) tween.setAnimationEnd(duration +0.3f);

        var hitState = GameWorld.hitPool.get(entity);
        hitState.setMoveDelay(20f);
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        elapsed += dt;
        switch (state) {
            case 1: // 准备
                // elapsed is reset so that phase 2 measures dash progress from zero.
                if (elapsed > 0.3f) {
                    elapsed = 0;
                    state = 2;
                    var eventBus = ServiceLocator.get().getInstance(EventBus.class);
                    eventBus.post(1021, 0.5f);

                    var soundService = ServiceLocator.get().getInstance(SoundManager.class);
                    soundService.playSound("sfx_swordman_spurt.mp3");
                }
                break;
            case 2: // 冲刺
                float p = elapsed / duration;
                var pos = Components.positions.get(entity);

                if (hitCount >= 3) {
                    shadowTimer += dt;
                    // Subtracting keeps the remainder, so shadows appear about every 0.03s, at
                    // most one per update.
                    if (shadowTimer > 0.03f) { // 飞行拖影
                        shadowTimer -= 0.03f;

                        var shadow = EntityFactory.createTweenSprite(world, pos.min, pos.max, "sprite_swordman_shadow_blue", 160, 137, 34, 0.1f, 0.1f, Interpolation.pow3Out);
                        shadow.add(world.createComponent(NoopComponent.class));
                        Components.sprites.get(shadow).flipX = info.visible;
                        Components.sprites.get(shadow).tintA = 0.7f;
                        GameWorld.groups.add(shadow, "gp_spell");

                        if (hitCount >= 4) {
                            // 拖尾粒子特效
                            EntityFactory.addLabel(world, pos.min, pos.max, "particles/papaw/tail1.p", "particles/papaw/", true);
                        }
                    }
                }

                if (p < 1f) {
                    // Example: linear progress 0.5 becomes 0.875 under pow3Out, so most of the
                    // distance is covered early.
                    p = Interpolation.pow3Out.apply(p);
                    pos.min = startX + (targetX - startX) * p;
                    pos.max = startY + (targetY - startY) * p;
                } else {
                    // Snapping to the exact target discards any overshoot from the final dt
                    // pushing p past 1.
                    pos.min = targetX;
                    pos.max = targetY;

                    // Damage goes out only when positive and when SpellEffects2.isInRange accepts
                    // the entity; the victim is the hit state's animator.
                    if (damage > 0 && SpellEffects2.isInRange(entity)) {
                        var msg = MessageEvent.create(4);
                        msg.set(entity, GameWorld.hitPool.get(entity).animator, damage, 4);
                        world.getSystem(EventSystem.class).queueEvent(msg);
                    }

                    // 推开冲刺路径上的防守单位
                    var hitState = GameWorld.hitPool.get(entity);
                    var toHurt = GameUtils.getDefenderList(hitState.tickCount);
                    var minX = Math.min(startX, targetX);
                    var maxX = Math.max(startX, targetX);
                    int size = toHurt.size();
                    for (int i = 0; i < size; i++) {
                        var next = toHurt.get(i);
                        pos = Components.positions.get(next);
                        var enemyInfo = GameWorld.bulletPool.get(next);

                        // Each side of the unit extends width/2 from the anchor.
                        var enemyMinX = pos.min - enemyInfo.width / 2; // sub anchor around half width
                        var enemyMaxX = pos.min + enemyInfo.width / 2;
                        // Only the two edges are tested. Example: a dash from 600 to 300 spans
                        // 300..600, so an enemy at 450 with width 60 (420..480) is moved. An enemy
                        // whose edges both lie outside the span is left alone.
                        if ((enemyMinX >= minX && enemyMinX <= maxX) ||
                            (enemyMaxX >= minX && enemyMaxX <= maxX)) {
                            // On a leftward dash the enemy goes left of the target by both half
                            // widths plus 20; otherwise it goes right plus 50. Example: targetX
                            // 300 with widths 80 and 60 gives 300-40-30-20=210.
                            pos.min = info.visible ? targetX - info.width / 2 - enemyInfo.width / 2 - 20 :
                                targetX + info.width / 2 + enemyInfo.width / 2 + 50;
                            // Pushed positions are never placed below x=180.
                            pos.min = Math.max(pos.min, 180);
                        }
                    }

                    hitState.setMoveDelay(0);
                    // The push above looked up defenders with the old tickCount; the lane switches
                    // to attackIndex only after that.
                    hitState.tickCount = attackIndex;
                    info.layer = GameUtils.getFightlineSide(attackIndex);

                    var notifyEvent = MessageEvent.create(61);
                    world.getSystem(EventSystem.class).queueEvent(notifyEvent);

                    // Called only after all arrival effects and events have been queued.
                    advance(world, ctx, entity, dt);
                }
                break;
        }
    }
}
