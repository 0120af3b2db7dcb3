/*
 * Keeps an actor's CollisionPushAction disabled for duration. enter resets the actor's model color
 * to white. step and chain only restart delay, and check drives the push flag.
 */
package game.effect;

import com.badlogic.gdx.graphics.Color;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.slot.ActorView;

import app.game2.GameWorld;

import app.geom.StateStack;

import com.esotericsoftware.spine.Skeleton;

import app.skill.CollisionPushAction;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// * 지속 시간 동안 충돌 밀림을 끄고, 끝날 때 색상을 되돌린다.
public class ColorResetEffect extends ActionNode
{
    public static final int TYPE_RESET_COLOR = IdGenerator.nextId();
    
    public ColorResetEffect() {
        this.typeId = TYPE_RESET_COLOR;
    }
    
    @Override
    public void enter(World world, Entity actor, float scale)
    {
        // 색상값을 원래 상태로 되돌린다.
        ActorView viewPack = GameWorld.bulletPool.get(actor);
        // Both the view and its skeleton are null-checked, so actors without a model are left
        // alone.
        if(viewPack != null)
        {
            Skeleton d = viewPack.model;
            if(d != null)
            {
                d.getColor().set(Color.WHITE);
            }
        }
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
        
        // 지속 시간 동안 충돌밀림 액션을 비활성화 시켜놓는다.
        StateStack pool = Components.stateStacks.get(actor);
        CollisionPushAction psh = (CollisionPushAction)pool.findState(CollisionPushAction.typeId78);
        
        // The flag follows the timer: pushing stays disabled while delay < duration and is
        // re-enabled in the same call that returns true.
        if(psh != null) psh.setDisabled(delay < duration);
        
        // 지속 시간이 끝나면 완료한다.
        return delay >= duration;
    }
}
