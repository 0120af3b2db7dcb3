/*
 * Holds three float components; clearVector and reset both set all of them to zero.
 */
package app.geom;

import ecs.Resettable;

public class Vector3Data implements Resettable {
  /** X-component. */
  public float x;

  /** Y-component. */
  public float y;

  public float z;

  public void clearVector() {

    x = 0f;
    y = 0f;
    z = 0f;
  }

  @Override
  public void reset() {

    x = 0f;
    y = 0f;
    z = 0f;
  }

  public Vector3Data() {}
}
