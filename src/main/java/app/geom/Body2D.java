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
   * Only active is restored; position, velocity, colour and physics values keep their old
   * contents.
   */
  @Override
  public void reset() {
    this.active = true;
  }
}
