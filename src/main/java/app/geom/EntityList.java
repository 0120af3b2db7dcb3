package app.geom;

import com.badlogic.gdx.utils.DelayedRemovalArray;
import ecs.Resettable;

/** Component holding a list of object references. */
public class EntityList implements Resettable {

  public DelayedRemovalArray<Object> entities = new DelayedRemovalArray<>();

  public EntityList() {}

  @Override
  public void reset() {
    // DelayedRemovalArray.clear empties the list; the array instance itself is kept.
    this.entities.clear();
  }
}
