/*
 * Vibrates the device for a fixed PULSE_MILLIS through libGDX input on every play call. Neither
 * the kind nor the three parameters change the pulse.
 */
package haptics;

import com.badlogic.gdx.Gdx;

/**
 * Gives a short vibration when the player's touch triggers an action in the battle. The first
 * argument is the kind of action, the others its parameters (e.g. the swipe direction); every
 * kind gives the same pulse.
 */
public class HapticFeedback {
    /**
     * Pulse length in milliseconds, passed straight to Gdx.input.vibrate.
     */
    static final int PULSE_MILLIS = 20;

    public void play(int kind, int param1, int param2, int param3) {
        Gdx.input.vibrate(PULSE_MILLIS);
    }
}
