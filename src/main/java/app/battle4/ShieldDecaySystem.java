/*
 * Each time onTarget runs it lowers by one the cooldown of an entity that has a CooldownComponent.
 * Nothing here stops it at zero, so the value keeps falling below it.
 */
package app.battle4;

import app.game2.GameWorld;
import app.slot.CooldownComponent;
import ecs.Aspect;
import ecs.Entity;
import game.action.TargetedAction;

public class ShieldDecaySystem extends TargetedAction {
    public ShieldDecaySystem() {
        super(Aspect.all(CooldownComponent.class), 1);
    }

    @Override
    protected void onTarget(Entity e) {
        app.slot.CooldownComponent shield = GameWorld.coinPool.get(e);
        shield.cooldown -= 1;

    }
}
