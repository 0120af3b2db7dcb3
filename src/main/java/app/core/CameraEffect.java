/*
 * Holds a frame-rate cap and a power-saving flag; only the cap is passed to the graphics backend,
 * while the flag is only stored and read back through isEnabled.
 */
package app.core;

import com.badlogic.gdx.Gdx;

/**
 * The battle's power-saving state: the frame rate the game is drawn at and whether power saving
 * is on, which the battle also uses to pick its idle variants.
 */
public class CameraEffect {
    private float targetFps = 60f;
    private boolean powerSaving;

    /**
     * Caps the frame rate; a change is passed on to the graphics backend.
     */
    public void setTargetFps(float fps) {
        // The field starts at 60, so a first call with 60 never reaches the backend; the int cast
        // drops fractions, so 59.9 becomes 59.
        if (fps != targetFps) {
            targetFps = fps;
            Gdx.graphics.setForegroundFPS((int) fps);
        }
    }

    public void setPowerSaving(boolean powerSaving) {
        this.powerSaving = powerSaving;
    }

    public boolean isEnabled() {
        return powerSaving;
    }
}
