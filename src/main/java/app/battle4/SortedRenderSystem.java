/*
 * Draws the Spine skeletons of entities with a Range and an ActorView, in layer order, through one
 * SpriteBatch and SkeletonRenderer created in attach. sortedEntities gains and re-sorts an entity
 * in onAdded, after the SkeletonRegistry attaches its skeleton, and drops it in onEntityRemoved;
 * the per-entity callback is empty, and process draws the whole list in one batch pass. attach
 * must run before process, and initialize supplies the GameController whose step count scales
 * animation time.
 */
package app.battle4;

import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.SkeletonRegistry;
import app.geom.Range;
import app.slot.ActorView;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.core.ServiceLocator;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.core.Components;
import engine.RenderContext;
import engine.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortedRenderSystem extends EachTargetAction implements Notification {
	private Camera camera;
	private SpriteBatch batch;

	/**
	 * defaultShader is the batch shader captured in attach; currentShader is refreshed from the
	 * batch in applyShader.
	 */
	private ShaderProgram defaultShader, currentShader;
	private SkeletonRenderer shapeRenderer;
	GameController renderLayers;
	ArrayList<Entity> sortedEntities = new ArrayList<Entity>();

	// sorts by layer first, then by atlas name so sprites of one atlas are drawn together
	private Comparator<Entity> depthComparator = new Comparator<Entity>() {

		@Override
		public int compare(Entity entity1, Entity entity2) {
			ActorView sprite1 = GameWorld.bulletPool.get(entity1);
			ActorView sprite2 = GameWorld.bulletPool.get(entity2);
			int order1, order2;
			// The low byte of the layer value fills the top byte and a byte of the atlas name hash
			// the next, so layer decides first: layers 1 and 2 give 0x01000000 and 0x02000000, and
			// two atlases with the same hash byte compare equal.
			order1 = (sprite1.layer.getValue() & 0xff) << 24;
			order2 = (sprite2.layer.getValue() & 0xff) << 24;
			order1 |= (sprite1.atlasName.hashCode() & 0xff) << 16;
			order2 |= (sprite2.atlasName.hashCode() & 0xff) << 16;
			return Integer.compare(order1, order2);
		}
	};

	public SortedRenderSystem() {
		super(Aspect.all(Range.class, ActorView.class));
	}

	public void sortEntities() {
		// onAdded sorts only on insertion, so a layer or atlas change made later shows up only
		// after this is called; exceptions are printed, not rethrown.
		try {
			Collections.sort(sortedEntities, depthComparator);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
		batch = new SpriteBatch();
		shapeRenderer = new SkeletonRenderer();
		shapeRenderer.setPremultipliedAlpha(false);
		// Kept so applyShader can return the batch to it when an actor has no shader.
		defaultShader = batch.getShader();
	}

	@Override
	public void process() {
		// Drawing below walks sortedEntities, not the order the base class visits entities in.
		super.process();
		batch.begin();
		batch.setProjectionMatrix(camera.combined);

		Range bullet;
		ActorView magic;
		// Animations advance by the world time of the steps run this frame, so they stop while
		// the game is paused and follow the time scale.
		float delta = renderLayers.getStepCount() * world.delta;
		int count = sortedEntities.size();
		for (int i = 0; i < count; i++) {
			Entity target = sortedEntities.get(i);
			bullet = Components.positions.get(target);
			magic = GameWorld.bulletPool.get(target);
			// Hidden actors are skipped entirely, so their effects do not advance.
			if (!magic.hidden) {
				magic.effects.update(delta);
				magic.effects.apply(magic.model);
				// The Range's min and max serve as the x and y position.
				magic.model.setPosition(bullet.min, bullet.max);
				// The actor's visible flag is passed as the horizontal flip.
				magic.model.setFlipX(magic.visible);
				// Refreshed after position and flip so the draw uses this frame's bones.
				magic.model.updateWorldTransform();
				applyShader(magic);
				shapeRenderer.draw(batch, magic.model);
			}
		}

		batch.end();
	}

	// switches the batch shader only when the actor needs a different one
	private void applyShader(ActorView actor) {
		// Reads the batch's shader each time; an actor asking for the shader already bound changes
		// nothing, and an actor with none after a flash actor restores defaultShader.
		currentShader = batch.getShader();
		ShaderProgram shader = null;
		if (actor.shader != null) {
			shader = actor.shader;
			if (shader == currentShader) {
				return;
			}
		}
		else {
			shader = defaultShader;
			if (currentShader == defaultShader) {
				return;
			}
		}

		currentShader = shader;
		batch.setShader(shader);
	}

	@Override
	protected void initialize() {
		super.initialize();
		renderLayers = ServiceLocator.get().getInstance(GameController.class);
	}

	@Override
	protected void onEachTarget(Entity entity) {
	}

	@Override
	protected void onAdded(Entity entity) {
		super.onAdded(entity);
		// The skeleton is attached before the entity joins the draw list.
		ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);
		sortedEntities.add(entity);
		try {
			// Each addition re-sorts the whole list; the sort is stable, so entities with equal
			// keys keep insertion order.
			Collections.sort(sortedEntities, depthComparator);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onEntityRemoved(Entity entity) {
		super.onEntityRemoved(entity);
		// Removal leaves the rest in sorted order, so no re-sort is needed.
		sortedEntities.remove(entity);
	}
}
