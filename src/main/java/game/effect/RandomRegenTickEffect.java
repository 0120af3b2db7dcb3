package game.effect;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

/**
 * On each update, raises regenBonus by parami1 thousandths and regenPercent by parami2 hundredths.
 * These go on the ActorState, or on the CooldownComponent when there is no ActorState.
 */
public class RandomRegenTickEffect extends OrbitSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    public RandomRegenTickEffect() { typeId = TYPE_ID; }

    @Override
    public boolean updateOrbit(World world, Entity self, float time) {
        ActorState params = GameWorld.hitPool.get(self);
        if (params != null) {
            // parami1 500 adds 0.5 and parami2 3 adds 0.03 per call.
            params.regenBonus += (float) sprite.getParami1() / 1000;
            params.regenPercent += (float) sprite.getParami2() / 100;
        } else {
            CooldownComponent params1 = GameWorld.coinPool.get(self);
            params1.regenBonus += (float) sprite.getParami1() / 1000;
            params1.regenPercent += (float) sprite.getParami2() / 100;
        }
        return false;
    }

}
