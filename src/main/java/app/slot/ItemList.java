/*
 * Holds a list of level entries that reset empties.
 */
package app.slot;

import com.badlogic.gdx.utils.Array;

import app.data.LevelTable;

import ecs.Resettable;

public class ItemList implements Resettable {
    public Array<LevelTable.LevelInfo> items = new Array<LevelTable.LevelInfo>();

    /**
     * Matches by identity, not equals, removes the first match and reports whether one was found.
     */
    public boolean removeItem(LevelTable.LevelInfo item) {
        return items.removeValue(item, true);
    }

    @Override
    public void reset() {
        this.items.clear();
    }
}
