/*
 * Carries out a hero skill after a hit by looking up its effect row and dispatching on the row's
 * type number to one spell routine. Each routine reads its tuning from the row's param1, paramF1
 * and paramF2 fields, and many of them divide param1 by 100 to get a scale. Targets come from the
 * shared groups on GameWorld. Several routines center a fixed-size box on one chosen entity and
 * affect every group member whose position point falls inside it.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;

import app.bounds.MathHelper;
import app.bounds.UiUtils;
import app.collect.SortableList;
import ecs.Entity;
import ecs.World;
import app.data.EffectTable;
import app.data.PetTable2.PetInfo;
import game.effect.EffectFactory;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.core.Components;
import app.geom.Range;
import app.core.ServiceLocator;
import app.skill.DelayedDamageSkill;
import app.skill.PooledObjects;
import app.slot.ActorState;
import app.slot.NoopComponent;

public class SpellEffects {

  /**
   * A skill id missing from heroSkills does nothing, and so does any type not listed. Only the
   * clone, deep-damage, bullet-storm, seal, magic and gold routines receive petInfo.
   */
  public static void applySpell(World world, Entity attacker, Entity defender, ActorState bulletHit, int skillId, PetInfo petInfo) {
    SaveProfile mirWorld = ServiceLocator.get().getInstance(SaveProfile.class);
    EffectTable.Effect effect = mirWorld.heroSkills.get(skillId);
    if (effect == null) {
      // not defined in skill table
      return;
    }
    switch (effect.type) {
      case 4:
        applyHeal(world, attacker, defender, bulletHit, effect);
        break;
      case 6:
        applySlowdown(world, attacker, defender, bulletHit, effect);
        break;
      case 7:
        applyShield(world, attacker, defender, bulletHit, effect);
        break;
      case 8:
        applyReduceDamage(world, attacker, defender, bulletHit, effect);
        break;
      case 9:
        applyClone(world, attacker, defender, bulletHit, effect, petInfo);
        break;
      case 14:
        applyDeepDamage(world, attacker, defender, bulletHit, effect, petInfo);
        break;
      case 17:
        applyBulletStorm(world, attacker, defender, bulletHit, effect, petInfo);
        break;
      case 18:
        applySealRed(world, attacker, defender, bulletHit, effect, petInfo);
        break;
      case 19:
        applyMagicSpell(world, attacker, defender, bulletHit, effect, petInfo);
        break;
      case 20:
        applyGoldSpell(world, attacker, defender, bulletHit, effect, petInfo);
        break;
      default:
        break;
    }
  }

  private static void applyClone(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect,
      PetInfo petInfo) {

    // With three or more clones already present this returns, so no more than three exist at once,
    // and each gets a distinct id from 1 to 3.
    if (GameWorld.mirCloneGroup.size() > 2) {
      return;
    }

    // The pooled IntArray may still hold values from an earlier use, so it is cleared first. It
    // goes back to the pool on every path past this point.
    IntArray validIds = Pools.obtain(IntArray.class);
    validIds.clear();
    validIds.add(1);
    validIds.add(2);
    validIds.add(3);

    // Now remove any existing ids from this list.
    int size = GameWorld.mirCloneGroup.size();
    for (int c = 0; c < size; c++) {
      DelayedDamageSkill skill = (DelayedDamageSkill) GameUtils.getTargetBar(GameWorld.mirCloneGroup.get(c),
          DelayedDamageSkill.TYPE_ID);
      // Each existing clone's hitCount is treated as its id and removed from the candidates. For
      // example, clones using 1 and 3 leave only 2.
      validIds.removeValue(skill.hitCount);
    }

    if (validIds.size > 0) {
      // The last valid index is the bound passed to randomInt. With one candidate left, that bound
      // is 0.
      int r = MathHelper.randomInt(validIds.size - 1);
      int idValue = validIds.get(r);

      ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_clone_hero.mp3");
      // petInfo must be non-null on this path because its heroBullet is read.
      Entity spell = EntityFactory.createSpellEffect(world, idValue, bulletHit.skillData.lv, petInfo.heroBullet,
          effect.param1, effect.paramF2, (long) bulletHit.rollDamage());

      Range range = Components.positions.get(spell);
      // The clone effect is drawn 10 units right of the new spell entity's position.
      EntityFactory.createEffect(world, range.min + 10f, range.max, "fx_clone");
    }

    Pools.free(validIds);
  }

  private static void applyHeal(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect) {
    // The line list is taken from bulletHit.tickCount. If it is empty, alienGroup is searched
    // instead, and with no leftmost entity at all, no effect, sound or healing happens.
    SortableList<Entity> defenders = GameUtils.getTargetLineList(bulletHit.tickCount);
    if (defenders.size() == 0) {
      // fall back to all units when the line list is empty
      defenders = GameWorld.alienGroup;
    }

    Entity leftMost = GameUtils.findLeftmostTarget(defenders, null);
    if (leftMost == null) {
      // No targets found so no need to add effect
      return;
    }

    Range range = Components.positions.get(leftMost);
    float coordX = range.min;
    float coordY = range.max;
    EntityFactory.createTweenEffect(world, coordX, coordY, "magic_cure2", 200, 200, 34, 0.1f, 0.4f, 0.4f, Interpolation.pow2Out).add(
        world.createComponent(NoopComponent.class));

    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");

    SortableList<Entity> targets = GameWorld.alienGroup;

    Rectangle healingBox = new Rectangle();// healing box
    healingBox.setSize(188f, 244.4f);
    healingBox.setCenter(coordX, coordY);

    // The heal is the rolled final damage scaled by param1 percent and truncated. For example,
    // 1000 damage with param1 50 heals 500.
    long lostHp = (long) (bulletHit.rollFinalDamage() * (effect.param1 / 100f));
    // Find all intersections
    int total = targets.size();
    for (int c = 0; c < total; c++) {
      Entity player = targets.get(c);
      Range playerPos = Components.positions.get(player);
      // Containment includes the box edges. Only alienGroup members are healed, even when the box
      // was centered on an entity from the line list.
      if (healingBox.contains(playerPos.min, playerPos.max)) {
        GameUtils.healWithEffect(world, player, lostHp);
      }
    }
  }

  private static void applyDeepDamage(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect,
      PetInfo petInfo) {
    // 4% bonus extra damage
    float bonus = bulletHit.damageRoller.get() * 0.04f;
    bulletHit.damageRoller.add((long) (bonus));
    app.task.ActionNode effectSpr = EffectFactory.obtainAnimatedSprite("fx_damage_deep", 181, 229, 10f, 20f, 0.4f, 0.4f);
    GameUtils.applyEffectToTarget(world, attacker, effectSpr);
    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_launch_deep_dmg.mp3");
  }

  private static void applySealRed(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect,
      PetInfo petInfo) {
    Entity target = GameUtils.findMaxYTarget(GameWorld.alienGroup);
    // The spell is dropped when the entity highest in y is the attacker itself.
    if (target == attacker) {
      return;// invalid target
    }
    Range range = Components.positions.get(target);
    EntityFactory
        .createTweenEffect(world, range.min, range.max, "sprite_seal_red", 200, 200, 34, 0.1f, 0.4f, 0.4f, Interpolation.pow2Out)
        .add(world.createComponent(NoopComponent.class));

    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");

    SortableList<Entity> targets = GameWorld.defenderGroup;

    Rectangle healingBox = new Rectangle();// healing box
    healingBox.setSize(188f, 244.4f);
    healingBox.setCenter(range.min, range.max);

    float blockInSecond = effect.paramF1;

    float rateHeroDamage = effect.param1;

    // Find all intersections
    int total = targets.size();
    for (int c = 0; c < total; c++) {
      Entity player = targets.get(c);
      Range playerPos = Components.positions.get(player);
      if (healingBox.contains(playerPos.min, playerPos.max)) {
        // The damage argument comes from each affected entity's own hitPool state times paramF2,
        // not from bulletHit.
        ActorState hitIns = GameWorld.hitPool.get(player);
        GameUtils.applyEffectToTarget(world, player,
            EffectFactory.obtainDimSprite(rateHeroDamage, blockInSecond, 50f, hitIns.rollDamage() * effect.paramF2));
      }
    }

  }

  private static void applyGoldSpell(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect,
      PetInfo petInfo) {
    // param1 is a percentage turned into a 0 to 1 fraction, and paramF2 is passed with its sign
    // flipped.
    float random = effect.param1 / 100f;
    float duration = effect.paramF1;
    float goldFactor = -effect.paramF2;
    // Define spell properties
    Entity mir = UiUtils.spawn(world, PooledObjects.createWEffect(GameData.panelWidthF + 30f, 560f, random, duration, goldFactor,
        GameWorld.defenderGroup));
    GameWorld.groups.add(mir, "gp_spell");
  }

  private static void applyBulletStorm(World world, Entity attacker, Entity defender, ActorState hitData, EffectTable.Effect effect,
      PetInfo petInfo) {
    Range rectangle = Components.positions.get(attacker);
    float scale = effect.param1 / 100f;
    // Damage is the rolled damage scaled by param1 percent. For example, 400 with param1 150 gives
    // 600. The storm starts 30 units right of the attacker.
    long damage = (long) (hitData.rollDamage() * scale);
    EntityFactory.createBulletStorm(world, 0f, rectangle.min + 30f, rectangle.max, damage, -1500f, Color.WHITE, GameWorld.defenderGroup);
    ServiceLocator.get().getInstance(SoundManager.class).playSound("launch_bullet_storm.mp3");
  }

  private static void applyReduceDamage(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect) {
    SortableList<Entity> defenders = GameWorld.defenderGroup;
    // With no defenders the spell ends before any effect or sound. The sound only plays when a
    // rightmost target was found.
    if (defenders.size() == 0) {
      // abort, not visible players on screen
      return;
    }

    Entity rightest = GameUtils.findRightmostTarget(defenders);
    if (rightest == null) {
      return;
    }

    Range range = Components.positions.get(rightest);
    float coordX = range.min;
    float coordY = range.max;
    EntityFactory
        .createTweenEffect(world, coordX, coordY, "magic_reduce_dmg", 227, 273, 34, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out)
        .add(world.createComponent(NoopComponent.class));

    Rectangle gallery = new Rectangle();// healing box
    // The hit box is 1.2 times the tween's 227 by 273 size, which gives 272.4 by 327.6 around the
    // rightmost defender.
    gallery.setSize(227f * 1.2f, 273f * 1.2f);
    gallery.setCenter(coordX, coordY);

    float duration = effect.paramF1;
    float level = effect.param1;

    // Find all intersections
    int total = defenders.size();
    for (int c = 0; c < total; c++) {
      Entity player = defenders.get(c);
      Range playerPos = Components.positions.get(player);
      if (gallery.contains(playerPos.min, playerPos.max)) {
        GameUtils.applyEffectToTarget(world, player, EffectFactory.obtainNamedDrift(duration, level, "buff_reduce_dmg"));
      }
    }

    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_magic_reduce_dmg.mp3");
  }

  private static void applyShield(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect) {
    SortableList<Entity> defenders = GameWorld.alienGroup;
    GameUtils.findLeftmostTarget(defenders, null);

    // One final-damage roll is shared by every shielded member.
    float normalHit = bulletHit.rollFinalDamage();
    int size = defenders.size();
    for (int c = 0; c < size; c++) {
      Entity each = defenders.get(c);
      Range range = Components.positions.get(each);
      EntityFactory.createTweenEffect(world, range.min, range.max, "magic_cure", 211, 266, 34//
          , 0.1f, 0.4f, 0.4f, Interpolation.pow2Out)//
          .add(world.createComponent(NoopComponent.class));

      float duration = effect.paramF1;
      float factor = effect.paramF2;

      // The shield time is paramF1 times the final damage. For example, 2 times 300 gives 600.
      long time = (long) (duration * normalHit * 1f);
      ActorState state = GameWorld.hitPool.get(each);
      // Taking the max means a shield never shortens a longer tick that is already running. A tick
      // of 800 stays 800 against 600.
      state.tick = Math.max(state.tick, time);
      state.rangeBonus = factor;
      GameUtils.applyEffectToTarget(world, each,
          EffectFactory.obtainNamedSprite(effect.param1, "buff_shield", 0f, GameWorld.bulletPool.get(each).height / 2f + 10f));
      GameUtils.setDeathAnimation(each, 0.3f);
    }
  }

  private static void applySlowdown(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect) {
    // New slowdown holes are refused once more than three are present.
    boolean spellOnYune = GameWorld.holeGroup.size() > 3;
    if (spellOnYune) {
      // Skip spells
      return;
    }
    // A missing defender, or one with id -1, produces no hole.
    if (defender != null && defender.id != -1) {
      Range enemy = Components.positions.get(defender);
      Range player = Components.positions.get(attacker);

      // The hole is placed 50 units right of the defender, at the attacker's y. The size casts
      // truncate to 295 by 289.
      Entity bg = UiUtils.spawn(world, PooledObjects.createBlackHole("magic_slowdown", effect.param1, effect.paramF1, effect.paramF2,
          enemy.min + 50f, player.max, (int) 295.1f, (int) 289.9f, GameWorld.defenderGroup));
      GameWorld.groups.add(bg, "gp_spell");
      GameWorld.groups.add(bg, "gp_hole");
    }
  }

  private static void applyMagicSpell(World world, Entity attacker, Entity defender, ActorState bulletHit, EffectTable.Effect effect,
      PetInfo info) {
    Range rectangle = Components.positions.get(attacker);
    float scale = effect.param1 / 100f;
    // Damage is scaled by param1 percent, as in the bullet storm, and the spell starts at the
    // attacker's position.
    long damage = (long) (bulletHit.rollDamage() * scale);
    // Define spell properties
    float startX = rectangle.min;
    float basicY = rectangle.max;
    Entity mir = UiUtils.spawn(world, PooledObjects.createXEffect(startX, basicY, GameWorld.defenderGroup, damage));
    GameWorld.groups.add(mir, "gp_spell");

  }

}
