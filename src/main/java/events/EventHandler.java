/*
 * Generic over the pooled event class, so each handler receives its own event type in handle
 * without casting.
 */
package events;

import ecs.World;

import app.pooled.PoolableEntity;

/**
 * Handles one pooled event class for systems.EventSystem; attach hands over the world before the
 * first handle call.
 */
public interface EventHandler<T extends PoolableEntity> {

    void attach(World world);

    void handle(T event, World world);
}
