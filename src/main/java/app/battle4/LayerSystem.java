/*
 * Draws the ordinary sprites through SpriteRenderSystem. Before the parent draws, every animated
 * sprite's state time is advanced, and its current frame is copied into its sprite region. This
 * means the drawn region always matches the current frame.
 */
package app.battle4;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.collect.SortableList;
import app.core.Components;
import app.core.ServiceLocator;
import app.game2.AnimationCache;
import app.geom.AnimationState;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.NoopComponent;
import ecs.Aspect;
import ecs.Entity;
import systems.SpriteRenderSystem;

/**
 * Draws the sprite entities, below the actors, in the order of their render layers; effect
 * sprites (marked with NoopComponent) are left to FadeOutSystem. A sprite gets its atlas region or
 * animation from its name when it is added; animated sprites show the frame of their state time.
 */
public class LayerSystem extends SpriteRenderSystem {

	public LayerSystem() {
		// Excluding NoopComponent means each sprite is drawn by only one of this system and
		// FadeOutSystem.
		super(Aspect.all(Range.class, SpriteState.class).exclude(NoopComponent.class));
	}

	@Override
	protected void prepare(Entity e) {
		ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(world, e);
	}

	@Override
	protected void processEntities(SortableList<Entity> ordered) {
		for (int i = 0, n = ordered.size(); i < n; i++) {
			Entity e = ordered.get(i);
			AnimationState anim = Components.animation.get(e);
			if (anim != null) {
				// The speed scales time: 0 freezes the animation, and 2 plays it twice as fast.
				anim.stateTime += world.delta * anim.speed;
				TextureRegion frame = anim.getCurrentFrame();
				// When there is no frame, the region keeps whatever it showed before.
				if (frame != null) {
					Components.sprites.get(e).region.setRegion(frame);
				}
			}
		}
		// All frames are updated before any are drawn, and the draw keeps the given order.
		super.processEntities(ordered);
	}
}
