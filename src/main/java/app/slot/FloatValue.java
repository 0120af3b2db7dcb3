/*
 * One float slot that reset returns to zero for reuse.
 */
package app.slot;

import ecs.Resettable;

public class FloatValue implements Resettable {
    public float value;

    @Override
    public void reset() {
        this.value = 0f;
    }
}
