/*
 * Counts elapsed seconds and calls advance once elapsed exceeds timeout, which runs onEnter and
 * calls popState on the owning StateStack.
 */
package app.task;

import systems.Context2;
import ecs.Entity;
import ecs.World;

public class TimeoutTask extends BaseTask {

    public static final int TYPE_TIMEOUT = IdGenerator.nextId();
    public float timeout;
    public float elapsed;

    public TimeoutTask() {
        super();
        this.typeId = TYPE_TIMEOUT;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        this.elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        this.elapsed += delta;
        // The test is strict: a timeout of 1.0 with 0.5 s frames advances on the third update,
        // when elapsed is 1.5.
        if (this.elapsed > timeout) {
            this.advance(world, context, entity, delta);
        }
    }


}
