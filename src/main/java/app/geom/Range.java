package app.geom;

import ecs.Resettable;

/** Minimum and maximum range values for a property. */
public class Range implements Resettable {
  public float min;
  public float max;

  public Range() {}

  /**
   * Nothing is reset; min and max keep their previous values.
   */
  @Override
  public void reset() {}
}
