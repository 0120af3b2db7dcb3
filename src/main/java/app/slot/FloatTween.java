/*
 * Tracks elapsed time, an interpolation and a factor; resetElapsed restarts time only, while reset
 * also restores factor to 0.25 and keeps the interpolation.
 */
package app.slot;

import com.badlogic.gdx.math.Interpolation;

import ecs.Resettable;

public class FloatTween implements Resettable {
    public float elapsed;
    public Interpolation interpolation;
    public float factor = 0.25f;

    public void resetElapsed() {
        this.elapsed = 0f;
    }

    @Override
    public void reset() {
        this.elapsed = 0f;
        this.factor = 0.25f;
    }
}
