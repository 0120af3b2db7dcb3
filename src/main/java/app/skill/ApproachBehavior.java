package app.skill;

import game.effect.FreezeSkill;
import app.battle.GameUtils;
import app.core.Components;
import app.game2.GameWorld;
import app.game2.GameData;
import app.geom.Range;
import app.geom.StateStack;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Four-phase linear approach animation that moves an entity horizontally from its start
 * position to a destination, waits, then moves on.
 *
 * <p>Phase 1 ({@code state=1}): linearly interpolates X from the start position to
 * {@code GameData.panelWidthC} over 1.5 seconds while playing the "move" animation.</p>
 *
 * <p>Phase 2 ({@code state=2}): 0.1-second pause at the target position.</p>
 *
 * <p>Phase 3 ({@code state=3}): linearly interpolates X from the current position to
 * {@code GameData.bottomMargin} over 1.5 seconds.</p>
 *
 * <p>Phase 4 ({@code state=4}): 0.5-second pause. After that, the movement delay of the
 * entity's {@code ActorState} is set to 0, and the task advances to the next entry in
 * the chain.</p>
 */
public class ApproachBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId53 = IdGenerator.nextId();

    // ---- Transient runtime state ----

    /** Current phase: 1=forward, 2=wait at target, 3=move to bottom margin, 4=wait before chain advance. */
    private int state;

    /** Elapsed time within the current phase. */
    private float stateTimer;

    /** Starting X of the current movement, used as the interpolation source. */
    private float startX;

    /** Constructs an ApproachBehavior with its registered type ID assigned. */
    public ApproachBehavior() {
        this.typeId = typeId53;
    }

    /**
     * On start: reset the timer, capture the start position, start the move animations,
     * hide the view, mark pending states, disable the bubbles, and reset the freeze
     * skill's timings.
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        stateTimer = 0f;
        startX = Components.positions.get(owner).min;
        state = 1;

        // goalX is the distance still to cover; longer distances play the move animation faster,
        // with no speed below 1.
        float goalX = GameData.panelWidthC - startX;

        ActorView animation = GameWorld.bulletPool.get(owner);
        animation.playAnimationScaled(0, "move", true, Math.max(1.0f, goalX / 200f));
        animation.playAnimation(1, "move", false);
        // The view stays hidden for the whole task; nothing here makes it visible again.
        animation.visible = false;

        StateStack states = Components.stateStacks.get(owner);
        // These states are marked pending rather than removed.
        states.markPending(AngleTween.typeId83);
        states.markPending(InterruptibleBehavior.TYPE_ID);
        states.markPending(WhirlwindAction.TYPE_ID);

        GameWorld.hitPool.get(owner).hidden = true;
        ActionBubbleBehavior bubble = (ActionBubbleBehavior) GameUtils.getTargetBar(owner, BubbleBehavior.TYPE_ID);
        if (bubble != null) {
            bubble.setBubbleEnabled(false);
        }

        FreezeSkill entity = (FreezeSkill) GameUtils.getSkillAt(owner, FreezeSkill.SKILL_TYPE);
        if (entity != null) {
            entity.setTimings();
        }
    }

    /**
     * Per-frame update with four phases:
     * <ul>
     *   <li>Phase 1 (forward): X interpolates from {@code startX} to
     *       {@code GameData.panelWidthC}. On reaching t=1 plays idle, advances to phase 2.</li>
     *   <li>Phase 2 (pause): after 0.1 seconds plays idle, captures the current X as
     *       {@code startX}, and advances to phase 3.</li>
     *   <li>Phase 3: X interpolates from {@code startX} to {@code GameData.bottomMargin}.
     *       On reaching t=1, advances to phase 4.</li>
     *   <li>Phase 4 (pause): after 0.5 seconds clears the movement delay and calls
     *       {@link #advance} to move to the next entry in the chain.</li>
     * </ul>
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        stateTimer += deltaTime;

        Range position = Components.positions.get(owner);
        float duration = 1.5f;
        float t;

        switch (state) {
            case 1: // linear from start to target
                t = stateTimer / duration;
                if (t < 1f) {
                    // The move is linear and takes 1.5 seconds regardless of distance.
                    position.min = startX + (GameData.panelWidthC - startX) * t;
                } else {
                    position.min = GameData.panelWidthC;
                    state = 2;
                    stateTimer = 0f;
                    GameWorld.bulletPool.get(owner).playAnimation(0, "idle", true);
                }
                break;
            case 2: // short pause at target
                if (stateTimer >= 0.1f) {
                    stateTimer = 0f;
                    state = 3;
                    GameWorld.bulletPool.get(owner).playAnimation(0, "idle", true);
                    // The position is captured again so the second move starts from where the
                    // first ended.
                    startX = Components.positions.get(owner).min;
                }
                break;
            case 3: // linear to bottom margin
                t = stateTimer / duration;
                if (t < 1f) {
                    position.min = startX + (GameData.bottomMargin - startX) * t;
                } else {
                    position.min = GameData.bottomMargin;
                    state = 4;
                    stateTimer = 0f;
                }
                break;
            case 4: // pause before advancing
                if (stateTimer >= 0.5f) {
                    GameWorld.hitPool.get(owner).setMoveDelay(0);
                    // Clearing the movement delay just before advancing hands control back to the
                    // entity's normal movement.
                    advance(world, ctx, owner, deltaTime);
                }
                break;
        }
    }
}
