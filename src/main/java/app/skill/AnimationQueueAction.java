/*
 * Plays queued animation names one at a time while the actor's current animator stays within
 * maxDistance on the x axis. The first entry plays at start, and each later one plays once the
 * timer passes delay. If the animator is missing or out of range, or the queue is empty, the task
 * calls advance instead. Each play also records slot as the actor's cached skill.
 */
package app.skill;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import systems.Context2;

public class AnimationQueueAction extends BaseTask {
    public static final int typeId71 = IdGenerator.nextId();
    public float maxDistance;
    public float delay;
    public int slot;

    public Array<String> queue = new Array<>();

    private float timer;

    public AnimationQueueAction() {
        typeId = typeId71;
    }

    /**
     * Only the min coordinate of each Range is compared. For example, positions 100 and 160 with
     * maxDistance 50 give a gap of 60, which is over 50, so the animator counts as out of range. A
     * null animator also counts as out of range.
     */
    private boolean isInRange(Entity entity) {
        ActorState actorState = GameWorld.hitPool.get(entity);
        if(actorState.animator == null)
            return false;

        Range range = Components.positions.get(entity);
        Range ta_range = Components.positions.get(actorState.animator);
        if (Math.abs(range.min - ta_range.min) > maxDistance) {
            return false;
        }

        return true;
    }

    /**
     * The timer resets even when the queue is empty. Names are removed from index 0, so they play
     * in insertion order.
     */
    private boolean useNextSkill(Entity entity) {
        timer = 0;
        if (queue.size > 0) {
            ActorState actorState = GameWorld.hitPool.get(entity);
            actorState.cachedSkill = slot;
            GameUtils.showReflexEffect(entity, queue.removeIndex(0), false, true, 1f);
            return true;
        }
        return false;
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        timer = 0;

        ActorState self_state = GameWorld.hitPool.get(entity);
        self_state.maxDistance = maxDistance;

        // Short-circuit evaluation: useNextSkill runs only when in range, so an out-of-range start
        // removes nothing from the queue.
        if (!isInRange(entity) || !useNextSkill(entity)) {
            advance(world, ec, entity, delta);
        }
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        timer += delta;
        if (timer > delay) {
            if (!isInRange(entity) || !useNextSkill(entity)) {
                advance(world, ec, entity, delta);
            }
        }
    }
}
