/*
 * Runs as a timed node. step zeroes delay and attaches a new "buff_add_dmg" sprite entity, created
 * at (-1000, -1000), to the actor. Each check adds frame time to delay, applies both bonuses to
 * the actor's ActorState and reports whether time is up. enter detaches and destroys the sprite.
 * chain only zeroes delay and creates no sprite.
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

/**
 * Buff node that, while active, adds bonusX to extraDamage and bonusY to buffSpeed on every check
 * call, and shows an attached "buff_add_dmg" sprite.
 */
public class AddDamageBuff extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();
    private Entity             buffEffect;
    public        float        bonusX;
    public        float        bonusY;

    public AddDamageBuff() {typeId = TYPE_ID;}

    private void clearBuff()
    {}

    @Override public void enter(World world, Entity self, float time)
    {
        // Requires step to have run first: buffEffect is only assigned there, and calling destroy
        // through a null field throws NullPointerException.
        Components.attachments.get(self).remove(buffEffect);
        buffEffect.destroy();
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        clearBuff();
        delay       = 0f;
        buffEffect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_add_dmg", 32, 32, 34);
        Components.attachments.get(self).add(buffEffect);
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;
        final ActorState stats = GameWorld.hitPool.get(actorEntity);
        stats.extraDamage += bonusX;
        stats.buffSpeed += bonusY;
        // The bonus is still applied on the call that ends the node. With duration 2 and 1-second
        // ticks, the calls at delay 1 and 2 return false and the call at delay 3 returns true.
        return delay > duration;
    }

    @Override public void reset()
    {
        super.reset();
        clearBuff();
    }
}
