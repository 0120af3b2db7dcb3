/*
 * Drops a timed shower of stones and deals area damage where each lands. While remaining is above
 * zero, a stone of random size is spawned near spawnX at spawnY every interval seconds, with a
 * random downward speed, and is tracked in stones. Each update adds gravity to every tracked
 * stone. A stone at or below groundY is destroyed, shows an explosion, damages targets within 100
 * units and plays a sound. About 2 s after the last spawn the task's entity is destroyed. onStart
 * and reset destroy any stones still tracked.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.Vector3Data;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import systems.Context2;

public class StoneRainBehavior extends BaseTask {
   public static final int typeId90 = IdGenerator.nextId();

   public int remaining;
   public float interval;
   public long attackerId;
   public float spawnX, spawnY, groundY, speed;
   public SortableList<Entity> targets;
   
   { this.typeId = typeId90; }
   
   private float timer;   
   /**
    * Stones held by this task; each is destroyed either on landing or by clearStones.
    */
   private Array<Entity> stones = new Array<Entity>();
   
   private void clearStones() {
      for (int i = 0, n = stones.size; i < n; i++) {
         Entity s = stones.get(i);
         s.destroy();         
      } 
      stones.clear();
   }
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      timer = 0;
      clearStones();
   }
   
   @Override
   public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {     
      for (int i = 0 ; i < stones.size; i++) {
         Entity s = stones.get(i);
         
         Vector3Data vel = Components.velocity.get(s);
         // Adds gravity of 1000 units per second squared to the stone's velocity.
         vel.y -= 1000 * dt;
         
         Range pos = Components.positions.get(s);
         if (pos.max <= groundY) {
            s.destroy();            
            // Removing by identity shifts later stones down one place, so the i-- below revisits
            // the same index.
            stones.removeValue(s, true);            

            EntityFactory.createEffect(world, pos.min, pos.max, "fx_explode1");
            float radius = 100;
            GameUtils.damageTargetsInRadius(world, pos.min, pos.max, radius, 
                  attackerId, targets, 1);            
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_explode_short.mp3");
            i--;
         }         
      }
      
      //spawn stone
      if (remaining > 0) {
         timer += dt;         
         if (timer >= interval) {
            // Subtracting keeps the leftover time, so spawns stay spaced by interval on average,
            // at most one stone per update.
            timer -= interval;
            remaining--;
            
            // Here speed sets the horizontal scatter around spawnX.
            float x = spawnX + MathHelper.randomSpread(speed);
            float y = spawnY; 
            float scale = MathHelper.randomFloat(0.5f, 1.0f);            
            // Size scales with the random factor: at 0.5 the stone is 56 by 71.
            Entity e = EntityFactory.createBasicEntity(
               world, x, y, "sprite_stone", (int)(112 * scale), (int)(142 * scale), 34);            
            
            Vector3Data vel = world.createComponent(Vector3Data.class);
            // Initial fall speed of 600 to 1000 units per second, downward.
            vel.y = -MathHelper.randomInt(600, 1000);
            e.add(vel);            
            stones.add(e);
         }
              
      } else {         
         // The timer keeps running from the last spawn's leftover, so the task ends a little over
         // 2 s later.
         timer += dt;
         if (timer > 2) {
            entity.destroy();
         }
      }
   }

   @Override
   public void reset() {
      super.reset();
      clearStones();
   }
}
