/*
 * Single-method interface exposing the libGDX Camera to the systems that draw.
 */
package engine;

import com.badlogic.gdx.graphics.Camera;

/**
 * What a render system is attached to: the camera it draws with.
 */
public interface RenderContext {
	public Camera getCamera();
}
