/*
 * Pins each entity to its Impulse source, setting its Range min and max to the source's values
 * plus magnitudeX and magnitudeY. The entity is destroyed if the source is null or has id -1.
 */
package systems;

import app.geom.Impulse;
import app.geom.Range;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class FollowSystem extends EachTargetAction {

	public FollowSystem() {
		super(Aspect.all(Impulse.class, Range.class));
	}
	
	@Override
	protected void onEachTarget(Entity e) {
		Impulse imp = Components.impulse.get(e);
		Entity other = imp.source;
		Range p1, p2;
		if(other == null || other.id == -1) {
			e.destroy();
			return;
		}
		
		p1 = Components.positions.get(e);
		p2 = Components.positions.get(other);
		
		p1.min = p2.min + imp.magnitudeX;
		p1.max = p2.max + imp.magnitudeY;
	}
}
