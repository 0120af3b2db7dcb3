/*
 * A task whose start and update do nothing. process still marks it started, and it never calls
 * advance itself.
 */
package app.task;

import systems.Context2;
import ecs.Entity;
import ecs.World;

public class NoOpTask extends BaseTask {

    public static final int TYPE_NOOP = IdGenerator.nextId();

    public NoOpTask() {
        super();
        this.typeId = TYPE_NOOP;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {

    }

    @Override
    public void onStart(World world, Context2 context, Entity entity, float delta) {

    }

}
