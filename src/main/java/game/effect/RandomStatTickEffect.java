package game.effect;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

/**
 * Adds parami1 hundredths to statBonus on each update. The bonus goes on the entity's ActorState,
 * or on its CooldownComponent when there is none; for example, parami1 15 adds 0.15.
 */
public class RandomStatTickEffect extends OrbitSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    public RandomStatTickEffect() { typeId = TYPE_ID; }

    @Override
    public boolean updateOrbit(World world, Entity self, float time) {
        ActorState params = GameWorld.hitPool.get(self);
        if (params != null) {
            params.statBonus += (float) sprite.getParami1() / 100;
        } else {
            CooldownComponent params1 = GameWorld.coinPool.get(self);
            params1.statBonus += (float) sprite.getParami1() / 100;
        }
        return false;
    }

}
