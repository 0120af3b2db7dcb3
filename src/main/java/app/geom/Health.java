package app.geom;

import ecs.Resettable;

/**
 * Component representing an entity's health and damage handling.
 *
 * <p>Tracks current and maximum hit points and provides methods for damaging and healing.
 *
 * <p>{@link #currentHp} will be clamped within the range {@code [0, maxHp]} when modified.
 */
public class Health implements Resettable {

  /** Creates a new empty health component with default values (0 HP). */
  public Health() {
    // Default values initialized to 0
  }

  /** Current health points of the entity. */
  public float currentHp;

  /** Maximum health points the entity can have. */
  public float maxHp;

  /**
   * Reduces the current health by a specified amount.
   *
   * <p>The resulting value will never drop below {@code 0}.
   *
   * @param amount Damage to subtract
   */
  public void damage(float amount) {
    // Clamped at 0 from below; a negative amount raises health and is not capped at maxHp here.
    currentHp -= amount;
    if (currentHp < 0) currentHp = 0;
  }

  /**
   * Increases the current health by a specified amount.
   *
   * <p>The resulting value will be capped at {@link #maxHp}.
   *
   * @param amount Healing to add
   */
  public void heal(float amount) {
    currentHp += amount;
    // Capped at maxHp; a negative amount lowers health and can go below 0.
    if (currentHp > maxHp) currentHp = maxHp;
  }

  /** Calculates the current health as a ratio of the maximum. */
  public float healthRatio() {
    // With maxHp 0 this gives NaN or infinity; for example 30/120 gives 0.25.
    return currentHp / maxHp;
  }

  /** Returns {@code true} if the entity's health is greater than zero. */
  public boolean isAlive() {
    return currentHp > 0;
  }

  @Override
  public void reset() {
    // Both values become 0, so isAlive is false until health is set again.
    this.currentHp = 0;
    this.maxHp = 0;
  }

  @Override
  public String toString() {
    return "Health [currentHp=" + currentHp + ", maxHp=" + maxHp + "]";
  }
}
