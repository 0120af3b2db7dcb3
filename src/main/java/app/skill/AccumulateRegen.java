/*
 * Each update adds an increment to buffRange for every unit in GameWorld.defenderGroup, and
 * onStart does nothing. A unit whose hit state has sword data gets amount times swordData.cd. Any
 * other unit gets amount times heroData.energyCoef.
 */
package app.skill;

import app.game2.GameWorld;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/** 每帧按各自速率为所有防守单位累加 regen */
public class AccumulateRegen extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float amount;

    public AccumulateRegen() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {

    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        var toAdjust = GameWorld.defenderGroup;
        int size = toAdjust.size();
        for (int i = 0; i < size; i++) {
            var next = toAdjust.get(i);
            var hitState = GameWorld.hitPool.get(next);
            if (hitState.hasSwordData()) {
                // The value is not scaled by dt, so growth per second depends on how often
                // onUpdate runs. Example: a cd of 2 and an amount of 0.5 add 1 on each update.
                hitState.buffRange += hitState.swordData.cd * amount;
            } else {
                hitState.buffRange += hitState.heroData.energyCoef * amount;
            }
        }
    }
}
