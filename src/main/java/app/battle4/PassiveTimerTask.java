/*
 * Declares a DurationAction over an empty aspect with the value 300.0f; its processEntities body
 * performs no work.
 */
package app.battle4;

import app.collect.SortableList;
import ecs.Aspect;
import ecs.Entity;
import game.action.DurationAction;

public class PassiveTimerTask extends DurationAction {
    public PassiveTimerTask() {
        super(Aspect.empty(), 300.0f);
    }

    @Override
    protected void processEntities(SortableList<Entity> args) {

    }
}
