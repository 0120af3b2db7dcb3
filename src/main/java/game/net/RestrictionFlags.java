/*
 * Keeps one static bitmask shared across the process.
 */
package game.net;

public class RestrictionFlags {
    private static int flags = 0;

    /**
     * Returns the mask after OR-ing in f. Starting from 0, addFlags(1) gives 1, and addFlags(32)
     * then gives 33.
     */
    public static int addFlags(int f) {
        return (flags |= f);
    }

    public static void removeFlags(int f) {
        flags &= ~f;
    }

    public static int getFlags() {
        return flags;
    }

    /**
     * True when any bit of f is set, so hasFlag(3) holds if either 1 or 2 is set.
     */
    public static boolean hasFlag(int f) {
        return (f & flags) != 0;
    }

    public static void setFlags(int f) {
        flags = f;
    }
}
