/*
 * Waits duration seconds, then runs onFinish once and destroys the entity. reset also runs a
 * pending onFinish, so the callback fires once whichever comes first.
 */
package app.task;

import systems.Context2;
import ecs.Entity;
import ecs.World;

public class DelayTask extends BaseTask {

    public static final int TYPE_DELAY = IdGenerator.nextId();
    public float duration;
    public float elapsed;
    public Runnable onFinish;

    public DelayTask() {
        super();
        this.typeId = TYPE_DELAY;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        this.elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        this.elapsed += delta;
        // The test is inclusive: a duration of 1.0 with 0.5 s frames finishes on the second
        // update.
        if (this.elapsed >= duration) {
            if (onFinish != null) {
                this.onFinish.run();
                onFinish = null;
            }
            entity.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.elapsed = 0;

        // A callback not yet run fires here when the task is reset, for example by Pool.free.
        if (onFinish != null) {
            this.onFinish.run();
            onFinish = null;
        }
    }
}
