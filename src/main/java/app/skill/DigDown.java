/*
 * Sinks an actor's position min down to depth at a speed taken from its animFrame plus buffSpeed,
 * then holds it for about five seconds before advancing to the next task. onStart pauses the
 * ActorState and sets flag 1, and both stay in place until the end of phase 2. On reaching depth,
 * it shows a dig effect and sets track 1 of the entity's animation to 4x speed. In the last second
 * of the wait, it slides the bone named box along x, then puts it back to 0.
 */
package app.skill;

import com.esotericsoftware.spine.AnimationState;
import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class DigDown extends BaseTask
{
    public final static int typeId88 = IdGenerator.nextId();
    public float depth;
    private int phase;
    private float timer;

    public DigDown()
    {
        this.typeId = typeId88;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        ActorState actor = GameWorld.hitPool.get(entity);
        timer = 0;
        phase = 1;
        actor.paused = true;
        actor.addFlag(1);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        ActorState actor = GameWorld.hitPool.get(entity);
        Range range = Components.positions.get(entity);

        switch (phase)
        {
            case 1:
                // A negative combined speed is clamped to 0, so the actor holds still rather than
                // rising.
                float speed = Math.max(0, actor.animFrame + actor.buffSpeed);
                // Math.max stops the descent exactly at depth, so the equality check below can
                // fire. For example, min 50, speed 100 and delta 0.1 move min to 40, unless depth
                // is above 40.
                range.min = Math.max(depth, range.min - speed * deltaTime);

                // on finish
                if (range.min == depth)
                {
                    timer = 0;
                    phase = 2;
                    GameUtils.showReflexEffect(entity, "dig", true, false, 1f);

                    AnimationState.TrackEntry trackEntry = GameWorld.bulletPool.get(entity).getTrack(1);
                    if (trackEntry != null)
                    {
                        trackEntry.setTimeScale(4);
                    }
                }
                break;

            case 2:
                timer += deltaTime;

                // Between timer 4 and 5 the bone's x grows from 0 toward 1. For example, timer 4.5
                // gives 0.5.
                if (timer > 4)
                {
                    float ratio = Math.max(0, timer - 4);
                    GameWorld.bulletPool.get(entity).model.findBone("box").getData().setX(ratio);
                }

                // The bone is restored, and the pause and flag set in onStart are lifted before
                // advancing.
                if (timer > 5)
                {
                    GameWorld.bulletPool.get(entity).model.findBone("box").getData().setX(0);
                    actor.paused = false;
                    actor.removeFlag(1);
                    advance(world, context, entity, deltaTime);
                }
                break;
        }

    }
}
