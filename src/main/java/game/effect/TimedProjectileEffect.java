/*
 * Shows a sprite that follows the actor for a while and then fades out. step spawns it at the
 * actor's position plus the offsets, with a NoopComponent. Each check counts timeLeft down and
 * keeps the sprite on the actor. Once timeLeft reaches zero, delay drives a fade over duration4,
 * after which the sprite is destroyed and the node ends.
 */
package game.effect;

import app.game2.EntityFactory;
import app.geom.Range;
import app.slot.NoopComponent;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class TimedProjectileEffect extends ActionNode {

    public static final int TYPE_ID = IdGenerator.nextId();

    private Entity effect;

    public float offsetX;
    public float offsetY;

    public String effectName;
    public int    spriteWidth;
    public int    spriteHeight;

    /**
     * Nothing in this class resets timeLeft, so it must be set before each run; delay alone is
     * zeroed by step.
     */
    public float timeLeft;
    public float duration4;

    public TimedProjectileEffect() {typeId = TYPE_ID;}

    private void releaseEffect()
    {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    @Override public void enter(World world, Entity self, float time)
    {
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {}

    @Override public void step(World world, Entity self, float time)
    {
        delay = 0f;

        final Range range = Components.positions.get(self);
        effect = EntityFactory.createBasicEntity(world, range.min + offsetX, range.max + offsetY, effectName, spriteWidth, spriteHeight, 34);
        effect.add(world.createComponent(NoopComponent.class));

    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        timeLeft      -= time;

        final Range range = Components.positions.get(actorEntity);

        // The position sync is skipped when the sprite is missing or its id is -1, but the
        // countdown still runs.
        if (effect != null && effect.id != -1) {
            final Range effectRange = Components.positions.get(effect);
            effectRange.min = range.min + offsetX;
            effectRange.max = range.max + offsetY;
        }

        // The call on which timeLeft drops to zero or below already adds its full frame time to
        // delay.
        if(timeLeft <= 0f) {

            delay += time;

            // duration4 0.5 and delay 0.2 give progress 0.4 and tintA 0.6. A duration4 of 0 makes
            // progress infinite or NaN, both of which fail the test below and end the node.
            final float progress = delay / duration4;

            if (progress < 1f) {
                if (effect != null && effect.id != -1) {
                    final var color = Components.sprites.get(effect);
                    color.tintA = 1f - progress;
                }
                return false;
            }
            // Reached once progress hits 1, whether or not the sprite is still alive.
            releaseEffect();
            return true;
        }
        return false;
    }

    @Override public void reset()
    {
        super.reset();
        releaseEffect();
    }
}
