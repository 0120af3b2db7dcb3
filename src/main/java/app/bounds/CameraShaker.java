/*
 * Shakes a camera around a given center with interpolated random noise for a set time. setDuration
 * starts a shake; update, called every frame with the frame delta, then moves the camera to the
 * center plus the offset while time remains, fading the offset over the last second when smooth is
 * set.
 */
package app.bounds;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CameraShaker {
	float time = 0f;
	float duration = 0f;
	int period = 5;
	int segments = 35;
	float amplitude = 20f;
	boolean smooth = true;

	float[] noise;
	int sampleCount;

	public CameraShaker() {
		super();
		// One sample per segment across the period: 5 × 35 = 175 values, each in [-1, 1).
		sampleCount = period * segments;
		noise = new float[sampleCount + 1];
		// noise[] = -1 .. 1
		for (int i = 0; i < sampleCount; i++) {
			noise[i] = MathUtils.random() * 2f - 1f;
		}
	}

	// setup
	public void setDuration(float d) {
		duration = d;
	}

	public void update(float dt, Camera theCamera, Vector2 centerPos) {
		// calc timer
		time += dt;
		time = time > period ? time - period : time;

		// do it only in duration[sec] after run
		if (duration > 0f) {
			duration -= dt;

			// get sample Index with phase
			float findex = time * segments;
			int sampleIndex = (int) findex;

			int currentNum = sampleIndex % sampleCount;
			int nextNum1 = (sampleIndex + 1) % sampleCount;
			int nextNum2 = (sampleIndex + 2) % sampleCount;
			// get fractional part of index
			float findexFrac = findex - sampleIndex;

			// aka k1,k2,k3 - noise[], s - time interpolation factor
			// x: k1*s + k2*(1 - s), y: k2*s + k3*(1 - s)
			float accumX = noise[currentNum] * findexFrac + noise[nextNum1] * (1f - findexFrac);
			// Y reads one sample ahead of X so the two axes move differently; e.g. findex 35.7
			// gives accumX = noise[35]×0.7 + noise[36]×0.3.
			float accumY = noise[nextNum1] * findexFrac + noise[nextNum2] * (1f - findexFrac);

			// do shaking process
			float x = accumX * amplitude * (smooth ? Math.min(duration, 1f) : 1f);
			float y = accumY * amplitude * (smooth ? Math.min(duration, 1f) : 1f);

			theCamera.position.x = centerPos.x + x;
			theCamera.position.y = centerPos.y + y;
			theCamera.update();
		}
	}

}
