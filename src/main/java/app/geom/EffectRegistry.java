package app.geom;

import com.badlogic.gdx.utils.ObjectMap;

import ecs.Entity;
import ecs.Resettable;

/** Maps arbitrary objects to effect entities; all of them are deleted on reset. */
public class EffectRegistry implements Resettable {

  /** Map of object references to their effect entities. */
  public ObjectMap<Object, Entity> effectsByObject = new ObjectMap<>();

  public EffectRegistry() {}

  @Override
  public void reset() {
    // Every value is deleted before clearing, so the registry owns the lifetime of these entities.
    for (Entity e : effectsByObject.values()) {
      e.destroy();
    }
    effectsByObject.clear();
  }
}
