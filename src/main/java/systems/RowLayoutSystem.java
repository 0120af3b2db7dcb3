/*
 * Lays out a ForceField's effects entities in one row centred on the owner's x. drag sets the
 * gaps, gravity shifts x, maxSpeed shifts y, and the first item's frameCount is used as every
 * item's width. Entries with id -1 are pruned.
 */
package systems;

import com.badlogic.gdx.utils.Array;

import app.geom.ForceField;
import app.geom.Range;
import ecs.Entity;
import ecs.Aspect;
import app.core.Components;
import game.action.EachTargetAction;

public class RowLayoutSystem extends EachTargetAction {

	public RowLayoutSystem() {
		super(Aspect.all(ForceField.class, Range.class));
	}

	@Override
	protected void onEachTarget(Entity e) {
		ForceField ff = Components.attachments.get(e);
		Array<Entity> entities = ff.effects;
		int s = entities.size, i;
		Entity item = null;
		float x, y, iw, w = 0;

		if (s == 0) return;

		item = entities.get(0);

		if (item.id == -1) {
			entities.removeIndex(0);
			return;
		}

		iw = Components.sprites.get(item).frameCount;

		w = s * iw;
		w += ff.drag * Math.max(0, s - 1);

		Range position = Components.positions.get(e);

		// For example, 3 items of width 10 with gap 2 around x 0 give w=34, so the item centres
		// are -12, 0 and 12.
		x = position.min - w / 2f + ff.gravity + iw / 2f;
		y = position.max + ff.maxSpeed;
		Range position2;

		for (i = 0; i < ff.effects.size; ++i) {
			item = ff.effects.get(i);

			if (item.id == -1) {
				ff.effects.removeValue(item, true);
				--i;
				continue;
			}

			position2 = Components.positions.get(item);
			position2.min = x;
			position2.max = y;
			x += ff.drag + iw;
		}
	}
}
