/*
 * Holds duration, elapsed time, phase, amplitude, offset and ratio; reset zeroes progress,
 * amplitude and offset and restores ratio to 0.5, but keeps duration.
 */
package app.slot;

import ecs.Resettable;

public class ScaleState implements Resettable {
    public float duration;
    public float elapsed;
    public int phase;
    public float amplitude;
    public float offset;
    public float ratio = 0.5f;

    @Override
    public void reset() {
        this.elapsed = 0f;
        this.phase = 0;
        this.amplitude = 0f;
        this.offset = 0f;
        this.ratio = 0.5f;
    }
}
