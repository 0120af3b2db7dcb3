/*
 * Holds a bar's size, colour, position, value and display flags; ratio gives the filled fraction.
 */
package app.geom;

import com.badlogic.gdx.graphics.Color;
import ecs.Resettable;

public class HealthBar implements Resettable {
  // color palette
  public static final Color[] palette = {
    Color.GREEN, Color.YELLOW, Color.valueOf("f142f0ff"), Color.RED, Color.CYAN, Color.BLUE
  };
  /**
   * Assigned by reference to the shared constant, as reset also does.
   */
  public Color color = Color.GREEN;
  public int width = 50;
  public int height = 6;

  public int stage;
  public float currentX;
  public float currentY;
  public float value;
  public float maxValue;
  public float fadeSpeed = -1f;
  public int segments;
  public boolean visible;

  public HealthBar() {}

  public float ratio() {
    // Float division: a value of 30 with a maxValue of 60 gives 0.5; a maxValue of 0 yields
    // infinity or NaN.
    return this.value / this.maxValue;
  }

  @Override
  public void reset() {
    this.visible = false;
    this.value = 0f;
    this.currentX = 0f;
    this.stage = 0;
    this.color = Color.GREEN;
    this.segments = 0;
    this.height = 6;
    this.fadeSpeed = -1f;
    this.width = 50;
  }
}
