/*
 * A timed damage effect. step attaches a sprite to the entity, check lowers the entity's
 * ActorState extraDamage on every call until delay passes duration, and enter detaches and
 * destroys the sprite. Chaining onto an earlier bleed keeps the stronger damage and the longer
 * duration.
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

public class BleedEffect extends ActionNode {

    public static final int TYPE_ID = IdGenerator.nextId();
    
    public float damagePerSecond;
    public String spriteName;
    
    private Entity sprite;
    
    public BleedEffect() {
        typeId = TYPE_ID;
    }
    
    private void clearState() {
    }
    
    @Override
    public void enter(World world, Entity entity, float deltaTime) {
        // Needs the sprite created by step. It is taken out of the entity's attachments before it
        // is destroyed.
        Components.attachments.get(entity).remove(sprite);
        sprite.destroy();
    }

    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
        // The cast assumes prev is a BleedEffect. Each value keeps the larger of the two: an old 5
        // dps for 3 s merged with a new 2 dps for 4 s gives 5 dps for 4 s, with delay restarted.
        BleedEffect old = (BleedEffect)prev;
        delay = 0;
        damagePerSecond = Math.max(damagePerSecond, old.damagePerSecond);
        duration = Math.max(duration, old.duration);
    }

    @Override
    public void step(World world, Entity entity, float deltaTime) {
        delay = 0;

        // Created at -1000, -1000 and added to the entity's attachments. enter later removes and
        // destroys this same entity.
        sprite = EntityFactory.createBasicEntity(world, -1000, -1000, spriteName, 32, 32, 34);
        Components.attachments.get(entity).add(sprite);
    }
    
    @Override
    public boolean check(World world, Entity entity, float deltaTime) {
        delay += deltaTime;
        
        ActorState hit = GameWorld.hitPool.get(entity);
        // Each call subtracts damagePerSecond times the roller's current value. With 4 dps and a
        // roll of 1.5, extraDamage drops by 6.
        hit.extraDamage -= damagePerSecond * hit.damageRoller.get();
        
        return delay > duration;
    }    

    @Override
    public void reset() {
        super.reset();
        clearState();
    }
}
