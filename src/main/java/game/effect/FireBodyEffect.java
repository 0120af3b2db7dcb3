/*
 * A body flame sprite created at -1000, -1000 that spins on each update and fades out over its
 * last half second. The effect ends when delay exceeds duration, and chaining restarts the delay
 * while keeping the new duration.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import ecs.Entity;
import ecs.World;
import app.geom.SpriteState;
import app.core.Components;
import app.game2.EntityFactory;

public class FireBodyEffect extends EffectSkill {
    public static  final int TYPE_ID = IdGenerator.nextId();
    
    

    @Override
    public Entity createEffect(World world, Entity entity) {
        return EntityFactory.createBasicEntity(world, -1000, -1000, "fx_body_fire", 70, 68, 34);
    }
    
    @Override
    public boolean updateEffect(World world, Entity entity, float deltaTime) {
        delay += deltaTime;
        
        // Sprite updates are skipped when the effect entity is null or has id -1.
        if ((effect != null) && (effect.id != -1)) {
            SpriteState sprite = Components.sprites.get(effect);
            // Rotation grows by 240 per second of deltaTime.
            sprite.rotation += 240 * deltaTime;
            if (delay + 0.5f > duration) {
                // Fades by remaining time over 0.5 through pow2Out. With duration 3 and delay
                // 2.75, alpha is 0.5 and tintA becomes 0.75.
                float alpha = Math.max(0, duration - delay) / 0.5f;
                sprite.tintA = Interpolation.pow2Out.apply(alpha);
            }            
        }
        
        return delay > duration;
    }
    
    public FireBodyEffect() {
        typeId = TYPE_ID;
    }

    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
        delay = 0;
    }
}
