/*
 * Hides an actor behind a clone effect for duration. step marks the actor hidden, sets shake to
 * duration, zeroes its alpha, turns off its CollisionPushAction, spawns fx_clone into the gp_spell
 * group and plays a sound. check keeps alpha at zero on every call. Once delay exceeds duration,
 * it re-enables pushing, clears hidden and restores full alpha. enter and chain do nothing.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.slot.ActorView;
import app.slot.ActorState;

import app.skill.CollisionPushAction;

import app.geom.Range;
import app.geom.StateStack;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;

import app.core.ServiceLocator;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// * 분신 이펙트를 만들고 지속 시간 동안 대상을 숨긴다.
public class CloneEffect extends ActionNode
{
    public static final int TYPE_CLONE = IdGenerator.nextId(); // 복제
    
    public CloneEffect() {
        this.typeId = TYPE_CLONE;
    }
    
    @Override
    public void enter(World world, Entity actor, float scale)
    {
        
    }

    @Override
    public void chain(World world, Entity actor, ActionNode prev)
    {
        
    }

    @Override
    public void step(World world, Entity actor, float scale)
    {
        ActorState stats = GameWorld.hitPool.get(actor);
        stats.shake = duration;
        stats.hidden = true;
        
        // 충돌밀림 액션을 강제로 비활성화 시켜놓는다.
        {
            StateStack pool = Components.stateStacks.get(actor);
            // The push action may be absent, which is why there is a null check; only a push
            // action that is found gets disabled.
            CollisionPushAction psh = (CollisionPushAction)pool.findState(CollisionPushAction.typeId78);

            if(psh != null) psh.setDisabled(true);
        }
        
        // 안보이도록 한다.
        {
            ActorView view = GameWorld.bulletPool.get(actor);
            view.model.getColor().a = 0F;
        }
        
        delay = 0F;
        
        Range selfPos = Components.positions.get(actor);
        // Placed at the actor's position, 20 above its max coordinate.
        Entity enta = EntityFactory.createEffectByName(world, selfPos.min, selfPos.max + 20f, "fx_clone", 1.5f);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_clone_hero.mp3");

        GameWorld.groups.add(enta, "gp_spell");
    }
    
    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        delay += scale;
        
        ActorView view = GameWorld.bulletPool.get(actor);
        // Reapplied on every call, so the actor stays invisible even if something else changes its
        // alpha in the meantime.
        view.model.getColor().a = 0F;
        
        // 지속 시간이 끝나면 플래그를 꺼준다.
        if(delay > duration)
        {
            // 밀치기 판정 복구
            StateStack pool = Components.stateStacks.get(actor);
            CollisionPushAction psh = (CollisionPushAction)pool.findState(CollisionPushAction.typeId78);
            if(psh != null) psh.setDisabled(false);
            
            GameWorld.hitPool.get(actor).hidden = false;

            view.model.getColor().a = 1F;
            // Completion is reported only after each flag that step set has been restored.
            return true;
        }
        
        return false;
    }
}
