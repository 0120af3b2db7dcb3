/*
 * Raises an actor's damage while it lasts and shows a buff icon attached to the actor. step spawns
 * the icon and restarts delay. check adds the bonus on each call until delay passes duration.
 * enter detaches the icon and destroys it.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.slot.ActorState;
import app.slot.CooldownComponent;

import app.game2.EntityFactory;
import app.game2.GameWorld;

import app.core.Components;

import ecs.Entity;
import ecs.World;

public class AddDamageBuffEffect extends ActionNode
{
    public static final int TYPE_BUFF_DAMAGE = IdGenerator.nextId(); // 버프 효과
    
    /**
     * A percentage, so 10 adds a tenth of the chosen base value.
     */
    public float bonusPercent; // 얻게 되는 피해 증가 비율(%)
    public float rate;
    private Entity effect;
    
    public AddDamageBuffEffect() 
    {
        this.typeId = TYPE_BUFF_DAMAGE;
    }
    
    @Override
    public void enter(World world, Entity actor, float scale)
    {
        // Relies on step having created the effect. It is removed from the attachments before it
        // is destroyed.
        Components.attachments.get(actor).remove(this.effect);
        this.effect.destroy();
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
        
        this.effect = EntityFactory.createBasicEntity(world, -1000F, -1000F, "buff_add_dmg", 32, 32, 34);
        
        Components.attachments.get(actor).add(effect);
    }

    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        delay += scale;
        
        // The base value is picked in this order: heroData.duration, then monsterData.crit, then
        // skillData.dmg. For example, dmg 200 with bonusPercent 10 adds 20 on each call.
        ActorState st = GameWorld.hitPool.get(actor);
        if(st != null)
        {
            if(st.heroData != null)
            {
                st.extraDamage += (st.heroData.duration * this.bonusPercent / 100F);
            }
            else if(st.monsterData != null)
            {
                st.extraDamage += (st.monsterData.crit * this.bonusPercent / 100F);
            }
            else
            if(st.skillData != null)
            {
                st.extraDamage += (st.skillData.dmg * this.bonusPercent / 100F);
            }

            // buffRange grows with the scale passed in, so rate is an amount per unit of scale.
            st.buffRange += rate * scale;
        }
        else
        {
            // Actors without an ActorState take the bonus from their CooldownComponent's data
            // damage instead.
            CooldownComponent st2 = GameWorld.coinPool.get(actor);
            st2.damageBonus += st2.data.damage * this.bonusPercent / 100F;
        }
        
        // Finishes once the accumulated scale exceeds duration.
        return delay > duration;
    }
}
