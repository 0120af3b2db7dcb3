/*
 * A timed buff that attaches a "buff_revive" sprite in step and, on every check, raises the
 * entity's hit-pool ActorState extraDamage, buffSpeed and buffRange until delay passes duration.
 * enter detaches and destroys the sprite. Chaining restarts the delay and keeps the new duration.
 */
package game.effect;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class ReviveBuffEffect extends ActionNode {
    public static  final int TYPE_ID = IdGenerator.nextId();
    
    public float speedBonus;
    public float hpBonus;
    public float rangeBonus;
    
    private Entity sprite;
    
    public ReviveBuffEffect() {
        typeId = TYPE_ID;
    }
    
    private void clearState() {
    }

    @Override
    public void enter(World world, Entity entity, float deltaTime) {
        // Needs the sprite from step. It is detached before it is destroyed.
        Components.attachments.get(entity).remove(sprite);
        sprite.destroy();
    }

    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
        delay = 0;
    }

    @Override
    public void step(World world, Entity entity, float deltaTime) {
        clearState();
        delay = 0;

        sprite = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_revive", 32, 32, 34);
        Components.attachments.get(entity).add(sprite);
    }

    @Override
    public boolean check(World world, Entity entity, float deltaTime) {
        delay += deltaTime;

        ActorState hit = GameWorld.hitPool.get(entity);
        // Applied on every check. hpBonus and speedBonus are added whole on each call, while
        // rangeBonus is scaled by deltaTime, so 2 range per second over a 0.5 s tick adds 1.
        hit.extraDamage += hpBonus;
        hit.buffSpeed += speedBonus;
        hit.buffRange += rangeBonus * deltaTime;
        
        return delay > duration;
    }
    
    @Override
    public void reset() {
        super.reset();
        clearState();
    }
}
