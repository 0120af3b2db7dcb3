/*
 * A periodic heal. step attaches an "fx_cure" sprite, check heals a share of max HP each time the
 * interval timer passes, and enter detaches and destroys the sprite. The effect ends once elapsed
 * reaches duration, and chaining only restarts that count.
 */
package game.effect;

import app.battle.GameUtils;
import app.game2.EntityFactory;
import app.task.ActionNode;
import app.task.IdGenerator;
import app.geom.Health;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class CureEffect extends ActionNode {

    public static  final int TYPE_ID = IdGenerator.nextId();
    
    public float healRatio;
    public float interval;
    
    private Entity sprite;
    private float timer;
    private float elapsed;
    
    public CureEffect() {
        typeId = TYPE_ID;
    }
    
    @Override
    public void enter(World world, Entity entity, float deltaTime) {
        Components.attachments.get(entity).remove(sprite);
        sprite.destroy();
    }

    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
        elapsed = 0;
    }

    @Override
    public void step(World world, Entity entity, float deltaTime) {
        elapsed = 0;

        sprite = EntityFactory.createBasicEntity(world, -1100, -1000, "fx_cure", 32, 32, 34);
        Components.attachments.get(entity).add(sprite);
    }
    
    @Override
    public boolean check(World world, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        
        timer += deltaTime;
        
        // The comparison is strict and the overshoot stays in timer. With interval 1 and ticks of
        // 0.6, the heal fires on the second tick and 0.2 carries over. At most one heal happens
        // per call.
        if (timer > interval) {
            timer -= interval;
            
            Health lhp = Components.healths.get(entity);
            if (lhp != null) {
                // The heal is interval times maxHp times healRatio, truncated to long: 1 times
                // 1000 times 0.02 gives 20. Entities without a Health component get no heal.
                GameUtils.healWithEffect(world, entity, (long)(interval * lhp.maxHp * healRatio));
            }
        }
        
        return elapsed >= duration;
    }
}
