/*
 * Outlines collision shapes in red for each CollisionShape entity, in sorted order. The camera
 * comes from attach and the renderer is created in initialize, so both must run before processing.
 * Type 2 draws a width by height box centred on the Range position, and type 1 draws a circle of
 * the given radius. Other types draw nothing.
 */
package systems;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

import app.collect.SortableList;
import app.geom.CollisionShape;
import app.geom.Range;
import ecs.Entity;
import ecs.Aspect;
import ecs.RenderSystem;
import app.core.Components;
import engine.Notification;
import engine.RenderContext;

public class ShapeRenderSystem extends RenderSystem implements Notification {

	ShapeRenderer shapeRenderer;
	Camera camera;

	public ShapeRenderSystem() {
		super(Aspect.all(CollisionShape.class));
		setSortingEnabled(true);
	}

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
	}

	@Override
	protected void beforeProcess() {
		super.beforeProcess();
		// The projection is refreshed on every pass so camera movement is followed.
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeType.Line);
	}

	@Override
	protected void afterProcess() {
		super.afterProcess();
		shapeRenderer.end();
	}

	@Override
	public void initialize() {
		super.initialize();
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setColor(Color.RED);
	}

	@Override
	protected void processEntities(SortableList<Entity> ordered) {
		int i = 0;
		int l = ordered.size();
		Entity e;
		for (; i < l; ++i) {
			e = ordered.get(i);
			CollisionShape shape = Components.collisions.get(e);
			Range position = Components.positions.get(e);
			switch (shape.type) {
				case 2:
					// Subtracting half the size centres the box: width 10 at x 50 starts at 45.
					shapeRenderer.rect(position.min - shape.width / 2f, position.max - shape.height / 2f, shape.width, shape.height);
					break;
				case 1:
					shapeRenderer.circle(position.min, position.max, shape.radius);
					break;
			}
		}
	}
}
