/*
 * Starts the looping "idle" animation once in onStart and does nothing on update. The task never
 * advances itself; it stays until something else takes its place.
 */
package app.skill;

import app.battle.GameUtils;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * The unit's waiting state: it plays its idle loop and runs until another behavior interrupts
 * it (marks it pending on the state stack).
 */
public class InterruptibleBehavior extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public InterruptibleBehavior() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        // The animation is started only here, so re-entering the task without a fresh start does
        // not restart it.
        GameUtils.playEffect(entity, "idle", 0, true);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
    }
}
