/*
 * A stun that shows an "fx_faint" sprite at the entity. On every update it disables the entity's
 * CollisionPushAction state and pauses the entity's hit-pool ActorState. Once delay passes
 * duration, both are restored and the effect ends. Chaining keeps the longer of the two durations.
 */
package game.effect;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.skill.CollisionPushAction;
import app.task.ActionNode;
import app.task.IdGenerator;
import app.geom.Range;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class FaintEffect extends EffectSkill {
    public static  final int TYPE_ID = IdGenerator.nextId();
    
    public FaintEffect() {
        typeId = TYPE_ID;
    }
    
    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
        delay = 0;
        // The cast assumes prev is a FaintEffect. A 2 s faint refreshed by a 1 s one lasts another
        // 2 s from now.
        duration = Math.max(duration, ((FaintEffect) prev).duration);
    }
    
    @Override
    public Entity createEffect(World world, Entity entity) {
        Range p = Components.positions.get(entity);
        // The sprite sits at the entity's position (min, max) shifted by offsetX and offsetY.
        return  EntityFactory.createBasicEntity(world, p.min + offsetX, p.max + offsetY, "fx_faint", 69, 39, 34);
    }

    @Override
    public boolean updateEffect(World world, Entity entity, float deltaTime) {
        delay += deltaTime;
        
        // Both the disable and the pause are reapplied on every call, so a re-enable made
        // elsewhere during the faint is undone on the next tick.
        CollisionPushAction cpa = (CollisionPushAction)Components.stateStacks.get(entity).findState(CollisionPushAction.typeId78);
        if (cpa != null) {
            cpa.setDisabled(true);
        }
        GameWorld.hitPool.get(entity).paused = true;
        
        if (delay > duration) {
            if (cpa != null) {
                cpa.setDisabled(false);
            }
            GameWorld.hitPool.get(entity).paused = false;
            return true;
        }

        return false;
    }

}
