/*
 * Draws trails for entities holding a target holder through a single trail renderer created in
 * attach; each added entity's element joins that renderer, and each frame the renderer is drawn
 * once with the context camera and world delta, not once per entity.
 */
package app.battle4;

import app.battle.TrailRenderer;
import app.collect.SortableList;
import app.slot.TargetHolder;
import com.badlogic.gdx.graphics.Camera;
import ecs.Aspect;
import ecs.ObjectPool;
import ecs.Entity;
import ecs.RenderSystem;
import engine.RenderContext;
import engine.Notification;

public class CameraSystem extends RenderSystem implements Notification {

	Camera camera;
	TrailRenderer renderer;
	ObjectPool<TargetHolder> cameraMapper;

	public CameraSystem() {
		super(Aspect.all(TargetHolder.class));
	}

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
		// Created here, so attach must run before any entity is added in onAdded.
		renderer = new TrailRenderer();
	}

	@Override
	protected void initialize() {
		super.initialize();
		cameraMapper = world.getMapper(TargetHolder.class);
	}

	@Override
	protected void onAdded(Entity entity) {
		super.onAdded(entity);
		// every new target shares the same trail renderer
		cameraMapper.get(entity).element.addTo(renderer);
		entity.changedInWorld();
	}

	@Override
	protected void processEntities(SortableList<Entity> entities) {
		// The entity list is ignored; everything registered with the renderer is drawn in this one
		// call.
		renderer.render(camera, world.delta);
	}
}
