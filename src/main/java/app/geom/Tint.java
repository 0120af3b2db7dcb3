/*
 * Holds a tint colour with timing, strength, step count and an enabled flag.
 */
package app.geom;

import com.badlogic.gdx.graphics.Color;
import ecs.Resettable;

public class Tint implements Resettable {
  public Color color = new Color();
  public float duration;
  public float elapsed;
  public boolean enabled;
  public float alpha = 1;
  public float strength = 10f;
  public int steps = 1;

  public Tint() {}

  @Override
  public void reset() {
    // The colour itself is left unchanged by reset.
    alpha = 1;
    this.elapsed = 0f;
    this.strength = 10f;
    this.enabled = false;
    this.duration = 0f;
    this.steps = 1;
  }
}
