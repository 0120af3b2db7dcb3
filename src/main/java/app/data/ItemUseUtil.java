/*
 * Uses an item by its id. It looks up the matching attack skill, spawns a spell bullet at the
 * screen's width on a line offset, and posts the skill's description text on the event bus.
 */
package app.data;

import app.battle.DescText;
import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.SaveProfile;
import app.slot.ActorState;

public class ItemUseUtil {

	public static void useItem(World w, Entity e, ActorState acc, int itemId) {
		AttackSkillTable.AttackSkillInfo asi = ServiceLocator.get().getInstance(SaveProfile.class).attackSkills.get(itemId);
		// An id with no attack skill does nothing: no bullet is created and no event is posted.
		if (asi == null) {
			return;
		}
		EntityFactory.createSpellBullet(w, ScreenSize.width, GameUtils.getLineOffset(2), itemId);
		String text = DescText.bossRageSkillDesc(asi);
		// The event is posted only when the description helper yields text.
		if (text != null) {
			ServiceLocator.get().getInstance(EventBus.class).post(1031, text);
		}
	}

}
