/*
 * Links a Box2D body with a contact pool and an active flag.
 */
package app.geom;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Pool;
import app.physics.ContactPool;
import ecs.Resettable;

public class PhysicsBody implements Resettable, Pool.Poolable {
  public Body body;
  public ContactPool bounds = new ContactPool();
  public boolean active;

  @Override
  public void reset() {
    this.body = null;
    // The pool object is reused and emptied, not replaced.
    this.bounds.resetAll();
    this.active = false;
  }
}
