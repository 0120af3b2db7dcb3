/*
 * Selects defenders by health ratio: findNearest returns the one with the lowest ratio, or null if
 * that ratio is zero or below.
 */
package app.battle;

import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import app.game2.GameWorld;

public class TargetSelector {

	public Entity findNearest() {
		SortableList<Entity> group = GameWorld.defenderGroup;;
		int n = group.size();
		float d = Float.MAX_VALUE;
		Entity nearest = null;
		for (int i = 0; i < n; ++i) {
			Entity collider = group.get(i);
			float e = Components.healths.get(collider).healthRatio();
			if (e < d) {
				d = e;
				nearest = collider;
			}
		}
		return d > 0 ? nearest : null;
	}

	public boolean isEligible(Entity entity) {
		int i = (int) (Components.healths.get(entity).healthRatio()*10);
		// True for odd tenths above 3: a ratio of 0.55 gives 5 and passes, while 0.65 gives 6 and
		// fails.
		return i > 3 && (i % 2 == 1);
	}
}
