/*
 * Drives a charge toward smaller x. Each frame the entity moves left until it overlaps a defender
 * on its row or reaches minX, then hands control on through advance. onStart must run first to
 * cache the view whose width sizes the overlap test.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class RushSkill2 extends BaseTask {
    private ActorView animation;
    private ActorState body;
    public static final int ID = IdGenerator.nextId();
    public float minX;

    public RushSkill2() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float f) {
        this.body = GameWorld.hitPool.get(entity);
        this.animation = GameWorld.bulletPool.get(entity);
        this.animation.playAnimation(0, "rush", true);
        // A large move delay is set for the charge and is cleared to 0 when minX is reached.
        this.body.setMoveDelay(100.0f);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rage_xo1.mp3");
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float f) {
        boolean hasOverlap;
        boolean pendingCollision;
        float baseX;
        ActorState actorHit;
        int defenderIndex;
        Range range = Components.positions.get(entity);
        actorHit = GameWorld.hitPool.get(entity);
        pendingCollision = false;
        // hasOverlap stays true only when no defender overlapped, so it enables the movement step.
        // pendingCollision keeps the minX branch from calling advance a second time.
        hasOverlap = true;
        float left;
        SortableList<Entity> defenders = GameWorld.defenderGroup;
        // The attacker's span is centred on range.min and is animation.width wide. For example,
        // min 500 and width 80 give the span [460, 540].
        left = range.min - this.animation.width / 2.0f;
        float right = left + this.animation.width;

        // 与同一行的防御者重叠时停止冲锋
        for (defenderIndex = 0; defenderIndex < defenders.size(); defenderIndex++) {
            Entity defenderEntity = defenders.get(defenderIndex);
            ActorState defenderState = GameWorld.hitPool.get(defenderEntity);
            Range defenderRange = Components.positions.get(defenderEntity);
            // The defender's span is centred on its own min, but its width comes from this
            // entity's width, not the defender's. Matching tickCount restricts the check to units
            // on the same row.
            if (defenderState.tickCount == actorHit.tickCount && UiUtils.overlaps(left, right, (baseX = defenderRange.min - GameWorld.bulletPool.get(defenderEntity).width / 2.0f), baseX + this.animation.width)) {
                this.advance(world, context, entity, f);
                // On overlap the entity records cachedSkill 49 and shows the jack-up effect
                // without moving this frame.
                actorHit.cachedSkill = 49;
                GameUtils.showReflexEffect(entity, "jack-up", false, true, 1.0f);
                pendingCollision = true;
                hasOverlap = false;
                break;
            }
        }

        if (hasOverlap) {
            // Speed is animFrame times 1.1 plus buffSpeed, never negative, and is scaled by
            // world.delta rather than f. Example: animFrame 100 and buffSpeed 10 give 120 per
            // second, which is 1.92 units over a 0.016 frame. min is kept at or above minX.
            baseX = Math.max(0.0f, actorHit.animFrame * 1.1f + actorHit.buffSpeed);
            range.min = Math.max(this.minX, range.min - baseX * world.delta);
        }

        if (range.min <= this.minX && !pendingCollision) {
            range.min = this.minX;
            actorHit.setMoveDelay(0.0f);
            this.advance(world, context, entity, f);
        }

    }
}
