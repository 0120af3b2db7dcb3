/*
 * Base for pooled per-entity action nodes; subclasses implement enter, chain, step and check. run
 * calls check only while the node is enabled and otherwise reports true. invoke forwards to the
 * overridable execute, which does nothing by default.
 */
package app.task;

import com.badlogic.gdx.utils.Pool;

import ecs.Entity;
import ecs.World;

public abstract class ActionNode implements Pool.Poolable {

    protected int typeId;
    public float duration;
    private Pool pool;
    protected float delay;
    protected boolean enabled;
    public boolean finished = false;

    public void release() {
        // free back to pool
        pool.free(this);
    }

    /**
     * 类型Id
     */
    public int getTypeId() {
        return typeId;
    }

    public abstract void enter(World world, Entity entity, float delta);

    public abstract void chain(World world, Entity entity, ActionNode helper);

    public abstract void step(World world, Entity entity, float delta);

    /**
     * check object status
     */
    public abstract boolean check(World world, Entity entity, float delta);

    protected void execute(World world, Entity entity, float delta) {

    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final boolean run(World world, Entity entity, float delta) {
        if (this.enabled) {
            return check(world, entity, delta);
        }
        // A disabled node counts as passed.
        return true;
    }

    public final void invoke(World world, Entity entity, float delta) {
        execute(world, entity, delta);
    }

    @Override
    public void reset() {
        // Pooled nodes come back disabled, so setEnabled(true) is needed before run calls check
        // again.
        finished = false;
        enabled = false;
    }
}
