/*
 * Runs a spinning blade attack for a set duration. The caster moves toward the entity held in its
 * state's animator, blinks, and throws blade arcs every spinInterval. Every hitInterval it queues
 * damage on each target of targetType within range on the x axis. onEnter disables the BladeStorm
 * skill node, and onStart caches the caster's view, position and state and holds its normal
 * movement. reset lifts that hold, and once duration passes, control advances to the next task.
 */
package app.skill;

import com.esotericsoftware.spine.AnimationState.TrackEntry;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.StateStack;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.task.ActionNode;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import game.effect.BladeStormSkill;
import game.effect.EffectFactory;
import systems.Context2;
import systems.EventSystem;

/**
 * 主动技BladeStorm，旋转造成持续伤害
 */
public class WhirlwindAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float range, hitInterval, duration, spinInterval = 0.2f;
    public int targetType, maxHits;
    public long damage;
    /**
     * Each timer subtracts its step when it fires, so leftover time carries into the next period.
     */
    private float elapsed, hitTimer, turnTimer, soundTimer, slashTimer;
    private ActorView caster;
    private ActorState casterHealth;
    private Range casterPos;
    public WhirlwindAction() {
        this.typeId = TYPE_ID;
    }
    private void moveTowardsTarget(World world, Entity entity) {
        Entity animator = this.casterHealth.animator;
        // An id of -1 counts the same as a missing animator.
        if(animator == null || animator.id == -1) { // 移动到最右端
            // With no animator, the caster runs right at max(0, animFrame + buffSpeed) per second,
            // capped at panelWidthC.
            this.casterPos.min = Math.min(GameData.panelWidthC, this.casterPos.min + Math.max(0f, this.casterHealth.animFrame + this.casterHealth.buffSpeed) * world.delta);
            return;
        }
        Range targetPos = Components.positions.get(animator);
        ActorView viewC = GameWorld.bulletPool.get(animator);
        boolean isPlaceLeft = targetPos.min < this.casterPos.min;
        float distance = Math.abs(this.casterPos.min - targetPos.min);
        float targetSize = viewC.width / 2f;
        float maxRunRange = GameData.panelWidthC;
        float speed = Math.max(0f, this.casterHealth.animFrame + this.casterHealth.buffSpeed) * world.delta;
        if(isPlaceLeft) {
            // Movement stops once the gap is under the sum of the two half widths. For example, a
            // target width of 100 and a caster width of 80 stop the caster within 90.
            if(distance < targetSize + this.caster.width / 2f) return;
            // Only the right edge is clamped. Moving left has no lower bound here.
            this.casterPos.min = Math.min(maxRunRange, this.casterPos.min - speed);
        } else {
            if(distance < targetSize + this.caster.width / 2f) return;
            this.casterPos.min = Math.min(maxRunRange, this.casterPos.min + speed);
        }
    }
    @Override
    public void onEnter(World world, Context2 context, Entity entity, float dt) {
        super.onEnter(world, context, entity, dt);
        ActionNode skillC = GameUtils.getSkillAt(entity, BladeStormSkill.typeId11);
        if(skillC != null) skillC.setEnabled(false);
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        this.elapsed = 0f;
        this.hitTimer = 0f;
        this.turnTimer = 0f;
        this.slashTimer = 0f;
        // Starting at 0.5 lets the first whirl sound play on the first update.
        this.soundTimer = 0.5f; // 500ms
        this.caster = GameWorld.bulletPool.get(entity);
        this.casterPos = Components.positions.get(entity);
        GameUtils.showReflexEffect(entity, "attack_wind", true, false, 1f);
        TrackEntry slotCasterTrackS = this.caster.getTrack(1);
        // Lets the attack animation run 0.1 s past the end of the skill.
        slotCasterTrackS.setAnimationEnd(this.duration + 0.1f);
        this.casterHealth = GameWorld.hitPool.get(entity);
        // A 20 s move delay keeps normal movement off while this task moves the caster itself.
        // reset sets it back to 0.
        this.casterHealth.setMoveDelay(20f);
        GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainColorFlash(330, 158, Color.WHITE));
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        this.elapsed += dt;
        this.hitTimer += dt;
        this.turnTimer += dt;
        this.soundTimer += dt;
        this.slashTimer += dt;
        this.moveTowardsTarget(world, entity);
        // The sound stops repeating once half a second or less is left.
        if(this.soundTimer >= 0.5f && this.duration - this.elapsed > 0.5f) {
            this.soundTimer -= 0.5f;
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_sword_whirl_wind.mp3");
        }
        if(this.slashTimer > this.spinInterval) { // 刀光
            this.slashTimer -= this.spinInterval;
            Range posC = Components.positions.get(entity);
            float startX = posC.min, startY = posC.max, y = posC.max, endX = startX + (MathHelper.randomBoolean() ? -1200 : 1200);
            Entity effect = EntityFactory.createBasicEntity(world, startX, startY, "half_circle_blue", -1, -1, 34);
            StateStack stateStackC = world.createComponent(StateStack.class);
            // Each arc travels 1200 to the left or right at random and carries a third of the
            // damage.
            stateStackC.pushState(PooledObjects.obtainArcMove(startX, y, endX, y, 1.5f, 100f, 1440f, 2, this.damage / 3L, Interpolation.pow2Out));
            effect.add(stateStackC);
        }
        if(this.elapsed < this.duration) {
            if(this.turnTimer > 0.1f) { // 闪烁
                this.turnTimer -= 0.1f;
                this.caster.visible = !this.caster.visible;
            }
        } else {
            // Once duration passes, the task advances and returns, so no hit tick runs that frame.
            this.advance(world, context, entity, dt);
            return;
        }
        if(this.hitTimer >= this.hitInterval) {
            this.hitTimer -= this.hitInterval;
            SortableList<Entity> targets = GameUtils.getTargetListByType(this.targetType);
            // If no list exists for this targetType, there is no damage this tick, though the
            // timer has already been used up.
            if(targets == null) { // 无目标列表
                return;
            }
            Range posC = Components.positions.get(entity);
            float x = posC.min;
            EventSystem eventSystemS = world.getSystem(EventSystem.class);
            int count = targets.size();
            for(int i = 0; i < count; i++) {
                Entity target = targets.get(i);
                Range targetPos = Components.positions.get(target);
                // Only horizontal distance counts, tested with a strict less-than against range.
                if(Math.abs(targetPos.min - x) < this.range) {
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, target, this.damage, 2);
                    eventSystemS.queueEvent(event);
                }
            }
        }
    }
    @Override
    public void reset() {
        super.reset();
        // The hold is lifted only if onStart ran and cached the caster state.
        if(this.casterHealth != null) this.casterHealth.setMoveDelay(0f);
    }
}
