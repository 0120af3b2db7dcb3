/*
 * Plays a named animation on the entity and, if the entity has an entry in the hit pool, delays
 * the actor's movement for the same duration. Once that time has passed, it runs an optional
 * callback and calls advance. reset also runs the callback, and the callback is cleared after it
 * runs, so it fires at most once per assignment whether the task finishes or is reset early.
 */
package app.skill;

import app.battle.GameUtils;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class AnimateAndRunAction extends BaseTask {
    public static final int typeId73 = IdGenerator.nextId();
    public String animation;
    public float duration;
    public float blendTime;
    public Runnable callback;

    private float elapsed;

    public AnimateAndRunAction() {
        typeId = typeId73;
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
       GameUtils.showReflexEffect(entity,animation,false,true,blendTime);

        // Entities without an ActorState in the hit pool still play the animation; only the move
        // delay is skipped.
        if(GameWorld.hitPool.contains(entity)){
            ActorState actorState = GameWorld.hitPool.get(entity);
            actorState.setMoveDelay(duration);
        }
        elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        elapsed += delta;
        if (elapsed >= duration) {
            // The callback is cleared after running, so later updates past the threshold call only
            // advance.
            if (callback != null) {
                callback.run();
                callback = null;
            }
            advance(world, ec, entity, delta);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }
}
