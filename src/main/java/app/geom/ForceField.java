/*
 * Holds gravity, a speed cap and drag, plus a list of effect entities that it destroys on reset.
 */
package app.geom;

import com.badlogic.gdx.utils.Array;
import ecs.Entity;
import ecs.Resettable;

public class ForceField implements Resettable {
  public float gravity;

  public Array<Entity> effects = new Array<Entity>();

  public float maxSpeed = 100f;

  /**
   * Copies the static default when constructed, so later changes to defaultDrag reach only new
   * instances and reset calls.
   */
  public float drag = defaultDrag;

  static float defaultDrag;

  public ForceField() {}

  public void add(Entity entity) {
    // The identity check keeps each entity in the list at most once.
    if (!effects.contains(entity, true)) {
      effects.add(entity);
    }
  }

  public void remove(Entity entity) {
    effects.removeValue(entity, true);
  }

  /** Deletes every held effect entity and empties the list. */
  @Override
  public void reset() {
    drag = defaultDrag;
    gravity = 0f;
    maxSpeed = 100f;

    int len = effects.size;
    for (int i = 0; i < len; i++) {
      Entity e = effects.get(i);
      if (e != null) {
        e.destroy();
      }
    }

    effects.clear();
  }
}
