/*
 * Provides thin static wrappers around MathUtils, so all random calls share one generator; a few
 * add a range or a shape on top.
 */
package app.bounds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Random rolls shared by the game, on libGDX's MathUtils generator. Integer ranges include both
 * ends; float ranges include the start and exclude the end.
 */
public class MathHelper {

    /** A whole number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return MathUtils.random(min, max);
    }

    /** A whole number from 0 to max, both included, so random(size - 1) gives an index. */
    public static int randomInt(int max) {
        return MathUtils.random(max);
    }

    public static long randomLong(long min, long max) {
        return MathUtils.random(min, max);
    }

    public static float randomFloat() {
        // Returns a value from 0 up to but not including 1.
        return MathUtils.random();
    }

    public static float randomFloat(float max) {
        // Returns a value from 0 up to but not including max.
        return MathUtils.random(max);
    }

    public static float randomFloat(float min, float max) {
        return MathUtils.random(min, max);
    }

    /** A value between -spread and spread. */
    public static float randomSpread(float spread) {
        // For example, spread 3 gives values from -3 up to 3.
        return MathUtils.random(-spread, spread);
    }

    /** True with the given probability, 0 never and 1 always. */
    public static boolean chance(float probability) {
        // For example, 0.25 gives true about one call in four.
        return MathUtils.randomBoolean(probability);
    }

    public static boolean randomBoolean() {
        return MathUtils.randomBoolean();
    }

    public static Vector2 centerOf(Rectangle rect) {
        // A new vector is returned on each call, so callers may keep it.
        return rect.getCenter(new Vector2());
    }
}
