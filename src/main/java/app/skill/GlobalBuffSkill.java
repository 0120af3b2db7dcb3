/*
 * Each update raises the extraDamage of every entity in GameWorld.defenderGroup, looked up through
 * hitPool, by buffAmount; onStart has nothing to set up.
 */
package app.skill;

import app.collect.SortableList;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

public class GlobalBuffSkill extends BaseTask {
    public float buffAmount;
    public static final int skillId = IdGenerator.nextId();

    public GlobalBuffSkill() {
        this.typeId = GlobalBuffSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        final SortableList<Entity> defenders = GameWorld.defenderGroup;
        for (int count = defenders.size(), i = 0; i < count; ++i) {
            final Entity defender = defenders.get(i);
            final ActorState d = GameWorld.hitPool.get(defender);
            // The increase adds up per update and is not undone here: buffAmount 0.1 over 10
            // updates adds 1.0.
            d.extraDamage += this.buffAmount;
        }
    }
}
