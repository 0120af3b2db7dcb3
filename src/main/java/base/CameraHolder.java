package base;

import com.badlogic.gdx.graphics.Camera;

/**
 * Owns the camera the game world is drawn with.
 */
public interface CameraHolder {
    Camera getCamera();
}
