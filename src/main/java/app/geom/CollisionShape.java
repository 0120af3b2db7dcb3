/*
 * Holds shape size, a disabled flag, a numeric shape type and z index, with a debug string of all
 * fields.
 */
package app.geom;

import ecs.Resettable;

/** Bounds dimensions and shape type. */
public class CollisionShape implements Resettable {
  public boolean disabled;
  public float radius;
  public float width;
  public float height;
  public int type = 1;
  public int zIndex = 0;

  public CollisionShape() {}

  @Override
  public void reset() {
    // A new instance starts with type 1, while reset sets 2; radius, width and height keep their
    // values.
    type = 2;
    zIndex = 0;
    this.disabled = false;
  }

  @Override
  public String toString() {
    return "Bounds [disabled="
        + disabled
        + ", radius="
        + radius
        + ", width="
        + width
        + ", height="
        + height
        + ", type="
        + type
        + ", zIndex="
        + zIndex
        + "]";
  }
}
