/*
 * Draws a shape for each Body2D entity in sorted order, using a ShapeRenderer that attach creates
 * with the context camera. active chooses filled or outline. id picks the shape: 1 is a rectangle,
 * 6 a thick line, 4 a point, 2 a circle and 3 a 60-segment arc. Other ids draw nothing.
 */
package systems;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

import app.geom.Body2D;
import app.geom.Range;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import engine.Notification;
import engine.RenderContext;
import game.action.EachTargetAction;

public class ShapeDrawSystem extends EachTargetAction implements Notification {

	ShapeRenderer r;
	Camera c;

	public ShapeDrawSystem() {
		super(Aspect.all(Body2D.class));
		setSortingEnabled(true);
	}

	@Override
	public void attach(RenderContext context) {
		c = context.getCamera();
		r = new ShapeRenderer();
		r.setAutoShapeType(true);
		r.setProjectionMatrix(c.combined);
	}

	@Override
	protected void beforeProcess() {
		super.beforeProcess();
		r.setProjectionMatrix(c.combined);
		r.begin();
	}

	@Override
	protected void afterProcess() {
		super.afterProcess();
		r.end();
	}

	private void drawShape(float x, float y, Body2D s) {
		// Rectangles and lines use the body's own position and velocity vectors rather than the
		// entity's Range. mass gives the rectangle width or line thickness, restitution the
		// rectangle height, friction the radius and rotation the arc degrees.
		r.set(s.active ? ShapeType.Filled : ShapeType.Line);
		r.setColor(s.color);
		switch (s.id) {
			case 1:
				r.rect(s.position.x, s.position.y, s.mass, s.restitution);
				break;
			case 6:
				r.rectLine(s.position, s.velocity, s.mass);
				break;
			case 4:
				r.point(x, y, 0);
				break;
			case 2:
				r.circle(x, y, s.friction);
				break;
			case 3:
				r.arc(x, y, s.friction, 0, s.rotation, 60);
				break;
		}
	}

	@Override
	protected void onEachTarget(Entity e) {
		Range p = Components.positions.get(e);
		Body2D s = Components.body.get(e);
		drawShape(p.min, p.max, s);
	}
}
