package components;

import app.data.ItemTable.Item;
import ecs.Resettable;

/**
 * What a chest or pickup yields: the bonus (recipe) id, the loot type and the item.
 */
public class LootInfo implements Resettable {
	public int bonusId;
	public int type;
	public Item item;

	@Override
	public void reset() {
		bonusId = 0;
		type = 0;
		item = null;
	}
}
