package app.geom;

import com.badlogic.gdx.utils.Array;
import app.task.ActionNode;
import ecs.Entity;
import ecs.Resettable;
import ecs.World;

/**
 * Ordered list of actions for one entity; finished actions are released as they are removed.
 */
public class BehaviorStack implements Resettable {
  private Array<ActionNode> behaviors = new Array<ActionNode>();

  public BehaviorStack() {}

  public void addBehavior(ActionNode action) {
    behaviors.add(action);
  }

  /**
   * Returns the first action with that type id, or null.
   */
  public ActionNode findBehavior(int taskTypeId) {
    final int len = behaviors.size;
    for (int i = 0; i < len; i++) {
      ActionNode action = behaviors.get(i);
      if (taskTypeId == action.getTypeId()) {
        return action;
      }
    }
    return null;
  }

  public Array<ActionNode> getBehaviors() {
    return behaviors;
  }

  /**
   * Checks if the stack contains a behavior with the given task type ID.
   *
   * @param taskTypeId The task type ID to search for
   * @return true if a behavior with that task type exists in the stack
   */
  public boolean hasBehavior(int taskTypeId) {
    final int len = behaviors.size;
    for (int i = 0; i < len; i++) {
      if (taskTypeId == behaviors.get(i).getTypeId()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Updates all behaviors in the stack. Behaviors that report completion are removed and released.
   *
   * @param world The world
   * @param entity The entity these behaviors operate on
   * @param delta Time since last update
   */
  public void updateBehaviors(World world, Entity entity, float delta) {
    // The bound is read each pass because completed actions are removed during the loop.
    for (int i = 0; i < behaviors.size; i++) {
      ActionNode behavior = behaviors.get(i);
      // First visit only: enable and step the action once, then mark it so this setup is not
      // repeated.
      if (!behavior.finished) {
        behavior.setEnabled(true);
        behavior.step(world, entity, delta);
        behavior.finished = true;
      }
      // A true result removes the action, calls enter, then releases it; the index steps back so
      // the next action, now shifted into this slot, is not skipped.
      if (behavior.run(world, entity, delta)) {
        behaviors.removeValue(behavior, true);
        behavior.enter(world, entity, delta);
        behavior.release();
        i = i - 1;
      }
    }
  }

  /**
   * Invokes all behaviors in the stack.
   *
   * @param world The world
   * @param entity The entity these behaviors operate on
   * @param delta Time since last update
   */
  public void drawBehaviors(World world, Entity entity, float delta) {
    // Calls invoke on every action in order; nothing is removed here.
    for (int i = 0; i < behaviors.size; i++) {
      ActionNode behavior = behaviors.get(i);
      behavior.invoke(world, entity, delta);
    }
  }

  @Override
  public void reset() {
    // Releases every action before clearing, so a reused stack holds none.
    final int len = behaviors.size;
    for (int i = 0; i < len; i++) {
      ActionNode action = behaviors.get(i);
      action.release();
    }
    behaviors.clear();
  }
}
