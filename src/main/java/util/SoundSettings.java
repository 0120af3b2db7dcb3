/*
 * Rate limiter keyed by sound name and backed by a map of last start times. isAllowed is
 * synchronized, so calls from several threads see one consistent map.
 */
package util;

import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Keeps one sound from stacking on itself: a sound name may start again only after a short gap
 * since it last started.
 */
public class SoundSettings {
    static final long MIN_GAP_MILLIS = 50L;

    /**
     * Last start time in milliseconds per name; entries are added or overwritten but never
     * removed.
     */
    private final ObjectLongMap<String> lastStart = new ObjectLongMap<String>();

    /**
     * True, and counted as a start, when the name last started at least MIN_GAP_MILLIS ago.
     */
    public synchronized boolean isAllowed(String name) {
        long now = TimeUtils.millis();
        // The first request for a name always passes. Say a name started at 1000: at 1030 the gap
        // is 30, below 50, so the call is refused and 1000 stays stored. At 1050 the gap is 50, so
        // it is allowed and 1050 is stored.
        if (lastStart.containsKey(name) && now - lastStart.get(name, 0L) < MIN_GAP_MILLIS) {
            return false;
        }
        lastStart.put(name, now);
        return true;
    }
}
