/*
 * Makes an actor translucent for duration. While delay is below duration, check sets model alpha
 * to 0.3 and shake to 1. After that it restores alpha to 1 and shake to 0, then finishes.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.slot.ActorView;

import app.game2.GameWorld;

import ecs.Entity;
import ecs.World;

// 지속 시간 동안 대상을 반투명하게 만든다.
public class GuardEffect extends ActionNode
{
    public static final int TYPE_VISIBILITY = IdGenerator.nextId();
    
    public GuardEffect()
    {
        this.typeId = TYPE_VISIBILITY;
    }

    @Override
    public void enter(World world, Entity actor, float scale) {
        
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
    }
    
    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        delay += scale;
        
        // Uses <, so the effect finishes as soon as delay reaches duration, unlike the > checks in
        // several other effects here.
        if(delay < duration)
        {
            ActorView spine = GameWorld.bulletPool.get(actor);
            // A missing view is skipped, but the shake is still set on the actor.
            if(spine != null)
            {
                spine.model.getColor().a = 0.3F;
            }
            
            GameWorld.hitPool.get(actor).shake = 1F;
            
            return false;
        }
        else
        {
            ActorView spine = GameWorld.bulletPool.get(actor);
            if(spine != null)
            {
                spine.model.getColor().a = 1F;
            }

            GameWorld.hitPool.get(actor).shake = 0F;
            
            return true;
        }
    }
}
