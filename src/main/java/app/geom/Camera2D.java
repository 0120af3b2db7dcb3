package app.geom;

import com.badlogic.gdx.math.Rectangle;
import app.bounds.MathHelper;
import ecs.Entity;
import ecs.Resettable;
import app.core.ScreenSize;

/**
 * Camera2D component with direct field access.
 *
 * <p>Stores camera state as public fields. Methods operate on fields directly - no
 * getters/setters.
 */
public class Camera2D implements Resettable {
  // === Target & Tracking ===
  public Entity target;
  public float smoothing = 0.05f;
  public float timer;

  // === Zoom & Effects ===
  public float zoom = 3.0f;
  public float shake;
  public boolean locked;
  public float viewHeight = 600f;

  // === Screen Position ===
  public float offsetX;
  public float offsetY;
  public float offsetZ;

  // === Movement Constraints ===
  public float maxRange = 1000f;
  public float minSpeed = 2000f;
  public float maxSpeed = 2000f;

  // === Bounds ===
  public float boundsLeft = 0f;
  public float boundsRight = ScreenSize.width;
  public float boundsBottom = 0f;
  public float boundsTop = ScreenSize.height;

  public Camera2D() {}

  /**
   * Moves to a random position within the bounds with a random zoom level.
   *
   * @warning setZoom cancels any ongoing follow target
   */
  public void resetZoom() {
    this.setZoom(-1f);
  }

  /**
   * Moves to a random position within the bounds and sets the zoom level. Unlocks the camera.
   *
   * @param level Zoom level (if negative = random)
   * @warning setZoom cancels any ongoing follow target
   */
  public void setZoom(float level) {
    locked = false;
    target = null;
    timer = 0f;

    // The random x position is stored in offsetY.
    float randomX = MathHelper.randomFloat(boundsLeft, boundsRight);
    offsetY = randomX;

    // The random y position is stored in offsetZ.
    float randomY = MathHelper.randomFloat(boundsBottom, boundsTop);
    offsetZ = randomY;

    if (level < 0) {
      // A random zoom lies in [4, 7); for example 0.5 from randomFloat gives 5.5.
      zoom = 4f + MathHelper.randomFloat() * 3f;
    } else {
      zoom = level;
    }
  }

  /**
   * Sets absolute camera position; y is clamped to the vertical bounds.
   *
   * @warning setPosition cancels any ongoing follow target
   */
  public void setPosition(float x, float y, float speed) {
    // Clears any follow target; only y is clamped, so x may fall outside the bounds.
    target = null;
    timer = 0f;
    offsetY = x;
    offsetZ = y;
    if (offsetZ < boundsBottom) offsetZ = boundsBottom;
    if (offsetZ > boundsTop) offsetZ = boundsTop;
    // The speed argument is stored in the zoom field.
    zoom = speed;
  }

  /**
   * Makes camera follow an entity.
   *
   * @warning setZoom() and setPosition() will cancel the follow and unset the reference
   * @param entity Entity to follow
   */
  public void follow(Entity entity) {
    // Uses 0.05 as the smoothing value, the same as the default.
    followWithSmoothing(entity, 0.05f);
  }

  /**
   * Makes camera follow an entity with custom smoothing.
   *
   * @warning setZoom() and setPosition() will cancel the follow and unset the reference
   * @param entity Entity to follow
   * @param smoothingFactor Smoothing factor
   */
  public void followWithSmoothing(Entity entity, float smoothingFactor) {
    this.target = entity;
    this.timer = 0f;
    // The smoothing factor is stored in zoom, not in smoothing, and the offsets are zeroed.
    this.zoom = smoothingFactor;
    this.offsetZ = 0f;
    this.offsetY = 0f;
  }

  /**
   * Converts an origin and size into edges; for example x 10 and width 100 give left 10 and right
   * 110.
   */
  public void setBounds(Rectangle rect) {
    boundsLeft = rect.x;
    boundsBottom = rect.y;
    boundsRight = boundsLeft + rect.width;
    boundsTop = boundsBottom + rect.height;
  }

  /**
   * Offsets and timer are not reset; the bounds go back to the screen size.
   */
  @Override
  public void reset() {
    this.target = null;
    this.locked = false;
    this.minSpeed = 2000f;
    this.maxSpeed = 2000f;
    this.maxRange = 1000f;
    this.smoothing = 0.05f;
    this.zoom = 3.0f;
    this.shake = 0f;
    this.viewHeight = 600f;
    this.boundsLeft = 0f;
    this.boundsRight = ScreenSize.width;
    this.boundsBottom = 0f;
    this.boundsTop = ScreenSize.height;
  }
}
