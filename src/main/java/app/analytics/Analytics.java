/*
 * Writes each game event to the libGDX application log under the Analytics tag, as its id followed
 * by its three values.
 */
package app.analytics;

import com.badlogic.gdx.Gdx;

/**
 * Records the player's actions for analysis: each event is written to the application log with
 * its id and up to three values.
 */
public class Analytics {
    static final String TAG = "Analytics";

    public void logEvent(int eventId, int value1, int value2, int value3) {
        Gdx.app.log(TAG, "event " + eventId + ": " + value1 + ", " + value2 + ", " + value3);
    }
}
