/*
 * Holds movement parameters for a tween. reset restores velocities, offsetY, interpolation and
 * weight only; offsetX, speed, duration, amplitude and the package-private position keep their
 * values.
 */
package app.slot;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import ecs.Resettable;

public class MoveTween implements Resettable {
    public Interpolation interpolation;
    public float velocityX;
    public float velocityY;
    public float offsetY;
    public float offsetX;
    public float speed;
    public float duration;
    public float amplitude;
    Vector2 position = new Vector2();
    public int weight = 1;

    @Override
    public void reset() {
        this.velocityX = 0f;
        this.offsetY = 0f;
        this.velocityY = 0f;
        this.interpolation = null;
        this.weight = 1;
    }
}
