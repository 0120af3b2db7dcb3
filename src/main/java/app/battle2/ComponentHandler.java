package app.battle2;

import events.EventHandler;

import ecs.World;

import systems.EventSystem;

import app.pooled.PoolableEntity;

/**
 * Base for pooled-event handlers; the world reference is only set through attach, so getMotion
 * fails until that has run.
 */
public abstract class ComponentHandler<T extends PoolableEntity> implements EventHandler<T> {
    protected World engine;

    @Override
    public void attach(World engine) {
        this.engine = engine;
    }
    
    public EventSystem getMotion() {
    	return engine.getSystem(EventSystem.class);
    }
}
