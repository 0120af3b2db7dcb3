/*
 * Shows a level-up effect entity that follows the actor. step and chain both destroy any previous
 * effect and create a new one at the actor's position with a Gravity of force 2.0; only step
 * restarts delay. check copies the actor's position onto the effect on each call and releases it
 * after duration. reset releases it too.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.geom.Gravity;
import app.geom.Range;

import app.game2.EntityFactory;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// 대상 위치를 따라다니는 레벨업 이펙트를 재생한다.
public class LevelUpEffect extends ActionNode
{
    public static final int TYPE_SOUL_PULSE = IdGenerator.nextId();
    
    private Entity effect;
    
    public LevelUpEffect() {
        this.typeId = TYPE_SOUL_PULSE;
    }
    
    private void releaseEffect()
    {
        // The null guard, plus clearing the field, means repeated calls from chain, step, check
        // and reset destroy the entity at most once.
        if(effect == null) return;
            
        effect.destroy();
        effect = null;
    }
    
    @Override
    public void enter(World world, Entity actor, float scale)
    {
        
    }

    @Override
    public void chain(World world, Entity actor, ActionNode prev)
    {
        // 기존 이펙트를 해제하고 새로 만든다.
        releaseEffect();

        Range selfPos = Components.positions.get(actor);
        effect = EntityFactory.createBasicEntity(
            world,
            selfPos.min,
            selfPos.max,
            "fx_levelup",
            73,
            136,
            34);

        Gravity grav = world.createComponent(Gravity.class);
        grav.force = 2.0f;
        
        effect.add(grav);
    }

    @Override
    public void step(World world, Entity actor, float scale)
    {
        delay = 0F;
        releaseEffect();

        Range selfPos = Components.positions.get(actor);
        effect = EntityFactory.createBasicEntity(
            world,
            selfPos.min,
            selfPos.max,
            "fx_levelup",
            73,
            136,
            34);
        
        Gravity grav = world.createComponent(Gravity.class);
        grav.force = 2.0f;
        
        effect.add(grav);
    }
    
    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        delay += scale;
        
        if(effect != null && effect.id != -1)
        {
            // Copying both coordinates on every call keeps the effect on the actor as the actor
            // moves.
            Range selfPos = Components.positions.get(actor);
            Range effectPos = Components.positions.get(effect);
            
            // 위치 동기화하기
            effectPos.min = selfPos.min;
            effectPos.max = selfPos.max;
        }
        
        // Releasing here as well as in reset means the effect is destroyed whether the node
        // finishes or is reset first.
        if(delay > duration)
        {
            // 이펙트를 해제한다.
            releaseEffect();
            
            return true;
        }
        
        return false;
    }
    
    @Override
    public void reset()
    {
        super.reset();
        
        releaseEffect();
    }
}
