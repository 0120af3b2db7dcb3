package app.geom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import ecs.Resettable;

/** Text label and styling for entities that draw text. */
public class TextLabel implements Resettable {
  /** The string content to display. */
  public String text;

  /**
   * Reset to 0 along with the other fields.
   */
  public float wrapWidth;

  public float scaleX = 1.0f;

  public float scaleY = 1.0f;

  public float padding = 0f;

  public BitmapFont font;

  public float lineSpacing = 3;

  /** Tint color of the text. */
  public Color tint = new Color(Color.WHITE);

  public TextLabel() {}

  /**
   * Restores construction defaults; tint is set in place rather than replaced, so the same Color
   * instance is kept.
   */
  @Override
  public void reset() {
    text = null;
    wrapWidth = 0f;
    scaleX = 1;
    scaleY = 1;
    padding = 0;
    font = null;
    lineSpacing = 3;
    tint.set(Color.WHITE);
  }
}
