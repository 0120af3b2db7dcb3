/*
 * Charge-and-return movement. The entity moves linearly from its starting x to
 * GameData.panelWidthA over 1.5 s, pauses 0.1 s, moves to GameData.panelHeight over 1.5 s, waits
 * 0.5 s, then calls advance. onStart prepares the animation, the state stack and the related
 * skills. onUpdate steps through a four-value phase field and resets elapsed at each change.
 */
package app.skill;

import app.battle.GameUtils;
import app.game2.GameWorld;
import app.game2.GameData;
import app.geom.Range;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import game.effect.FreezeSkill;
import systems.Context2;

public class ChargeSkill2 extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    private float startX;
    private int phase;
    private float elapsed;

    public ChargeSkill2() { typeId = TYPE_ID; }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        elapsed = 0.0F;
        Range posRangeComp = Components.positions.get(entity);
        startX = posRangeComp.min;
        phase = 1;
        float distToEnd = GameData.panelWidthA - startX;
        ActorView view = GameWorld.bulletPool.get(entity);
        // The move animation speeds up with distance but never drops below normal speed: 600 units
        // to go gives 3x, and 100 units gives 1x.
        view.playAnimationScaled(0, "move", true, Math.max(1.0F, distToEnd / 200.0F));
        // Marks the AngleTween and StatusTask entries as pending on the entity's state stack
        // before the charge starts.
        Components.stateStacks.get(entity).markPending(AngleTween.typeId83);
        Components.stateStacks.get(entity).markPending(StatusTask.TYPE_ID);
        GameWorld.hitPool.get(entity).paused = false;

        // The push behaviour and the freeze timings are only touched when the entity carries them;
        // if they are absent, these steps are skipped.
        CollisionPushAction spriteComp = (CollisionPushAction) GameUtils.getTargetBar(entity, CollisionPushAction.typeId78);
        if (spriteComp != null) {
            spriteComp.setDisabled(false);
        }

        FreezeSkill freezeSkill = (FreezeSkill) GameUtils.getSkillAt(entity, FreezeSkill.SKILL_TYPE);
        if (freezeSkill != null) {
            freezeSkill.setTimings();
        }
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        float progress;
        Range posRangeComp;
        // Phases: charge forward, short pause, return, wait before finishing.
        switch (phase) {
            case 1:
                progress = elapsed / 1.5F;
                posRangeComp = Components.positions.get(entity);
                if (progress < 1.0F) {
                    // Linear interpolation: with startX 100 and panelWidthA 500, elapsed 0.75 s
                    // gives progress 0.5 and x 300.
                    posRangeComp.min = startX + (GameData.panelWidthA - startX) * progress;
                } else {
                    // Snaps to the exact end point so the entity does not overshoot; any time past
                    // 1.5 s is dropped when elapsed resets.
                    posRangeComp.min = GameData.panelWidthA;
                    phase = 2;
                    elapsed = 0.0F;
                    ActorView view = GameWorld.bulletPool.get(entity);
                    view.playAnimation(0, "idle", true);
                }
                break;
            case 2:
                if (elapsed >= 0.1F) {
                    elapsed = 0.0F;
                    phase = 3;
                    ActorView view = GameWorld.bulletPool.get(entity);
                    view.playAnimation(0, "idle", true);
                    // Reads the current x again as the start of the return leg.
                    startX = Components.positions.get(entity).min;
                }
                break;
            case 3:
                progress = elapsed / 1.5F;
                Range backRange = Components.positions.get(entity);
                if (progress < 1.0F) {
                    backRange.min = startX + (GameData.panelHeight - startX) * progress;
                } else {
                    backRange.min = GameData.panelHeight;
                    phase = 4;
                    elapsed = 0.0F;
                }
                break;
            case 4:
                if (elapsed >= 0.5F) {
                    // Hands control onward once the 0.5 s wait is over.
                    advance(world, context, entity, dt);
                }
                break;
        }
    }
}
