package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import ecs.Entity;
import ecs.World;
import systems.EventSystem;
import systems.Context2;

/**
 * Timed jump behavior that moves an entity to a new fight line and applies knockback to
 * entities on that line within the jumper's width when the jump begins.
 *
 * <p>On start, it sets a movement delay on the entity's {@link ActorState}. The vertical
 * position changes over {@link #duration} seconds using {@link Interpolation#pow3Out}
 * easing.</p>
 *
 * <p>Upon landing, the task sets {@link ActorState#tickCount} to
 * {@link #targetRange} (lane change), updates the {@link ActorView}'s layer, zeros the
 * movement delay, queues a {@link MessageEvent} of type 61 and advances the chain.</p>
 */
public class JumpBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId48 = IdGenerator.nextId();

    // ---- Configuration fields ----

    /** Target fight line to jump to; 0 means line 2. Converted to a vertical position via {@link GameUtils#getLineOffset(int)}. */
    public int targetRange;

    /** Jump duration in seconds. */
    public float duration;

    // ---- Transient runtime state ----

    /** Elapsed time within the jump, used to compute interpolation progress. */
    private float elapsed;

    /** Starting Y position of the entity before the jump. */
    private float startY;

    /** Target Y position of the entity after the jump, computed from {@link #targetRange}. */
    private float endY;

    /** Entity state for lane assignment and movement delay. */
    private ActorState physics;

    /** Position component whose {@code max} field is driven by the vertical interpolation. */
    private Range position;

    /** Actor view, whose render layer is updated upon landing. */
    private ActorView animation;

    /** Constructs a JumpBehavior with its registered type ID assigned. */
    public JumpBehavior() {
        this.typeId = typeId48;
    }

    /**
     * Reads the entities on the {@link #targetRange} line and applies knockback to those
     * whose left edge lies strictly between {@code minX} and {@code maxX}.
     */
    private void hitEnemiesInRange(World world, float minX, float maxX) {
        SortableList<Entity> enemies = GameUtils.getTargetLineList(targetRange);
        int count = enemies.size();
        for (int i = 0; i < count; i++) {
            Entity target = enemies.get(i);
            Range targetRange2 = Components.positions.get(target);
            ActorView targetAnim = GameWorld.bulletPool.get(target);

            // leftX is the entity's left edge when min is its centre.
            float leftX = targetRange2.min - targetAnim.width / 2;
            // Strict comparisons exclude entities whose left edge sits exactly on the jumper's
            // edges.
            if (leftX > minX && leftX < maxX) {
                GameUtils.applyKnockback(world, target, targetAnim.width, 0.2f);
            }
        }
    }

    /**
     * On start: cache component references, compute the target Y from {@link #targetRange},
     * set the movement delay to 10, play the jump effect, and apply knockback to entities
     * within the jumper's width.
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        physics = GameWorld.hitPool.get(owner);
        position = Components.positions.get(owner);
        animation = GameWorld.bulletPool.get(owner);

        // A zero target line is replaced with line 2 before any use, so the knockback and landing
        // also use line 2.
        if (targetRange == 0) {
            targetRange = 2;
        }

        elapsed = 0f;
        startY = position.max;
        // The landing height is the line offset plus a fixed 66 units.
        endY = GameUtils.getLineOffset(targetRange) + 66f;

        // The movement delay of 10 is held for the whole jump and cleared on landing.
        physics.setMoveDelay(10);

        GameUtils.showReflexEffect(owner, "jump", false, false, 1.5f);

        float modelLeftX = position.min - animation.width / 2;
        float modelRightX = position.min + animation.width / 2;
        // Knockback happens once at take-off and hits the destination line, not the line being
        // left.
        hitEnemiesInRange(world, modelLeftX, modelRightX);
    }

    /**
     * Per-frame update: animate Y via {@link Interpolation#pow3Out}; on reaching 1.0, clear
     * the movement delay, set the lane {@link ActorState#tickCount}, update the animation
     * layer, queue a {@link MessageEvent} of type 61, and advance to the next task.
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed += deltaTime;
        // A zero duration gives an infinite t, so the jump lands on the first update.
        float t = elapsed / duration;

        if (t < 1f) {
            float eased = Interpolation.pow3Out.apply(t);
            position.max = startY + (endY - startY) * eased;
        } else {
            // on jump end
            position.max = endY;

            physics.setMoveDelay(0);
            // The lane changes only on landing, so during the jump the entity still counts as on
            // its old line.
            physics.tickCount = targetRange;
            animation.layer = GameUtils.getFightlineSide(targetRange);

            MessageEvent event = MessageEvent.create(61);
            world.getSystem(EventSystem.class).queueEvent(event);

            // Advance is the last step, after all landing state is set.
            advance(world, ctx, owner, deltaTime);
        }
    }
}
