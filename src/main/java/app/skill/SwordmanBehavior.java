/*
 * Drives a swordsman each update. It stores the nearest target in state.animator and runs an
 * ordered list of sub-actions, where the first one returning true stops the rest. Unless disabled,
 * it then moves the unit relative to that target. onStart caches the hit state, position and view
 * that moveToward reads, so it must run before any update. Skill queries and triggers are
 * forwarded to the AutoPlayAction held in detectDeath.
 */
package app.skill;

import app.ai.Action2;
import app.ai.AutoPlayAction;
import app.ai.FightElderAction;
import app.ai.FollowLeaderAi;
import app.ai.MoveToTargetAi;
import app.battle.GameUtils;
import app.battle.SwordmanSkills;
import app.battle3.BattleStats;
import app.data.UpgradeTable;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import app.core.Components;

/** 剑士行为：依次执行子行为, 并向当前目标移动 */
public class SwordmanBehavior extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    /**
     * Caps the x that moveToward can produce, whichever direction the unit moves.
     */
    public float limit;
    public UpgradeTable.UpgradeLevel target;

    private ActorState state;
    private Range transform;
    private ActorView info;
    /**
     * Set from outside through setPaused; like state.paused, it skips the whole update.
     */
    private boolean paused;
    private boolean disabled; // 仅静止不动

    private Array<Action2> behaviors;
    private FollowLeaderAi detectMove;
    private MoveToTargetAi detectAttack;
    private AutoPlayAction detectDeath;
    private FightElderAction detectElder;

    public SwordmanBehavior() {
        this.typeId = ID;

        // The four action objects are created once and reused across starts; only the list is
        // rebuilt.
        behaviors = new Array<>();
        detectMove = new FollowLeaderAi();
        detectAttack = new MoveToTargetAi();
        detectDeath = new AutoPlayAction();
        detectElder = new FightElderAction();
    }

    /**
     * Disposes each listed action before emptying the list, and initBehaviors re-adds the same
     * instances.
     */
    private void clearBehaviors() {
        if (behaviors != null) {
            for (int i = 0; i < behaviors.size; i++) {
                behaviors.get(i).dispose();
            }
            behaviors.clear();
        }
    }

    private void initBehaviors() {
        clearBehaviors();

        var data = ServiceLocator.get().getInstance(BattleStats.class);
        var battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        // The follow action is marked done unless flag 32 is set and interruptValue is 4. The
        // elder action likewise needs flag 64 and value 5.
        detectMove.setDone(!data.hasFlag(32) || battleHero.interruptValue != 4);
        detectElder.setDone(!data.hasFlag(64) || battleHero.interruptValue != 5);
        System.out.println("swordmanDetectElder.isDisabled=" + detectElder.isDone());

        // The order sets priority: the elder action runs first and detectDeath last, because
        // update stops at the first action returning true.
        behaviors.add(detectElder);
        behaviors.add(detectMove);
        behaviors.add(detectAttack);
        behaviors.add(detectDeath);
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        paused = false;
        disabled = false;
        state = GameWorld.hitPool.get(entity);
        transform = Components.positions.get(entity);
        info = GameWorld.bulletPool.get(entity);

        initBehaviors();
        for (int i = 0; i < behaviors.size; i++) {
            behaviors.get(i).setTarget(entity);
        }
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        if (paused || state.paused) {
            return;
        }

        // The target is refreshed before the actions run, so they all see the current nearest one.
        state.animator = GameUtils.findNearestTarget(entity);

        for (int i = 0; i < behaviors.size; i++) {
            if (behaviors.get(i).update(world, dt)) {
                break;
            }
        }

        if (!disabled) {
            moveToward(world, entity);
        }
    }

    public int getMoveState() {
        return detectDeath.getCooldown();
    }

    public boolean isSkillReady(int skillId) {
        return detectDeath.hasReadySkill(skillId);
    }

    public void stopSkill() {
        detectDeath.resetCooldown();
    }

    /**
     * Same effect as stopSkill: both only reset detectDeath's cooldown.
     */
    public void stopAll() {
        detectDeath.resetCooldown();
    }

    public void setSkill(int skillId) {
        detectDeath.triggerSkill(skillId);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void reset() {
        super.reset();
        clearBehaviors();
    }

    public void moveToward(World world, Entity entity) {
        var animator = state.animator;
        var battleState = ServiceLocator.get().getInstance(BattleStats.class);
        // A positive battle cooldown selects the run track and is also added to the speed below.
        var trackName = battleState.cooldown > 0 ? "run" : "move";

        var current = transform.min;

        if (animator == null || animator.id == -1) {
            // With no target, the unit walks right, clamped to limit. Example: animFrame 100,
            // buffSpeed 20, cooldown 0 and delta 0.05 give a step of 6.
            float speed = Math.max(0, state.animFrame + state.buffSpeed + battleState.cooldown) * world.delta;
            transform.min = Math.min(limit, transform.min + speed);
            if (info.visible) {
                SwordmanSkills.applyStateChange(entity, false);
            }
        } else {
            var targetPos = Components.positions.get(animator);
            var animatorInfo = GameWorld.bulletPool.get(animator);

            // True when the target is left of the unit. It also serves as the facing flag passed
            // to applyStateChange.
            var mustVisible = targetPos.min < transform.min;
            if (info.visible != mustVisible) {
                SwordmanSkills.applyStateChange(entity, mustVisible);
            }

            var diff = Math.abs(transform.min - targetPos.min);
            // The unit stops once the gap is under the sum of both half widths. Example: widths 80
            // and 60 stop it at 70 apart.
            var minDiff = animatorInfo.width / 2 + info.width / 2;
            if (mustVisible) {
                if (diff >= minDiff) { // 向左移动
                    float speed = Math.max(0, state.animFrame + state.buffSpeed + battleState.cooldown);
                    transform.min = Math.min(limit, transform.min - speed * world.delta);
                }
            } else {
                if (diff >= minDiff) { // 向右移动
                    float speed = Math.max(0, state.animFrame + state.buffSpeed + battleState.cooldown);
                    // Movement is scaled by world.delta rather than a dt parameter. In both
                    // directions the result is capped by limit.
                    transform.min = Math.min(limit, transform.min + speed * world.delta);
                }
            }
        }

        var track = info.getTrack(0);
        // Comparing x before and after decides between the move or run track and idle. A track is
        // restarted only when its name differs.
        if (current != transform.min) {
            if (track == null || !track.toString().equals(trackName)) {
                info.playAnimationScaled(0, trackName, true, 2);
            }
        } else {
            if (track == null || !track.toString().equals("idle")) {
                info.playAnimation(0, "idle", true);
            }
        }
    }
}
