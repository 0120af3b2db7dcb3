/*
 * Moves a lightning particle one hop to the closest living entity in its pool and shows the hit.
 * attackNearestEnemy chooses the target, and playHitEffect applies shake, sound and a queued
 * damage event, then draws a brief trail. The particle's speed and angle are read and written as
 * its x and y, and each Range's min and max as a target's x and y.
 */
package app.battle;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import app.battle2.MessageEvent;
import ecs.Entity;
import ecs.World;
import app.core.Components;
import game.effect.ColorResetEffect;
import game.effect.EffectFactory;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.SoundManager;
import app.geom.Particle;
import app.geom.Range;
import app.collect.SortableList;
import app.core.ServiceLocator;
import app.slot.TargetHolder;
import systems.EventSystem;

public class LightningAttack {

  /**
   * The start point is read before the particle is moved, so the trail spans the whole hop. The
   * type-4 event carries the particle's parent, the struck entity and the seed, and EventSystem
   * handles it later rather than here.
   */
  private static void playHitEffect(World world, final Particle bullet, final Entity hit) {
    TrailRenderer.TrailBuilder fx = new TrailRenderer.TrailBuilder();
    Range range = Components.positions.get(hit);
    float startX = bullet.speed;
    float startY = bullet.angle;
    float endX = range.min;
    float endY = range.max;
    if (bullet.age == 1) {
      bullet.speed = endX;
      bullet.angle = endY;
    }
    // hit fx
    GameUtils.applyEffectToTarget(world, hit, EffectFactory.obtainShake(1f));
    ServiceLocator.get().getInstance(SoundManager.class).playSound("hit_lightning.mp3");
    EntityFactory.createEffect(world, endX, endY, "hit_ell2");
    MessageEvent event = MessageEvent.create(4);
    event.set(bullet.parent, hit, bullet.seed, 1);
    world.getSystem(EventSystem.class).queueEvent(event);
    // The hit's damage (the particle's seed) goes to the hero's damage tally.
    GameUtils.addGems(bullet.seed);
    bullet.speed = endX;
    bullet.angle = endY;
    fx.setStart(startX, startY).setEnd(endX, endY)
    //
        .setTexture(ServiceLocator.get().getInstance(GameAssets.class).get("textures/light_test.png", Texture.class))
        //
        .setLifetime(0.1f)//
        .setWidth(0.5f)//
        .setFadeOutTime(0.11f);
    // The trail gets its own entity that holds the builder in a TargetHolder, and init runs only
    // after that component is attached.
    Entity trailEntity = world.createEntity();
    TargetHolder trailComp = world.createComponent(TargetHolder.class);
    trailComp.element = fx;
    trailEntity.add(trailComp);
    trailEntity.init();
  }

  public static void attackNearestEnemy(World world, final Particle particle) {
    float bx = particle.speed;
    float by = particle.angle;
    SortableList<Entity> pool = particle.pool;
    // Squared distances rank targets the same way real distances do, without a square root. The
    // bound stays at Float.MAX_VALUE until a candidate is taken, and the fallback pass relies on
    // that.
    float minDst2 = Float.MAX_VALUE;
    Entity aim = null;
    // nearest active target without the flag
    for (int i = 0, c = pool.size(); i < c; i++) {
      Entity c_aim = pool.get(i);
      if (Components.healths.get(c_aim).isAlive()) {
        // Targets with the reset-color flag are skipped here and are chosen only when no unflagged
        // living target exists.
        if (!GameUtils.hasSkillFlag(c_aim, ColorResetEffect.TYPE_RESET_COLOR)) {
          Range range = Components.positions.get(c_aim);
          float dst2 = Vector2.dst2(bx, by, range.min, range.max);
          if (dst2 < minDst2) {
            minDst2 = dst2;
            aim = c_aim;
          }
        }
      }
    }
    if (aim == null) {
      // nobody selected, try again with all active objects
      for (int i = 0, c = pool.size(); i < c; i++) {
        Entity c_aim = pool.get(i);
        if (Components.healths.get(c_aim).isAlive()) {
          float ex = Components.positions.get(c_aim).min;
          float ey = Components.positions.get(c_aim).max;
          float dst2 = Vector2.dst2(bx, by, ex, ey);
          if (dst2 < minDst2) {
            minDst2 = dst2;
            aim = c_aim;
          }
        }
      }
    }
    // With an empty pool or no living entity, nothing is struck and the particle stays where it
    // was.
    if (aim != null) {
      Range range = Components.positions.get(aim);
      float ex = range.min;
      float ey = range.max;
      playHitEffect(world, particle, aim);
      particle.speed = ex;
      particle.angle = ey;
    }
  }
}
