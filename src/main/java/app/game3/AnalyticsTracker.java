/*
 * Writes each dragon change to the libGDX application log under the tag AnalyticsTracker.
 */
package app.game3;

import com.badlogic.gdx.Gdx;

/**
 * Records changes of the player's dragons for analysis in the application log.
 */
public class AnalyticsTracker {
    static final String TAG = "AnalyticsTracker";

    public void onDragonChanged(int dragonId) {
        Gdx.app.log(TAG, "dragon changed: " + dragonId);
    }
}
