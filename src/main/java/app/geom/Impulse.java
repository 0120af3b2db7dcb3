package app.geom;

import ecs.Entity;
import ecs.Resettable;

/** Source entity and tag of an impulse. */
public class Impulse implements Resettable {

  public Entity source;

  /** Arbitrary tag object; cleared on reset. */
  public Object tag;

  public float magnitudeX;

  public float magnitudeY;

  public Impulse() {}

  /**
   * Only tag is cleared; source and the magnitudes keep their old values.
   */
  @Override
  public void reset() {
    this.tag = null;
  }
}
