/*
 * Runs a scripted sequence in four phases driven by phase and phaseTime. Phase 1 slides the entity
 * right to panelWidthB over 1.5 s with a move animation. Phase 2 pauses 0.1 s and queues message
 * 64. Phase 3 slides it left to bottomMargin over 1.5 s while scrolling the game screen's panels
 * and passing each frame's move to the spell sprite's EnemyAiSkill. Phase 4 waits 0.5 s, then
 * calls advance and queues message 11. Each update on a live entity also runs a once-per-second
 * profile charge in chapter 102 and re-sends message 12 while dropableGroup is not empty.
 */
package app.skill;

import app.battle.WaveSpawner;
import app.battle2.MessageEvent;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.geom.Range;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;
import systems.EventSystem;

public class PhaseBehavior extends BaseTask {
   public static final int typeId92 = IdGenerator.nextId();

   { this.typeId = typeId92; }   

   /**
    * Seconds in the current phase; zeroed on each phase change.
    */
   private float phaseTime;
   private float startX;
   private int phase;
   private float animTimer;
   /**
    * Entity x at the previous phase-3 frame, used to measure how far it moved.
    */
   private float lastX;
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      phaseTime = 0;
      animTimer = 0;
      startX = Components.positions.get(entity).min;
      phase = 1;
      float distance = GameData.panelWidthB - startX;
      // The animation speed factor grows with distance, one unit per 200 units of travel, and
      // never drops below 1. Example: startX 100 and panelWidthB 700 give a factor of 3.
      GameWorld.bulletPool.get(entity).playAnimationScaled(0, "move", true, Math.max(1, distance / 200));
      
      MessageEvent msg = MessageEvent.create(12);
      world.getSystem(EventSystem.class).dispatchEvent(msg);
   }

   @Override
   public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
      phaseTime += dt;
      if (entity.id == -1) {
         return;
      }
      // check game state
      animTimer += dt;
      if (animTimer > 1.0f) {
         // Subtracting instead of zeroing keeps the leftover time, so the one-second ticks do not
         // drift.
         animTimer -= 1.0f;
         
         BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
         if (hero.chapter.chapterId == 102) {
            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            saveProfile.userData.decrementSpirits();
            saveProfile.userData.consumeEndlessTime();
         }
      }
      if (GameWorld.dropableGroup.size() > 0) {
         MessageEvent msg = MessageEvent.create(12);
         world.getSystem(EventSystem.class).dispatchEvent(msg);
      }
      
      float t;
      BattleHero hero;
      GameController gameController;
      
      switch (phase) {
      case 1:
         t = phaseTime / 1.5f;
         Range pos = Components.positions.get(entity);
         if (t < 1.0f){
            // A linear move over 1.5 s: at phaseTime 0.75 the entity is halfway.
            pos.min = startX + t * (GameData.panelWidthB - startX);
         } else {
            // Snaps exactly onto the end point, because t may overshoot 1.
            pos.min = GameData.panelWidthB;
            phase = 2;
            phaseTime = 0;
            GameWorld.bulletPool.get(entity).playAnimation(0, "idle", true);                        
         }         
         break;
       
      case 2:
         if (phaseTime < 0.1f)
            return;
         phaseTime = 0;
         phase = 3;
         GameWorld.bulletPool.get(entity).playAnimation(0, "idle", true);
         // Phase 3 starts from where phase 1 ended, and lastX starts there too, so the first
         // phase-3 delta measures only that frame's move.
         lastX = startX = Components.positions.get(entity).min;
         
         MessageEvent msg = MessageEvent.create(64);
         world.getSystem(EventSystem.class).queueEvent(msg);
         break;
         
      case 3:
         t = phaseTime / 1.5f;
         // Scroll step per wave. Example: wave 3, t 0.5 and no bonus scroll by -2.5 times this
         // step, and the end of the phase lands on -3 times it, so the scroll joins the final call
         // without a jump.
         final float rightPoint = GameData.panelWidthB - GameData.bottomMargin;
         hero = ServiceLocator.get().getInstance(BattleHero.class);
         pos = Components.positions.get(entity);
         
         gameController = ServiceLocator.get().getInstance(GameController.class);
         WaveSpawner spawner = ServiceLocator.get().getInstance(WaveSpawner.class);
         float comboFactor = 0;
         // Special chapters shift the scroll by ten more steps.
         if (hero.chapter.isSpecialChapter()) {
            comboFactor = 10;
         }
                  
         if (t < 1){    
            pos.min = startX + t * (GameData.bottomMargin - startX);            
            
            // The shake offset grows with t, wave, and a +10 combo bonus while the combo is
            // active.
            gameController.screen.getGameScreen().scrollPanels(-rightPoint * 
                  (hero.wave - 1 + t + comboFactor), t);
            
         } else {
            pos.min = GameData.bottomMargin;
            phase = 4;
            phaseTime = 0;
            
            gameController.screen.getGameScreen().scrollPanels(
                  -rightPoint * (hero.wave + comboFactor), 1);
            
            msg = MessageEvent.create(66);
            world.getSystem(EventSystem.class).queueEvent(msg);
         }
         
         // Horizontal move made this frame, forwarded to the spell sprite's skill.
         float delta = pos.min - lastX;
         lastX = pos.min;
         if (GameGlobals.spellSprite != null && GameGlobals.spellSprite.id != -1) {
            EnemyAiSkill ai2 = (EnemyAiSkill) Components.stateStacks.get(GameGlobals.spellSprite).findState(EnemyAiSkill.ID);
            if (ai2 != null) {
               ai2.advanceMove(delta);
               return;
            }
         }
         break;
         
      case 4:
         if (phaseTime >= 0.5f) {
            advance(world, ctx, entity, dt);
            msg = MessageEvent.create(11);
            world.getSystem(EventSystem.class).queueEvent(msg);
         }
         break;
      }      
   }
}
