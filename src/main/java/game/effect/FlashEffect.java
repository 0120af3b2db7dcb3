/*
 * Attaches a text label to an actor and, while the effect lasts, adds amount times the actor's
 * damage roll to extraDamage on each check. step creates the label and restarts delay. enter
 * detaches the label and destroys it.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.slot.ActorState;

import app.game2.GameWorld;
import app.game2.EntityFactory;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// 대상에 라벨을 붙이고 지속 시간 동안 피해 보너스를 더하는 효과이다.
public class FlashEffect extends ActionNode
{
    public static final int TYPE_DAMAGE_LABEL = IdGenerator.nextId();
    
    public String text;
    public float amount; // 공격 수치에 곱해 피해 보너스에 더하는 값

    private Entity label;
    
    public FlashEffect() {
        this.typeId = TYPE_DAMAGE_LABEL;
    }
    
    private void clearState()
    {
    }
    
    @Override
    public void enter(World world, Entity actor, float scale)
    {
        Components.attachments.get(actor).remove(label);
        
        // Depends on the label that step created; it is removed from the attachments before being
        // destroyed.
        label.destroy();
    }

    @Override
    public void chain(World world, Entity actor, ActionNode prev)
    {
        delay = 0F;
    }

    @Override
    public void step(World world, Entity actor, float scale)
    {
        delay = 0F;

        float x = -1000F, y = -1000F;
        int fontWidth = 32, fontHeight = 32, fontZ = 34;

        label = EntityFactory.createBasicEntity(world, x, y, this.text, fontWidth, fontHeight, fontZ);
        
        Components.attachments.get(actor).add(label);
    }

    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        delay += scale;

        ActorState stats = GameWorld.hitPool.get(actor);
        // Example: amount 0.2 with damageRoller giving 50 adds 10 on this call.
        stats.extraDamage += (amount * stats.damageRoller.get());

        return delay > duration;
    }
    
    @Override
    public void reset()
    {
        super.reset();
        clearState();
    }
}
