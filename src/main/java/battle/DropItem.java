/*
 * A pooled component; reset clears the item so a recycled component starts empty.
 */
package battle;

import app.data.ItemTable.Item;
import ecs.Resettable;

/**
 * The item a dropped entity stands for.
 */
public class DropItem implements Resettable {
	public Item item;

	@Override
	public void reset() {
		item = null;
	}
}
