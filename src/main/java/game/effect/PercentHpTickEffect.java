package game.effect;

import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

/**
 * On every update, adds parami1 percent of a base value to a bonus. For an ActorState the base is
 * heroData.duration, otherwise monsterData.hp, otherwise skillData.dmg, checked in that order.
 * Without an ActorState, the coinPool CooldownComponent's hpModifier grows by a percent of
 * data.hp.
 */
public class PercentHpTickEffect extends OrbitSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    public PercentHpTickEffect() { typeId = TYPE_ID; }

    @Override
    public boolean updateOrbit(World world, Entity self, float time) {
        ActorState params = GameWorld.hitPool.get(self);
        if (params != null) {
            if (params.heroData != null) {
                params.extraDamage += params.heroData.duration * sprite.getParami1() / 100f;
            } else {
                if (params.monsterData != null) {
                    // monsterData.hp 2000 with parami1 5 adds 100 to extraDamage per call.
                    params.extraDamage += params.monsterData.hp * sprite.getParami1() / 100f;
                } else {
                    if (params.skillData != null) {
                        params.extraDamage += params.skillData.dmg * sprite.getParami1() / 100f;
                    } else {
                        // An ActorState with none of the three data records gets no bonus.
                        return false;
                    }
                }
            }
        } else {
            // An entity without an ActorState must have a CooldownComponent here, because params1
            // is used without a null check.
            CooldownComponent params1 = GameWorld.coinPool.get(self);
            params1.hpModifier += params1.data.hp * sprite.getParami1() / 100f;
        }
        return false;
    }

}
