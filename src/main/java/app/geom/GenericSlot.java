package app.geom;

import ecs.Resettable;

/** Container component holding an object payload alongside an owner reference. */
public class GenericSlot implements Resettable {

  /** Creates a new empty container. */
  public GenericSlot() {
  }

  /**
   * Clears the references so a pooled slot does not keep its payload or owner alive.
   */
  @Override
  public void reset() {
    this.index = 0;
    this.endTime = 0f;
    this.startTime = 0f;
    this.kind = 0;
    this.count = 0;
    this.payload = null;
    this.owner = null;
  }

  /** The stored object payload. */
  public Object payload;

  /** The owner of this container. */
  public Object owner;

  public float startTime;

  public float endTime;
  public int kind;
  public int count;

  public int index;
}
