/*
 * Fills tables of random floats from the shared MathUtils generator.
 */
package app.bounds;

import com.badlogic.gdx.math.MathUtils;

/**
 * Tables of random offsets, e.g. for the jagged edges of a trail.
 */
public class RandomOffsets {

    /** rows arrays of count random values each, every value from 0 up to max. */
    public static float[][] generate(int rows, int count, float max) {
        // Zero rows or count gives empty arrays; a negative size throws.
        float[][] offsets = new float[rows][count];
        for (int r = 0; r < rows; r++) {
            for (int i = 0; i < count; i++) {
                offsets[r][i] = MathUtils.random(max);
            }
        }
        return offsets;
    }
}
