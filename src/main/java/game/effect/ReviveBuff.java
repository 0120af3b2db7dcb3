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
 * Revive buff that shows a "buff_revive" sprite and adds damage, speed and time-scaled range
 * bonuses every tick.
 */
public class ReviveBuff extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();

    private Entity buffEffect;

    public float bonusX;
    public float bonusY;
    public float bonusS;
    public ReviveBuff() {typeId = TYPE_ID;}

    private void releaseBuff()
    {
    }

    @Override public void enter(World world, Entity self, float time)
    {
        // Needs step to have run; otherwise buffEffect is null.
        Components.attachments.get(self).remove(buffEffect);
        buffEffect.destroy();
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        releaseBuff();
        delay = 0f;

        // Created off screen at (-1000, -1000); the attachment places it with the actor.
        buffEffect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_revive", 32, 32, 34);
        Components.attachments.get(self).add(buffEffect);
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;
        final ActorState stats = GameWorld.hitPool.get(actorEntity);
        // extraDamage and buffSpeed are added per call; only buffRange below is multiplied by the
        // frame time.
        stats.extraDamage += bonusX;
        stats.buffSpeed += bonusY;
        stats.buffRange += bonusS * time;
        // Strict >: ends only after delay passes duration.
        return delay > duration;
    }

    @Override public void reset()
    {
        super.reset();
        releaseBuff();
    }
}
