/*
 * Slows an actor for a set time. step strips ScaleState from entities that are also in smokePool
 * and sets the actor view's effects time scale to 0.7. Each check reduces the actor's extraDamage
 * and counts delay toward duration. enter restores the time scale to 1.
 */
package game.effect;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.ScaleState;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

public class ChillEffect extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float slowRatio;

    public ChillEffect() {typeId = TYPE_ID;}

    @Override public void enter(World world, Entity self, float time)
    {
        GameWorld.bulletPool.get(self).effects.setTimeScale(1f);
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        if (GameWorld.smokePool.contains(self)) {
            self.removeComponent(ScaleState.class);
            self.changedInWorld();
        }
        GameWorld.bulletPool.get(self).effects.setTimeScale(0.7f);
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;

        final ActorState stats = GameWorld.hitPool.get(actorEntity);
        // Uses a fresh damage roll on every call: a roll of 100 with slowRatio 0.3 lowers
        // extraDamage by 30 for that call.
        stats.extraDamage -= stats.damageRoller.get() * (float)slowRatio;

        return delay > duration;
    }

}
