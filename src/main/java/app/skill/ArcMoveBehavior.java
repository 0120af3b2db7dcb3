/*
 * Moves a projectile entity from its start point toward the entity its Camera2D component targets,
 * bending the path by sine bulges on both axes, and turns the sprite to face its direction of
 * travel. When progress reaches 1, it calls advance and dispatches an EffectEvent carrying
 * hitFlags and tag from this entity to the target. The target is re-read each frame, so the path
 * follows a moving target. If the target is gone, the projectile is destroyed.
 */
package app.skill;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.SpriteState;
import app.battle2.EffectEvent;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import systems.Context2;
import systems.EventSystem;

public class ArcMoveBehavior extends BaseTask {
   public static final int typeId91 = IdGenerator.nextId();

   /**
    * Peak offsets added on x and y at mid-flight; sin(t * pi) is zero at t = 0 and t = 1, so the
    * start and end points are unchanged.
    */
   public float arcX, arcY;      
   public float duration;   
   /**
    * Degrees added to the travel heading, for sprites whose art does not point along +x.
    */
   public float angleOffset;   
   
   public int hitFlags;
   public long tag;
   /**
    * Optional easing; when null, t equals raw progress and the motion is linear.
    */
   public Interpolation interpolation;
   
   { this.typeId = typeId91; }
   
   private float elapsed;   
   private float startX, startY;
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      elapsed = 0;
      
      Range pos = Components.positions.get(entity);
      startX = pos.min;
      startY = pos.max;
   }
   
   @Override public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
      Camera2D cam = Components.cameras.get(entity);
      
      //check target
      Entity target = cam.target;
      if (target == null || target.id == -1) {
         entity.destroy();
         return;
      }
      
      //animate
      elapsed += dt;
      float progress = elapsed / duration;
      float t = progress;
      if (interpolation != null) {
         t = interpolation.apply(progress);
      }
      
      if (progress < 1) {      
         //get target position
         Range targetPos = Components.positions.get(cam.target);         
         // The target has no position this frame, so the projectile stays where it is and tries
         // again next frame.
         if (targetPos == null) return;
         
         Range pos = Components.positions.get(entity); 
         SpriteState sprintTransform = Components.sprites.get(entity);
         
         // Borrowed from the libGDX pool and freed below, so no Vector2 is allocated per frame.
         Vector2 vel = Pools.obtain(Vector2.class);
         
         float oldX = pos.min;
         float oldY = pos.max;
         
         //interpolate position
         pos.min = startX + t * (targetPos.min - startX)
               + arcX * MathUtils.sin(t * 3.1415927f); 

         pos.max = startY + t * (targetPos.max - startY) 
               + arcY * MathUtils.sin(t * 3.1415927f);
               
         //orient bullet
         vel.set(pos.min, pos.max).sub(oldX, oldY).nor();                     
         sprintTransform.rotation = vel.angle() + angleOffset;        
         Pools.free(vel);
         
      } else {
         // Calls the base task's advance first, then reports the hit below.
         advance(world, ctx, entity, dt);
         
         //send effect event
         EffectEvent msg = world.createComponent(EffectEvent.class);
         msg.type = hitFlags;
         msg.source = entity;
         msg.target = cam.target;
         // The tag value travels in the event's time field.
         msg.time = tag;         
         world.getSystem(EventSystem.class).dispatchEvent(msg);         
      }
   }
}
