/*
 * Each update adds the fixed amount to rangeDebuff for every unit in GameWorld.defenderGroup,
 * without scaling by dt. onStart does nothing.
 */
package app.skill;

import app.game2.GameWorld;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/** 每帧为所有防守单位累加 rangeDebuff */
public class AddWeightBuff extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float amount;

    public AddWeightBuff() {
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
            // Example: an amount of 0.1 over 60 updates raises a unit's rangeDebuff by 6.
            hitState.rangeDebuff += amount;
        }
    }
}
