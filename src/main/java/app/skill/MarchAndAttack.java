/*
 * Moves the entity left each update until its anchor reaches x=300. Speed is animFrame plus
 * buffSpeed, floored at zero, and is zero while paused. Any next lane target is clamped so it
 * stays left of this unit. When the unit did not move, track 0 is switched to a looping idle if it
 * is not already idle. Once parked at 300 it counts up to attackInterval. If a lane target exists,
 * it then plays the crit or a random attack animation and calls nextSkillId.
 */
package app.skill;

import app.bounds.MathHelper;
import app.battle.GameUtils;
import app.game2.GameWorld;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import app.core.Components;

/** 向左行进至 x=300 后按间隔攻击 */
public class MarchAndAttack extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float attackInterval;
    public float attackTimer;

    public MarchAndAttack() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        attackTimer = 0;
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        var hitState = GameWorld.hitPool.get(entity);
        var pos = Components.positions.get(entity);
        var info = GameWorld.bulletPool.get(entity);

        var rawSpeed = Math.max(0 ,hitState.animFrame + hitState.buffSpeed);
        var speed = hitState.paused ? 0 : rawSpeed;
        var fromX = pos.min;
        // Example: from x=310 with speed 200 and dt 0.1, the step gives 290, which is clamped to
        // 300.
        var toX = Math.max(300, fromX - speed * dt); // 停止点
        pos.min = toX;

        var playIdle = false;
        var enemyAnchorX = toX - info.width / 2 - 30;
        var nextTarget = GameUtils.findNextTargetOnLane(entity, hitState.tickCount);
        if (nextTarget != null) {
            var targetPos = Components.positions.get(nextTarget);
            // Holds the next lane target at least width/2 + 30 left of this unit so the two do not
            // overlap.
            targetPos.min = Math.min(targetPos.min, enemyAnchorX);
        }
        // The positions are equal when the unit was already parked at 300 or had zero speed this
        // frame.
        if (fromX == toX) {
            var track = info.getTrack(0);
            if (track != null) {
                playIdle = "idle".equals(track.getAnimation().getName());
            }
            if (!playIdle) {
                info.playAnimation(0, "idle", true);
            }
        }

        // The exact comparison holds because the clamp writes the literal 300.
        if (pos.min == 300) { // 停止行动
            attackTimer += dt;
            if (attackTimer >= attackInterval) {
                attackTimer = 0;
                hitState.animator = GameUtils.findNextTargetOnLane(entity, hitState.tickCount);
                if (hitState.animator != null) {
                    // The sum of attack power and powerDebuff goes to MathHelper.chance to decide
                    // whether critAnim plays instead of an entry drawn from animations.
                    var sum = hitState.getAttackPower() + hitState.powerDebuff;
                    var anim = MathHelper.chance(sum) ? hitState.critAnim
                        : hitState.animations.get(MathHelper.randomInt(hitState.animations.size - 1));
                    GameUtils.showReflexEffect(entity, anim, false, true, 2);
                    hitState.nextSkillId();
                }
            }
        }
    }
}
