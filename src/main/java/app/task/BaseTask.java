/*
 * Base for pooled tasks run against an entity with a StateStack owner. process does nothing until
 * an owner is set; after that it calls onStart once, on the first call, and onUpdate on that and
 * every later call. advance runs onEnter and then calls popState on the owner. reset clears the
 * owner and the started flag, so a reused task starts over.
 */
package app.task;

import com.badlogic.gdx.utils.Pool;

import app.geom.StateStack;
import systems.Context2;
import ecs.Entity;
import ecs.World;

/**
 * 任务基类
 */
public abstract class BaseTask implements Pool.Poolable {

    protected int typeId;
    Pool pool;
    protected boolean started;
    StateStack owner;

    public BaseTask() {
        this(null);
    }

    public BaseTask(StateStack state) {
        this.owner = state;
    }

    public final int getTypeId() {
        return typeId;
    }

    /**
     * No-op hook by default.
     */
    public void linkNext(BaseTask target) {
    }

    /**
     * 执行
     *
     * @param world   场景
     * @param context 自定义参数
     * @param entity  实体
     * @param delta   时间
     */
    public void process(World world, Context2 context, Entity entity, float delta) {
        // Without an owner the task neither starts nor updates.
        if (owner != null) {
            if (!started) {
                this.onStart(world, context, entity, delta);
                // onStart and the first onUpdate run in the same call.
                started = true;
            }
            this.onUpdate(world, context, entity, delta);
        }
    }

    public void advance(World world, Context2 context, Entity entity, float delta) {
        this.onEnter(world, context, entity, delta);
        // owner must be non-null here. Calling from onUpdate meets this, since process only
        // reaches onUpdate with an owner.
        owner.popState();
    }

    /**
     * (从对象池中释放自己)
     */
    public void release() {
        // free back to pool
        pool.free(this);
    }

    /**
     * 被移除
     */
    public void onEnter(World world, Context2 context, Entity entity, float delta) {

    }

    protected abstract void onStart(World world, Context2 context, Entity entity, float delta);

    /**
     * 任务执行
     *
     * @param world   场景
     * @param context 自定义参数
     * @param entity  实体
     * @param delta   时间
     */
    public abstract void onUpdate(World world, Context2 context, Entity entity, float delta);

    @Override
    public void reset() {
        owner = null;
        started = false;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public void setOwner(StateStack stack) {
        this.owner = stack;
    }
}
