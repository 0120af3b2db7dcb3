/*
 * Flies an orb entity from a given start point onto a target entity along an arc, then plays a
 * recycle sound and attaches a pulse effect to the target. The start point is supplied by the
 * caller. pow2In easing makes the orb start slowly and speed up toward the end. If the target is
 * gone, the orb is only destroyed.
 */
package app.skill;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import systems.Context2;

public class OrbRecycleBehavior extends BaseTask {
   public static final int typeId93 = IdGenerator.nextId();

   /**
    * Set by the caller before the task runs; onStart does not read the entity's position.
    */
   public float startX, startY;
   public float duration;
   public int kind;
   public Entity target;

   { this.typeId = typeId93; }

   private float elapsed;   

   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      elapsed = 0;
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
      float targetX = targetPos.min;
      float targetY = targetPos.max;
      
      float progress = elapsed / duration;
      // Example: halfway through, progress 0.5 gives t = 0.25, so the orb has covered only a
      // quarter of the distance.
      float t = Interpolation.pow2In.apply(progress);
            
      if (progress < 1) {         
         pos.min = startX + t * (targetX - startX);                          
         pos.max = startY + t * (targetY - startY)
               + 130 * MathUtils.sin(t * 3.1415927f);
         
      } else {         
         entity.destroy();
         
         // attach fx to target
         ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_recycle_orb.mp3");
         app.task.ActionNode effect = EffectFactory.obtainPulseSprite(.4f, "fx_recycle_orb", 151, 151, 0, 0, false);
         GameUtils.applyEffectToTarget(world, target, effect);         
      }
   }
}
