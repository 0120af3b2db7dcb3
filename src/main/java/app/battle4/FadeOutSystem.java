/*
 * Draws the effect sprites through the shared sprite drawing of SpriteRenderSystem. Each entity's
 * region or animation is filled in from AnimationCache before it is drawn, as LayerSystem does for
 * the other sprites.
 */
package app.battle4;

import app.core.ServiceLocator;
import app.game2.AnimationCache;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.NoopComponent;
import ecs.Aspect;
import ecs.Entity;
import systems.SpriteRenderSystem;

/**
 * Draws the effect sprites (marked with NoopComponent: heals, flashes, fading tween effects, buff
 * marks) after the actors and trails, so they show on top of them while they fade out.
 */
public class FadeOutSystem extends SpriteRenderSystem {

	public FadeOutSystem() {
		// Only entities that have all three components are drawn here, so a sprite without
		// NoopComponent never reaches this system.
		super(Aspect.all(Range.class, SpriteState.class, NoopComponent.class));
	}

	@Override
	protected void prepare(Entity e) {
		ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(world, e);
	}
}
