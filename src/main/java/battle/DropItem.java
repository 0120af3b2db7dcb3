package battle;

import app.data.ItemTable.ItemInfo;
import ecs.Resettable;

/**
 * The item a dropped entity stands for.
 */
public class DropItem implements Resettable {
	public ItemInfo item;

	@Override
	public void reset() {
		item = null;
	}
}
