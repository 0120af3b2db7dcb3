/*
 * A DurationAction over an empty aspect with the value 4; each run ignores its entity list and
 * calls verify on four save-profile tables: pets, heroes, monsters and store.
 */
package app.battle4;

import app.collect.SortableList;
import app.game2.SaveProfile;
import app.core.ServiceLocator;
import ecs.Aspect;
import ecs.Entity;
import game.action.DurationAction;

public class StoreResetTask extends DurationAction {
    public StoreResetTask() {
        super(Aspect.empty(), 4);
    }

    @Override
    protected void processEntities(SortableList<Entity> args) {
        SaveProfile gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        gameState.pets.verify();
        gameState.heroes.verify();
        gameState.monsters.verify();
        gameState.store.verify();
    }
}
