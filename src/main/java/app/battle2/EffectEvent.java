/*
 * Pooled effect event: create takes an instance from the PoolableEntity pool and sets its type
 * code, and resetExtra clears every field so a reused event carries nothing over.
 */
package app.battle2;

import ecs.Entity;

import app.pooled.PoolableEntity;

public class EffectEvent extends PoolableEntity {
    public int type;
    public Entity source;
    public Entity target;
    public long time;
    public float power;
    public Object data;

    public static EffectEvent create(int type) {
    	EffectEvent event = PoolableEntity.obtain(EffectEvent.class);
    	event.type = type;
    	return event;
    }
    
	@Override
	protected void resetExtra() {
		this.source = null;
		this.target = null;
		this.time = 0L;
		this.power = 0f;
		this.type = 0;
		this.data = null;		
	}
}
