package app.slot;

import app.engine.Resettable;

/**
 * A single float, zeroed on reset.
 */
public class FloatValue implements Resettable {
    public float value;

    @Override
    public void reset() {
        this.value = 0f;
    }
}
