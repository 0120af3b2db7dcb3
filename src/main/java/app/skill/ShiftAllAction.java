/*
 * Each update adds amount to the hitTimer of every entity in the defender group. The amount is
 * added once per frame and is not scaled by dt. onUpdate never calls advance, so the shift repeats
 * until something outside stops the task.
 */
package app.skill;

import app.collect.SortableList;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

/**
 * Adds amount to the hit timer of every defender on each update
 */
public class ShiftAllAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float amount;
    public ShiftAllAction() {
        this.typeId = TYPE_ID;
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        SortableList<Entity> defenderGroup = GameWorld.defenderGroup;
        int count = defenderGroup.size();
        for(int i = 0; i < count; i++) {
            Entity defender = defenderGroup.get(i);
            ActorState healthC = GameWorld.hitPool.get(defender);
            healthC.hitTimer += this.amount;
        }
    }
}
