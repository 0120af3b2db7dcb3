/*
 * Pooled spawn event: create takes an instance from the pool and stores the level, and resetExtra
 * zeroes or nulls every field, level included, before reuse.
 */
package app.battle2;

import app.pooled.PoolableEntity;

public class SpawnEvent extends PoolableEntity {
    public int level;
    public Object source;
    public Object target;
    public long time;
    public int count;
    public int flag;
    public float scale;
    
    public static SpawnEvent create(int level) {
    	SpawnEvent event = PoolableEntity.obtain(SpawnEvent.class);
    	event.level = level;
    	return event;
    }
    
	@Override
	protected void resetExtra() {
		this.time = 0L;
        this.count = 0;
        this.flag = 0;
        this.scale = 0.0f;
        this.level = 0;
        this.source = null;
        this.target = null;
	}

}
