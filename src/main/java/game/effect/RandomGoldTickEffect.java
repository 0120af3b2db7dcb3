package game.effect;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

/**
 * Adds parami1 hundredths to goldBonus on each update. The bonus goes to the entity's ActorState,
 * or to its CooldownComponent when it has no ActorState.
 */
public class RandomGoldTickEffect extends OrbitSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    public RandomGoldTickEffect() { typeId = TYPE_ID; }

    @Override
    public boolean updateOrbit(World world, Entity self, float time) {
        ActorState params = GameWorld.hitPool.get(self);
        if (params != null) {
            // The float cast comes before the division, so parami1 25 adds 0.25 rather than 0.
            params.goldBonus += (float) sprite.getParami1() / 100;
        } else {
            CooldownComponent params1 = GameWorld.coinPool.get(self);
            params1.goldBonus += (float) sprite.getParami1() / 100;
        }
        return false;
    }

}
