/*
 * Keeps the new-player guide step in one static counter that every caller shares. advance and
 * finish only ever raise it, setState can set any value, and isAt and isFinished compare against
 * it. save asks SaveProfile to autoSave.
 */
package app.game2;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.core.ServiceLocator;

/**
 * Progress of the new-player guide as one step number, saved with the profile under
 * "guideState". Steps only move forward; a finished mark is a step past the ones it ends.
 */
public class Guide {
    /**
     * Static, so the whole process has one value; it starts at 0 until setState changes it.
     */
    private static int state;

    /**
     * The one-time reward of the guide has been handed out in this run.
     */
    public static boolean rewardGranted;

    /**
     * The actor the guide points at last, kept while guide recording is on.
     */
    public static Actor target;

    public static int getState() {
        return state;
    }

    /**
     * Unlike advance, this can also lower the step.
     */
    public static void setState(int value) {
        state = value;
    }

    public static boolean isAt(int step) {
        return state == step;
    }

    /**
     * Example: with state 5, advance(3) keeps 5 and advance(7) sets 7.
     */
    public static void advance(int step) {
        if (step > state) {
            state = step;
        }
    }

    public static void finish(int step) {
        advance(step);
    }

    /**
     * True for every step at or below the current one.
     */
    public static boolean isFinished(int step) {
        return state >= step;
    }

    /**
     * Only requests an autoSave; this method does not write the state itself.
     */
    public static void save() {
        ServiceLocator.get().getInstance(SaveProfile.class).autoSave();
    }
}
