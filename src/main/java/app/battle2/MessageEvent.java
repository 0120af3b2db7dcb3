/*
 * Pooled message carrying two object references, a time value and several integer and float slots;
 * create sets the type code, set or setWithScale fill the rest, and resetExtra returns every field
 * to zero or null before reuse.
 */
package app.battle2;

import ecs.Entity;

import app.pooled.PoolableEntity;

public class MessageEvent extends PoolableEntity {
    public int type;
    public Object source;
    public Object target;
    public long time;
    public int extra1;
    public int extra2;
    public int amount;
    public float ratio;
    public float scale;
    public int priority;
    
    public static MessageEvent create(int type) {
    	MessageEvent event = obtain(MessageEvent.class);
    	event.type = type;
    	return event;
    }

    @Override
    public void resetExtra() {
        this.time = 0;
        this.extra1 = 0;
        this.extra2 = 0;
        this.priority = 0;
        this.amount = 0;
        this.ratio = 0.0f;
        this.scale = 0.0f;
        this.type = 0;
        this.source = null;
        this.target = null;
    }
    
    /**
     * Leaves extra1, extra2, priority, ratio and scale as they are.
     */
    public void set(Entity source, Entity target, long time, int amount) {
        this.source = source;
        this.target = target;
        this.time = time;
        this.amount = amount;
    }
    
    public void setWithScale(Entity source, Entity target, long time, int amount, float ratio, float scale) {
        this.source = source;
        this.target = target;
        this.time = time;
        this.amount = amount;
        this.ratio = ratio;
        this.scale = scale;
    }

    /**
     * Labels fields by positional names, e.g. time as arg1 and type as message.
     */
    @Override
    public String toString() {
        return "MessageEvent [arg1=" + time + ", arg2=" + extra1 + ", arg3=" + extra2 + ", arg4=" + amount
                + ", message=" + type + ", argf1=" + ratio + ", obj1=" + source + ", obj2=" + target + "]";
    }
}
