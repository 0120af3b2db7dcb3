/*
 * Like the timed projectile effect, but the sprite gets no NoopComponent and ends sooner when the
 * sprite is lost. step spawns the sprite at the actor's position plus the offsets. check syncs its
 * position while timeLeft counts down, then fades it over duration5 before destroying it. chain
 * and enter both destroy the current sprite first.
 */
package game.effect;

import app.game2.EntityFactory;
import app.geom.Range;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class TimedProjectileSpawner extends ActionNode {

    public static final int TYPE_ID = IdGenerator.nextId();

    private Entity effect;

    public float offsetX;
    public float offsetY;

    public String effectName;
    public int    spriteWidth;
    public int    spriteHeight;

    /**
     * timeLeft is only decremented here and never restored, so it must be set before each run.
     */
    public float timeLeft;
    public float duration5;

    public TimedProjectileSpawner() {typeId = TYPE_ID;}

    private void releaseEffect()
    {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    @Override public void enter(World world, Entity self, float time)
    {
            releaseEffect();
    }

    /**
     * Replaces the current sprite with a fresh one and zeroes delay through step. timeLeft keeps
     * its current value.
     */
    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {releaseEffect(); step(world,entity, 0f);}

    @Override public void step(World world, Entity self, float time)
    {
        delay = 0f;

        final Range range = Components.positions.get(self);
        effect = EntityFactory.createBasicEntity(world, range.min + offsetX, range.max + offsetY, effectName, spriteWidth, spriteHeight, 34);
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        timeLeft      -= time;

        if (effect != null && effect.id != -1) {
            final Range range = Components.positions.get(actorEntity);
            final Range effectRange = Components.positions.get(effect);
            effectRange.min = range.min + offsetX;
            effectRange.max = range.max + offsetY;
        }

        if(timeLeft <= 0f) {

            delay += time;

            // duration5 0.4 and delay 0.1 give progress 0.25 and tintA 0.75.
            final float progress = delay / duration5;

            if (progress < 1f) {
                if (effect != null && effect.id != -1) {
                    final var color = Components.sprites.get(effect);
                    color.tintA = 1f - progress;
                    // Returns false only while the sprite is alive. If the sprite has gone or its
                    // id is -1 during the fade, control falls through and the node ends early.
                    return false;
                }
            }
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
