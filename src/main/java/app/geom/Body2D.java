package app.geom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import ecs.Resettable;

/** Entity body: position, velocity, and visual state. */
public class Body2D implements Resettable {

  // === Position ===
  public Vector2 position = new Vector2();

  public Vector2 velocity = new Vector2();

  // === Physics ===
  public float rotation;

  public float mass;

  public float friction;

  public float restitution;

  // === Visual ===
  public Color color = new Color();

  public int id;

  public boolean active = true;

  public Body2D() {}

  /**
   * Restores position, velocity, colour, physics values, id and active to their constructed
   * defaults.
   */
  @Override
  public void reset() {
    this.position.setZero();
    this.velocity.setZero();
    this.rotation = 0f;
    this.mass = 0f;
    this.friction = 0f;
    this.restitution = 0f;
    this.color.set(0f, 0f, 0f, 0f);
    this.id = 0;
    this.active = true;
  }
}
