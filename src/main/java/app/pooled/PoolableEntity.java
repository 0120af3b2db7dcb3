/*
 * Base for entities taken from the libGDX pools through obtain. reset clears index, payload and
 * inUse, then calls the subclass's resetExtra for its own fields.
 */
package app.pooled;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import ecs.RenderSystem;

public abstract class PoolableEntity implements Pool.Poolable {
    public int index;
    public RenderSystem payload;
    public boolean inUse = false;

    public static <T extends PoolableEntity> T obtain(Class<T> clazz) {
        return (T) Pools.obtain(clazz);
    }

    protected abstract void resetExtra();

    @Override
    public boolean equals(Object obj) {
        // Identity is the index alone, across subclasses; every reset entity has index -1, so all
        // reset entities compare equal.
        return obj != null && obj instanceof PoolableEntity && this.index == ((PoolableEntity) obj).index;
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    public final void reset() {
        this.index = -1;
        this.payload = null;
        this.inUse = false;
        resetExtra();
    }
}
