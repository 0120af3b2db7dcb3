/*
 * Advances each spawner's particle effect by the frame delta and destroys the entity once the
 * effect reports complete. Spawners with no effect assigned yet are skipped.
 */
package systems;

import app.geom.ParticleSpawner;
import app.geom.Range;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class ParticleUpdateSystem extends EachTargetAction {

	public ParticleUpdateSystem() {
		super(Aspect.all(ParticleSpawner.class, Range.class));
	}

	@Override
	protected void initialize() {
		super.initialize();
	}

	@Override
	protected void onEachTarget(Entity e) {
		ParticleSpawner ps = Components.spawner.get(e);
		if (ps.effect != null) {
			ps.effect.update(world.delta);
			if (ps.effect.isComplete())
				e.destroy();
		}
	}
}
