/*
 * Runs a timed lightning effect as a task: every interval seconds until duration has passed, it
 * picks a random entity from targets, flashes it, spawns a lightning sprite over it, dispatches a
 * hit event, grants currency and plays a sound. onStart must run before onUpdate because it primes
 * both timers. The caller fills the public fields (targets, interval, duration, startOffset,
 * variant, hitCount, lastHitTime) beforehand.
 */
package app.game2;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.battle2.MessageEvent;
import app.geom.Range;
import app.geom.StateStack;
import app.core.ServiceLocator;
import app.skill.FlashTint;
import app.skill.PooledObjects;
import systems.EventSystem;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.bounds.MathHelper;
import app.slot.ActorView;

public class LightningAction extends BaseTask {

  /**
   * Assigned once when the class loads, so every instance carries the same task type id.
   */
  public static final int typeIdValue = IdGenerator.nextId();

  public int variant = 1;
  public SortableList<Entity> targets;
  public int hitCount;
  public long lastHitTime;
  public float duration;
  public float interval;
  public float startOffset;
  private float elapsed;
  private float accumulator;

  public LightningAction() {
    this.typeId = typeIdValue;
  }

  @Override
  protected void onStart(World world, Context2 context, Entity actor, float delta) {
    // Timers restart here; with interval 0.5 and startOffset 0.2 the accumulator starts at 0.3, so
    // it reaches 0.5 after 0.2 seconds of updates.
    elapsed = 0;
    // first strike comes after startOffset
    accumulator = -startOffset + interval;
  }

  @Override
  public void onUpdate(World world, Context2 context, Entity actor, float delta) {
    elapsed += delta;
    accumulator += delta;
    // Once elapsed reaches duration, no more strikes happen and changedInWorld is called on the
    // actor; every later update repeats that call.
    if (elapsed >= duration) {
      actor.changedInWorld();
      return;
    }
    if (accumulator >= interval) {
      // Subtracting keeps the overshoot so timing does not drift, but at most one strike happens
      // per update even when delta spans several intervals.
      accumulator = accumulator - interval;
      // With null or empty targets the interval is still consumed and nothing is struck.
      if (targets != null && targets.size() > 0) {
        int index = MathHelper.randomInt(targets.size() - 1);
        Entity ent = targets.get(index);
        Range range = Components.positions.get(ent);
        ActorView stage = GameWorld.bulletPool.get(ent);
        StateStack stack = Components.stateStacks.get(ent);
        FlashTint existingFlashTint = (FlashTint) stack.findState(FlashTint.typeId33);
        // An existing flash is restarted rather than a second one being stacked on the same
        // target.
        if (existingFlashTint != null) {
          existingFlashTint.resetTimer();
        } else {
          stack.pushState(PooledObjects.createFlashTint(0.2f));
        }
        // Variant 2 selects the red lightning sprite; any other value uses fx_lightning1 with the
        // same size and timing.
        if (variant == 2) {
          EntityFactory.createTweenSprite(world, range.min, range.max - stage.height / 2,
              "fx_lightning_red",
              216, 260,
              18,
              0.1f, 0.4f, null);
        } else {
          EntityFactory.createTweenSprite(world, range.min, range.max - stage.height / 2, "fx_lightning1",
              216, 260,
              18,
              0.1f, 0.4f, null);
        }
        // Event type 4 names the actor as source and the chosen entity as target, with lastHitTime
        // and 1 as its values.
        MessageEvent event = MessageEvent.create(4);
        event.set(actor, ent, lastHitTime, 1);
        world.getSystem(EventSystem.class).dispatchEvent(event);
        GameUtils.grantCurrency(hitCount, lastHitTime);
        ServiceLocator.get().getInstance(SoundManager.class)
            .playSound("hit_lightning.mp3");
      }
    }
  }
}
