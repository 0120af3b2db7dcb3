/*
 * Pooled event carrying one entity reference, which resetExtra sets back to null so a reused
 * instance starts empty.
 */
package events;

import ecs.Entity;

import app.pooled.PoolableEntity;

/**
 * Pooled event about one entity (picked up, tapped, hit, arrived); GameEventHandler routes it by
 * which global sprite slot the entity is.
 */
public class EntityEvent extends PoolableEntity {
    public Entity entity;

    @Override
    protected void resetExtra() {
        this.entity = null;
    }
}
