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
 * Attaches an "fx_rage" sprite and adds time-scaled rage gain and a flat damage bonus each tick
 * until duration passes.
 */
public class RageEffect extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();
    private Entity rageEffect;
    public  float  bonusS;
    public  float  bonusT;

    public RageEffect() {typeId = TYPE_ID;}

    private void releaseEffect()
    {
        if (rageEffect != null) {
            rageEffect.destroy();
            rageEffect = null;
        }
    }

    @Override public void enter(World world, Entity self, float time)
    {
        // Clears the field after deleting, so a later reset does not delete the sprite twice.
        Components.attachments.get(self).remove(rageEffect);
        rageEffect.destroy();
        rageEffect = null;
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        delay = 0f;
        // Starts at x -1100, where the other buffs use -1000; the attachment moves it.
        rageEffect = EntityFactory.createBasicEntity(world, -1100, -1000, "fx_rage", 32, 32, 34);
        Components.attachments.get(self).add(rageEffect);
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;
        // Checked before the bonuses, so the tick that ends the node adds nothing.
        if (delay > duration) {
            return true;
        }

        final ActorState stats = GameWorld.hitPool.get(actorEntity);
        // Rage is scaled by frame time; damageBonus is added once per call.
        stats.buffRange += bonusS * time;
        stats.extraDamage += bonusT;
        return false;
    }

    @Override public void reset()
    {
        super.reset();
        releaseEffect();
    }
}
