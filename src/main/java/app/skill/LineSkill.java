/*
 * Walks left at a speed clamped so it never passes x 300, and only once at 300 does it idle and
 * run the attack timer. Each second it picks the next target on its lane. The first level attacks
 * that find a target set pendingSkill to skillId before nextSkillId is called. The animation is
 * critAnim on a successful chance roll, or otherwise one drawn from the unit's animations.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.core.Components;
import app.game2.GameWorld;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Monster behaviour 6: walks left along its lane to x 300 and then attacks the next target on
 * that lane once a second. Its first level attacks cast skill skillId; later ones roll from the
 * unit's skill pool as usual.
 */
public class LineSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public int skillId;
    public int level;
    public int lane;

    private float attackTimer;
    private int casts;

    public LineSkill() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        attackTimer = 0;
        casts = 0;
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        var hitState = GameWorld.hitPool.get(entity);
        var pos = Components.positions.get(entity);
        var info = GameWorld.bulletPool.get(entity);

        // A paused unit stands still; otherwise animFrame + buffSpeed is clamped at 0, so a
        // negative sum never walks it right.
        float speed = hitState.paused ? 0 : Math.max(0, hitState.animFrame + hitState.buffSpeed);
        float fromX = pos.min;
        // For example, x 310 with speed 60 and dt 0.5 would reach 280, so it is clamped to 300.
        pos.min = Math.max(300, fromX - speed * dt);
        if (pos.min != 300) return;

        // fromX equal to the new x means no movement this frame. The arrival frame starts from
        // above 300, so idle begins on the next update and is not restarted while already playing.
        if (fromX == pos.min && !"idle".equals(currentAnimation(info))) {
            info.playAnimation(0, "idle", true);
        }
        attackTimer += dt;
        if (attackTimer < 1.0f) return;
        // The timer is zeroed rather than reduced, so leftover time is dropped and attacks come at
        // least a second apart.
        attackTimer = 0;
        hitState.animator = GameUtils.findNextTargetOnLane(entity, lane);
        // With no target the timer is already zeroed, so the next look comes a second later.
        if (hitState.animator == null) return;
        // casts counts only attacks that found a target.
        if (casts < level) {
            hitState.pendingSkill = skillId;
            casts++;
        }
        hitState.nextSkillId();
        String anim = MathHelper.chance(hitState.getAttackPower() + hitState.powerDebuff) ? hitState.critAnim
            : hitState.animations.get(MathHelper.randomInt(hitState.animations.size - 1));
        GameUtils.showReflexEffect(entity, anim, false, true, 2);
    }

    private static String currentAnimation(app.slot.ActorView info) {
        var track = info.getTrack(0);
        // Returns null when track 0 is empty, which the caller handles because its equals call
        // starts from the literal.
        return track == null ? null : track.getAnimation().getName();
    }
}
