/*
 * Holds one particle's counters, seed and motion values, and links to a parent and pool.
 */
package app.geom;

import app.collect.SortableList;
import ecs.Entity;
import ecs.Resettable;

/** Per-particle state. */
public class Particle implements Resettable {
  public int age;

  public int cycle;

  public float life;

  public long seed;

  public Entity parent;

  public float speed;

  public int frame;

  public float angle;

  public SortableList<Entity> pool;

  public float size;

  public Particle() {}

  @Override
  public void reset() {

    // Only age, life, parent and pool are cleared; other fields keep their values.
    this.age = 0;
    this.life = 0.0F;
    this.parent = null;
    this.pool = null;
  }
}
