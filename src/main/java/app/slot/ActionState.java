/*
 * Holds whether an action is running, its item target and its start time; reset clears all three.
 */
package app.slot;

import app.data.ItemTable;

import ecs.Resettable;

public class ActionState implements Resettable {
    public boolean active;
    public ItemTable.Item target;
    public long startTime;

    @Override
    public void reset() {
        this.startTime = 0;
        this.target = null;
        this.active = false;
    }
}
