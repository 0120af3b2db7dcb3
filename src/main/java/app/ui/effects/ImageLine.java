/*
 * Draws a Drawable as a tinted, rotated bar of fixed thickness between two points. It uses the
 * same length, angle and pivot geometry as the animated line, but with a static Image.
 */
package app.ui.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ImageLine extends Container<Image> {

	/** Line thickness. */
	float thickness;

	Vector2 tmp = new Vector2();

	Vector2 startPoint = new Vector2();
	Vector2 endPoint = new Vector2();

	Image image;



	public ImageLine (Drawable bg, float thickness) {
		image = new Image(bg);

		this.thickness = thickness;

		setTransform(true);
		setActor(image);
		fill();


	}



	/**
	 * Returns the stored vector itself. Changing it alters the recorded start but does not move
	 * the line until setLine runs.
	 */
	public Vector2 getStartPoint () {
		return startPoint;
	}

	public void setImageColor (Color color) {
		// The tint goes on the child image, not on the container.
		image.setColor(color);
	}

	public void setLine (float x1, float y1, float x2, float y2) {

		startPoint.set(x1, y1);
		endPoint.set(x2, y2);

		float length = Vector2.dst(x1, y1, x2, y2);
		// angle() gives degrees counterclockwise from the positive x axis in the range 0 to 360.
		// For example, (0,0) to (0,-2) gives 270.
		float angle = tmp.set(x2, y2).sub(x1, y1).angle();

		setSize(length, thickness);
		// Moving down half the thickness keeps the bar's centre line on the start point.
		setPosition(x1, y1 - thickness / 2);
		setOrigin(0, thickness / 2);
		setRotation(angle);
	}


}
