/*
 * Holds no state, so reset has nothing to clear.
 */
package app.slot;

import ecs.Resettable;

public class NoopComponent implements Resettable {
    @Override
    public void reset() {
    }
}
