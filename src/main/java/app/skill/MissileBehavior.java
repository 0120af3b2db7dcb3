/*
 * Plays a missile strike in three states driven by state and stateTime. onStart spawns the missile
 * sprite at the launch point and plays a launch sound. State 1 waits 0.2 s. State 2 flies the
 * missile up past the top of the screen, then picks a target point and moves the missile above it,
 * flipped. State 3 waits 0.5 s and drops it until it passes the target height. On impact the
 * task's entity is destroyed, a falling ground-hit sprite is spawned, and each enemy whose
 * position lies inside hitArea gets a damage message queued.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import app.core.ScreenSize;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameData;
import app.game2.SoundManager;
import app.geom.Gravity;
import app.geom.Range;
import app.geom.SpriteState;
import app.battle2.MessageEvent;
import app.core.ServiceLocator;
import app.slot.MoveTween;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;
import systems.EventSystem;

public class MissileBehavior extends BaseTask {
   public static final int typeId94 = IdGenerator.nextId();

   public float launchX, launchY;
   /**
    * Shared list, read both to pick the target and to test which enemies are hit.
    */
   public SortableList<Entity> enemies;
   public long damage;

   { this.typeId = typeId94; }
   
   /**
    * Seconds spent in the current state; zeroed on each state change.
    */
   private float stateTime;
   private int state;
   /**
    * The missile sprite entity held by this task; null when none is alive.
    */
   private Entity missile;
   private float targetX, targetY;
   /**
    * A 200 by 240 box recentred on the impact point; an enemy is hit when its position point lies
    * inside it.
    */
   private Rectangle hitArea = new Rectangle(0, 0, 200, 240);
     
   
   private void destroyMissile() {
      if (missile != null) {
         missile.destroy();
         missile = null;
      }
   }
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {     
      stateTime = 0;
      state = 1;
      
      // Removes a missile left over from an earlier run of this task before spawning a new one;
      // reset does the same.
      destroyMissile();
      
      missile = EntityFactory.createBasicEntity(world, launchX, launchY, "pink_fly", 80, 130, 18);
      ServiceLocator.get().getInstance(SoundManager.class).playSound("launch_missile_stanley2.mp3");
   }

   @Override
   public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
      stateTime += dt;
      
      switch (state) {
      case 1:
         if (stateTime > 0.2f) {
            stateTime = 0;
            state = 2;
         }
         break;
         
      case 2:
         if (missile != null && missile.id != -1) {
            Range missilePos = Components.positions.get(missile);               
            // Rises at 1000 units per second.
            missilePos.max += dt * 1000;
            
            // The 400-unit margin puts the missile fully off screen before it is moved across to
            // the target.
            if (missilePos.max > ScreenSize.height + 400) {
               stateTime = 0;
               state = 3;
               
               SpriteState sprintTransform = Components.sprites.get(missile);
               if (sprintTransform != null) {
                  sprintTransform.flipY = true;
               }
               
               // With no live enemy, a random point is used instead.
               Entity enemy = GameUtils.getLastTarget(enemies);
               
               if (enemy != null && enemy.id != -1) {
                  Range targetPos = Components.positions.get(enemy);
                  targetX = targetPos.min;
                  targetY = targetPos.max;
               } else {
                  targetX = MathHelper.randomFloat(GameData.bottomMargin + 100, GameData.panelWidthF);
                  targetY = MathHelper.randomInt(50, 269);
               }
               
               // Only x changes here; y stays above the screen, so the drop in state 3 starts off
               // screen.
               missilePos.min = targetX;
            }
         }
         break;
         
      case 3:
         // For the first 0.5 s of this state the missile waits and does not move.
         if (stateTime > 0.5f) {
            if (missile != null && missile.id != -1) {
               Range missilePos = Components.positions.get(missile);               
               // Falls at 1500 units per second, faster than the climb.
               missilePos.max -= dt * 1500;
               
               //hit target
               if (missilePos.max < targetY) {
                  entity.destroy();
                  
                  float hitX = missilePos.min;
                  float hitY = missilePos.max;
                  float hitScale = 0.3f;
                  
                  Entity hitEffect = EntityFactory.createTweenSprite(world, hitX, hitY, 
                        "sprite_hit_ground", 128, 44, 34, hitScale, 0.1f, null);
                  // MoveTween and Gravity make the hit sprite drift sideways and fall.
                  MoveTween tween = world.createComponent(MoveTween.class);
                  tween.weight = 6;
                  tween.velocityX = 6;
                  hitEffect.add(tween);                   
                  Gravity gravity = world.createComponent(Gravity.class);
                  gravity.force = 0.6f;
                  hitEffect.add(gravity);            

                  hitArea.setCenter(hitX, hitY);

                  SortableList<Entity> enemies = this.enemies;
                  EventSystem eventSystem = world.getSystem(EventSystem.class);
                  // Every enemy in the list is tested, so one strike can hit several.
                  for (int i = 0, n = enemies.size(); i < n; i++) {
                     Entity e = enemies.get(i);
                     Range targetPosition = Components.positions.get(e);
                     if (hitArea.contains(targetPosition.min, targetPosition.max)) {
                        GameUtils.healTargetsOfType(11, damage);
                        
                        MessageEvent msg = MessageEvent.create(4);
                        // Each enemy hit gets the same damage value, queued on the event system
                        // rather than dispatched.
                        msg.set(entity, e, damage, 2);
                        eventSystem.queueEvent(msg);
                     }
                  }
               }
            }
         }
         break;
      }
   }
   
   @Override
   public void reset() {
      super.reset();
      destroyMissile();
   }
}
