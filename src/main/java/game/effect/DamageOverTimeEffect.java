/*
 * Damage-over-time node. step creates a sprite named by effectName and attaches it to the actor.
 * Each check subtracts damageRatio times a damage roll from the actor's extraDamage until delay
 * exceeds duration. enter detaches and destroys the sprite.
 */
package game.effect;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class DamageOverTimeEffect extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();
    private Entity        effect;
    public        String  effectName;
    public        float   damageRatio;

    public DamageOverTimeEffect() {typeId = TYPE_ID;}

    private void releaseEffect()
    {
    }

    @Override public void enter(World world, Entity self, float time)
    {
        // Requires step to have assigned effect; a null field here makes destroy throw
        // NullPointerException.
        Components.attachments.get(self).remove(effect);
        effect.destroy();
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        delay  = 0f;
        // effectName must be set before step, because it selects the sprite to create.
        effect = EntityFactory.createBasicEntity(world, -1000, -1000, effectName, 32, 32, 34);
        Components.attachments.get(self).add(effect);
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;

         final ActorState stats = GameWorld.hitPool.get(actorEntity);
        // With a roll of 200 and damageRatio 0.1, each call lowers extraDamage by 20.
        stats.extraDamage -= stats.damageRoller.get() * (float)damageRatio;

        return delay > duration;
    }

    @Override public void reset()
    {
        super.reset();
        releaseEffect();
    }

}
