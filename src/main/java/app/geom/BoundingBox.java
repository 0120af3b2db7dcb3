/*
 * Holds min/max box extents and an x, y pair; reset restores their initial values.
 */
package app.geom;

import ecs.Resettable;

public class BoundingBox implements Resettable {
  /**
   * Inverted extents: any finite coordinate compared with min or max replaces it.
   */
  public float minX = Float.MAX_VALUE;
  public float minY = Float.MAX_VALUE;
  public float maxX = -Float.MAX_VALUE;
  public float maxY = -Float.MAX_VALUE;

  public float x;

  public float y;

  @Override
  public void reset() {
    this.y = 0.0f;
    this.x = 0.0f;
    this.minX = Float.MAX_VALUE;
    this.minY = Float.MAX_VALUE;
    this.maxX = -Float.MAX_VALUE;
    this.maxY = -Float.MAX_VALUE;
  }
}
