package app.geom;

import com.badlogic.gdx.utils.ObjectMap;

import app.data2.SpriteSheetIndex.SpriteEntry;
import ecs.Entity;
import ecs.Resettable;

/** Effect entities keyed by sprite entry. Replaced or removed effect entities are deleted. */
public class KeyedEffects implements Resettable {

  /** Map of sprite entries to their current effect entities. */
  public ObjectMap<SpriteEntry, Entity> effectsByKey = new ObjectMap<>();

  public KeyedEffects() {}

  /**
   * Deletes every mapped entity before clearing the map.
   */
  @Override
  public void reset() {
    for (Entity e : effectsByKey.values()) {
      e.destroy();
    }
    effectsByKey.clear();
  }

  /**
   * Associate an effect entity with a sprite entry, deleting any effect it replaces.
   *
   * @param key The sprite entry
   * @param effect The effect entity
   */
  public void putEffect(SpriteEntry key, Entity effect) {
    // put returns the entity previously mapped to this key; it is deleted so a replaced effect is
    // not left behind.
    Entity previous = this.effectsByKey.put(key, effect);
    // Putting the same entity again under its own key would delete the entity that is now stored.
    if (previous != null) {
      previous.destroy();
    }
  }

  /**
   * Retrieve the effect entity for a sprite entry.
   *
   * @param key The sprite entry
   * @return The effect entity, or null if no effect registered
   */
  public Entity getEffect(SpriteEntry key) {
    // Null when the key is absent; the entity is not deleted.
    return this.effectsByKey.get(key);
  }

  /**
   * Check if a sprite entry has an effect.
   *
   * @param key The sprite entry
   * @return true if an effect is currently registered for this sprite entry
   */
  public boolean hasEffect(SpriteEntry key) {
    return this.effectsByKey.containsKey(key);
  }

  /**
   * Remove and delete the effect entity of a sprite entry.
   *
   * @param key The sprite entry
   * @return true if an effect was removed
   */
  public boolean removeEffect(SpriteEntry key) {
    // Null return means nothing was mapped, and nothing is deleted.
    var removed = this.effectsByKey.remove(key);
    if (removed != null) {
      removed.destroy();
      return true;
    }
    return false;
  }
}
