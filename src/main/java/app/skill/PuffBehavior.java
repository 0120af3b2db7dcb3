/*
 * Holds an entity in a puff effect for lifetime seconds, then spawns a popup above it and calls
 * advance. onStart pauses the entity's hitPool entry and shows the puff reflex effect. Once
 * elapsed passes lifetime, onUpdate unpauses that entry and spawns a popup built from color and
 * scale, half the entity's bulletPool height above its position.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class PuffBehavior extends BaseTask {
   public static final int typeId97 = IdGenerator.nextId();

   public float lifetime;
   public long color;   
   public float scale;
   
   { this.typeId = typeId97; }
   
   private float elapsed;
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      elapsed = 0;
      // Stays paused for the whole lifetime; onUpdate clears the flag before advancing.
      GameWorld.hitPool.get(entity).paused = true;
      
      GameUtils.showReflexEffect(entity, "puff", false, 
            false, 1);
   }
   
   @Override
   public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
      elapsed += dt;
      
      if (elapsed > lifetime) {
         GameWorld.hitPool.get(entity).paused = false;
         
         Range pos = Components.positions.get(entity);         
                  
         UiUtils.spawn(world, Actions2.createPopup(color, 
               pos.min, pos.max + GameWorld.bulletPool.get(entity).height / 2, scale));
         
         advance(world, ctx, entity, dt);
      }
   }
}
