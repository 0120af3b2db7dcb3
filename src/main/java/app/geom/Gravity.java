/*
 * Holds one gravity force, zero when constructed and 10 after reset.
 */
package app.geom;

import ecs.Resettable;

public class Gravity implements Resettable {
  public float force;

  public Gravity() {}

  @Override
  public void reset() {
    this.force = 10f;
  }
}
