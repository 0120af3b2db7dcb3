/*
 * Flies the owning entity along an arc from where it stood at start onto a target entity, then
 * attaches a reward effect to that target. onStart records the start point. Each onUpdate re-reads
 * the target's current position, so a moving target is still reached; it also spins the sprite and
 * eases progress with pow2Out. When progress reaches 1, the entity is destroyed and an effect
 * built from rewardType is applied to the target. If the target is gone first, the entity is only
 * destroyed.
 */
package app.skill;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import systems.Context2;

public class ArcFlyBehavior extends BaseTask {
   public static final int typeId95 = IdGenerator.nextId();

   /**
    * Flight time in seconds; progress is elapsed / duration, so it must be above zero.
    */
   public float duration;
   public Entity target;
   public int rewardType;
   
   { this.typeId = typeId95; }
   
   private float elapsed;
   private float startX, startY;
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      Range pos = Components.positions.get(entity);
      elapsed = 0;
      startX = pos.min;
      startY = pos.max;
   }

   @Override
   public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
      elapsed += dt;
      
      if (target == null || target.id == -1) {
         entity.destroy();
         return;
      }
      
      Range targetPos = Components.positions.get(target);
      Range pos = Components.positions.get(entity);
      SpriteState sprite = Components.sprites.get(entity);
      // Spins 720 degrees per second, two full turns each second.
      sprite.rotation += dt * 720;
      
      float targetX = targetPos.min;
      float targetY = targetPos.max;
      
      float progress = elapsed / duration;
      float t = Interpolation.pow2Out.apply(progress);
            
      if (progress < 1) {
         pos.min = startX + t * (targetX - startX);                          
         // sin(t * pi) is 0 at both ends and peaks at t = 0.5, so the arc rises up to 200 units
         // above the straight line but still lands exactly on the target.
         pos.max = startY + t * (targetY - startY)
               + 200 * MathUtils.sin(t * 3.1415927f);
         
      } else {         
         entity.destroy();
         
         // attach fx to target
         app.task.ActionNode fx = EffectFactory.obtainPlainSprite(rewardType);      
         GameUtils.applyEffectToTarget(world, target, fx);         
      }
   }
}
