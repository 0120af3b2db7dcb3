/*
 * Stretches an AnimatedImage into a bar of fixed thickness between two points. setLine sizes,
 * places and rotates the container, and transform is enabled so that rotation also applies to the
 * filled child.
 */
package app.ui.effects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;

public class AnimatedLine extends Container<AnimatedImage> {

	/** Line thickness. */
	float thickness;

	Vector2 tmp = new Vector2();

	Vector2 startPoint = new Vector2();
	Vector2 endPoint = new Vector2();

	AnimatedImage animatedImage;



	public AnimatedLine (AnimatedDrawable bg, float thickness) {
		animatedImage = new AnimatedImage(bg);

		this.thickness = thickness;

		setTransform(true);
		setActor(animatedImage);
		fill();


	}



	public void setLine (float x1, float y1, float x2, float y2) {

		startPoint.set(x1, y1);
		endPoint.set(x2, y2);

		// For example, from (0,0) to (3,4) the length is 5, the angle is about 53.13 degrees, and
		// the size becomes 5 by thickness.
		float length = Vector2.dst(x1, y1, x2, y2);
		float angle = tmp.set(x2, y2).sub(x1, y1).angle();

		setSize(length, thickness);
		// The y is shifted down by half the thickness and the origin is placed at the left middle,
		// so the bar is centred on the start point and pivots around it.
		setPosition(x1, y1 - thickness / 2);
		setOrigin(0, thickness / 2);
		setRotation(angle);
	}


}
