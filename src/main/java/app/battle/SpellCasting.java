/*
 * Records spell levels on a unit and fires their effects. castSpell adds the level to the unit's
 * item list from GameWorld.trailPool, applies a cloud effect chosen by id, renumbers the unit's
 * OrbitSkill behaviors, then calls playCastEffect. castQueuedSpells feeds castSpell from the
 * BattleHero's available skills, looked up in the profile's orbs. playCastEffect builds an area
 * action or tween for the spell id against GameWorld.alienGroup and adds spawned entities to the
 * "gp_spell" group. findSpellAction searches the same list that castSpell fills.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;

import ecs.Entity;
import ecs.World;

import app.bounds.UiUtils;
import app.collect.SortableList;
import app.data.LevelTable;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.BehaviorStack;
import app.geom.Range;
import app.skill.PooledObjects;
import app.slot.ActorState;
import app.slot.ItemList;
import app.slot.NoopComponent;
import app.task.ActionNode;
import app.task.BaseTask;

import app.core.ServiceLocator;

import game.effect.EffectFactory;
import game.effect.OrbitSkill;

import app.core.Components;

import java.util.Iterator;

public class SpellCasting {
   /**
    * Each of these six helpers obtains its cloud effect from the level info and applies it to the
    * unit, always returning true, so castSpell returns true for ids 1 to 6.
    */
   private static boolean applyPoisonCloud(World world, Entity unit, LevelTable.LevelInfo orb) {
      GameUtils.applyEffectToTarget(world, unit,
              EffectFactory.obtainPoisonCloud(orb));
      return true;
   }

   private static boolean applyFreezeCloud(World world, Entity unit, LevelTable.LevelInfo orb) {
      GameUtils.applyEffectToTarget(world, unit,
              EffectFactory.obtainFreezeCloud(orb));
      return true;
   }

   private static boolean applySlowCloud(World world, Entity unit, LevelTable.LevelInfo orb) {
      GameUtils.applyEffectToTarget(world, unit,
              EffectFactory.obtainSlowCloud(orb));
      return true;
   }

   private static boolean applyAcidCloud(World world, Entity unit, LevelTable.LevelInfo orb) {
      GameUtils.applyEffectToTarget(world, unit,
              EffectFactory.obtainAcidCloud(orb));
      return true;
   }

   private static boolean applyMistCloud(World world, Entity unit, LevelTable.LevelInfo orb) {
      GameUtils.applyEffectToTarget(world, unit,
              EffectFactory.obtainMistCloud(orb));
      return true;
   }

   private static boolean applySmokeCloud(World world, Entity unit, LevelTable.LevelInfo orb) {
      GameUtils.applyEffectToTarget(world, unit,
              EffectFactory.obtainSmokeCloud(orb));
      return true;
   }

   /**
    * Returns false if the unit has no item list or already holds this exact LevelInfo instance,
    * because contains is called with identity comparison. Otherwise the level is added before the
    * switch, so an id outside 1 to 6 is still stored, renumbered and passed to playCastEffect, but
    * returns false.
    */
   public static boolean castSpell(World world, Entity unit, LevelTable.LevelInfo orb) {
      ItemList slotList = GameWorld.trailPool.get(unit);
      if (slotList == null) {
         return false;
      } else if (slotList.items.contains(orb, true)) {
         return false;
      } else {
         boolean applied = false;
         slotList.items.add(orb);
         // Ids do not map to helpers in declaration order: 1 smoke, 2 mist, 3 freeze, 4 poison, 5
         // acid, 6 slow.
         switch(orb.id) {
         case 1:
            applied = applySmokeCloud(world, unit, orb);
            break;
         case 2:
            applied = applyMistCloud(world, unit, orb);
            break;
         case 3:
            applied = applyFreezeCloud(world, unit, orb);
            break;
         case 4:
            // For id 4 the income update runs before the cloud: the roadSprite entity updates the
            // global coin rate, and any other unit updates its own gold income.
            if ( unit == GameGlobals.roadSprite ){
               GameUtils.updateCoinRate();
            }
            else{
               GameUtils.updateGoldIncome(unit);
            }
            applied = applyPoisonCloud(world, unit, orb);
            break;
         case 5:
            applied = applyAcidCloud(world, unit, orb);
            break;
         case 6:
            applied = applySlowCloud(world, unit, orb);
         }

         // Runs for every newly stored level, whatever its id; it works on the behavior stack, not
         // on the item list.
         renumberSlots(unit);
         playCastEffect(world, unit, orb);
         return applied;
      }
   }

   /**
    * The entries of availableSkills are keys into profile.orbs, and missing keys are skipped.
    * castSpell's results are ignored, and calling this again does not re-add instances that are
    * already stored.
    */
   public static void castQueuedSpells(World world, Entity hero, SaveProfile profile) {
      BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

      for(int i = 0; i < battleHero.availableSkills.size; ++i) {
         int skill = battleHero.availableSkills.get(i);
         LevelTable.LevelInfo orb = profile.orbs.get(skill);
         if (orb != null) {
            castSpell(world, hero, orb);
         }
      }

   }

   /**
    * Does nothing for the roadSprite caster, while GameGlobals.isLoading is set, when the caster
    * has no ActorState in hitPool, or when that state hasMonsterData. Unknown ids fall through to
    * default without effect.
    */
   public static void playCastEffect(World world, Entity caster, LevelTable.LevelInfo spell) {
      if (GameGlobals.roadSprite != caster && !GameGlobals.isLoading) {
         ActorState actorState = GameWorld.hitPool.get(caster);
         if (actorState != null) {
            if (actorState.hasMonsterData()) {
               return;
            }

            // lineId is read here for every id but is only used by case 4 to choose its target
            // list.
            int lineId = actorState.tickCount;

            Entity effect;
            switch(spell.id) {
               case 1: {
                  // Range min and max serve as x and y. Squared distance is compared with the
                  // squared radius: with an int parameter of 100, radiusSq is 10000, and a target
                  // offset by (60, 80) gives dst2 10000, which is not strictly less, so it is
                  // skipped.
                  Range casterRange = Components.positions.get(caster);
                  SortableList<Entity> targets = GameWorld.alienGroup;
                  float radius = spell.getAttachParami1();
                  float radiusSq = radius * radius;
                  float intensity = spell.getAttachParamF1();
                  int count = targets.size();

                  for(int i = 0; i < count; ++i) {
                     Entity target = targets.get(i);
                     Range targetRange = Components.positions.get(target);
                     if (Vector2.dst2(casterRange.min, casterRange.max, targetRange.min, targetRange.max) < radiusSq) {
                        GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainCure(8.2F, intensity, 1.0F));
                     }
                  }

                  effect = EntityFactory.createTweenEffect(world, casterRange.min, casterRange.max, "charge102", 233, 221, 34, 0.2F, 0.4F, 0.3F, null);
                  effect.add(world.createComponent(NoopComponent.class));
                  GameWorld.groups.add(effect, "gp_spell");
                  ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");
                  break;
               }
               case 2: {
                  int i = 0;
                  SortableList<Entity> targets = GameWorld.alienGroup;
                  // The Rectangle is borrowed from the libGDX pool and must reach Pools.free
                  // below. Width and height are set before setCenter because setCenter places the
                  // box using its current size, giving a 300 by 300 box around the caster.
                  Rectangle test = Pools.obtain(Rectangle.class);
                  float intensity = spell.getAttachParamF1();
                  // In this case the int parameter is used as the duration and the float parameter
                  // as the intensity.
                  float duration = spell.getAttachParami1();
                  Range objectRange = Components.positions.get(caster);
                  test.width = 300.0F;
                  test.height = 300.0F;
                  test.setCenter(objectRange.min, objectRange.max);

                  for(int count = targets.size(); i < count; ++i) {
                     Entity target = targets.get(i);
                     Range targetRange = Components.positions.get(target);
                     if (test.contains(targetRange.min, targetRange.max)) {
                        GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainTrail(intensity, duration));
                     }
                  }

                  Pools.free(test);
                  break;
               }
               case 3: {
                  // Integer division of the amount before widening to float.
                  float radius = spell.getAttachParami1() / 2;
                  float value = spell.getAttachParamF1();
                  float posX = Components.positions.get(caster).min;
                  BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
                  // The float parameter scales the hero's total damage, and the product is
                  // truncated to long. For example, 1000 total damage times 1.5 gives 1500.
                  long damage = (long)(hero.getTotalDamage() * value);
                  // The span is centered 50 units to the right of the caster's x. For example, an
                  // int parameter of 301 halves to 150, so the span runs from posX - 100 to posX +
                  // 200.
                  BaseTask action = PooledObjects.obtainAreaDamage(posX - radius + 50.0F, posX + radius + 50.0F, 8.0F, damage, GameWorld.alienGroup, false);
                  effect = UiUtils.spawn(world, action);
                  GameWorld.groups.add(effect, "gp_spell");
                  ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_bounce_monster.mp3");
                  break;
               }
               case 4: {
                  Range myRange = Components.positions.get(caster);
                  SortableList<Entity> lineList = GameUtils.getTargetLineList(lineId);
                  int value = spell.getAttachParami1();
                  float damage = spell.getAttachParamF1();
                  // Damage comes from the caster's own rollFinalDamage scaled by the float
                  // parameter and truncated to long. Targets come from the line list selected by
                  // the caster's tickCount.
                  BaseTask action = PooledObjects.obtainStrike(myRange.min + 50.0F, myRange.max + 400.0F, myRange.max, 200.0F, 0.2F, value, (long)(actorState.rollFinalDamage() * damage), lineList);
                  effect = UiUtils.spawn(world, action);
                  GameWorld.groups.add(effect, "gp_spell");
                  break;
               }
               case 5: {
                  // Here the int parameter becomes the duration and the float parameter the radius
                  // passed to the wave.
                  float duration = spell.getAttachParami1();
                  float radius = spell.getAttachParamF1();
                  Range space = Components.positions.get(caster);
                  effect = UiUtils.spawn(world, PooledObjects.obtainWave(space.min, space.max, 586.5F, 264.0F, radius, duration, GameWorld.alienGroup));
                  GameWorld.groups.add(effect, "gp_spell");
                  ServiceLocator.get().getInstance(SoundManager.class).playSound("strange_wave.mp3");
                  break;
               }
               case 6: {
                  Range currentRange = Components.positions.get(caster);
                  // This is float division, so an int parameter of 250 gives a duration of 2.5.
                  float duration = spell.getAttachParami1() / 100.0F;
                  float radius = spell.getAttachParamF1();
                  SortableList<Entity> targets = GameWorld.alienGroup;
                  int count = targets.size();

                  for(int j = 0; j < count; ++j) {
                     Entity target = targets.get(j);
                     Range targetRange = Components.positions.get(target);
                     // 40000 is 200 squared, so only targets strictly closer than 200 units
                     // receive the burst, whatever the spell's parameters.
                     if (Vector2.dst2(currentRange.min, currentRange.max, targetRange.min, targetRange.max) < 40000.0F) {
                        GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainRingBurst(duration, radius, 10.0F));
                     }
                  }

                  effect = EntityFactory.createTweenEffect(world, currentRange.min, currentRange.max, "sprite_circle2", 246, 246, 34, 0.2F, 0.4F, 0.3F, null);
                  // The tint is applied to the sprite after the tween entity is created.
                  Components.sprites.get(effect).setTint(Color.RED);
                  effect.add(world.createComponent(NoopComponent.class));
                  GameWorld.groups.add(effect, "gp_spell");
                  ServiceLocator.get().getInstance(SoundManager.class).playSound("strange_wave.mp3");
                  break;
               }
               default:
                  break;
            }

         }
      }
   }

   // Numbers the orb skills of the owner in order, starting at 1.
   public static void renumberSlots(Entity owner) {
      if (owner == null) {
         return;
      }

      // An owner with no behavior stack is left unchanged.
      BehaviorStack behaviorStack = Components.behaviorStacks.get(owner);
      if (behaviorStack != null) {
         Iterator iterator = behaviorStack.getBehaviors().iterator();

         // i advances only on OrbitSkill nodes, so other behaviors leave no gaps. For example, a
         // stack of OrbitSkill, another node, then OrbitSkill gets modes 1 and 2.
         for(int i = 1; iterator.hasNext(); ) {
            ActionNode node = (ActionNode)iterator.next();
            if (node instanceof OrbitSkill) {
               ((OrbitSkill)node).setMode(i);
               ++i;
            }
         }
      }

   }

   /**
    * Performs a linear scan and returns the first stored level whose id matches, or null when the
    * unit has no list or nothing matches. Matching is by id, while castSpell rejects duplicates by
    * instance, so with two stored instances of one id only the earlier one is returned.
    */
   public static LevelTable.LevelInfo findSpellAction(Entity unit, int spellId) {
      ItemList list = GameWorld.trailPool.get(unit);
      if (list != null) {
         int count = list.items.size;

         for(int i = 0; i < count; ++i) {
            LevelTable.LevelInfo item = list.items.get(i);
            if (item.id == spellId) {
               return item;
            }
         }
      }

      return null;
   }
}
