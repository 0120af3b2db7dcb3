/*
 * Maps names to entities and entities back to a single name, dropping both entries when an entity
 * is deleted.
 */
package app.registry;

import ecs.Entity;
import ecs.EntityManager;

import java.util.HashMap;
import java.util.Map;

public class NameRegistry extends EntityManager {
    private Map<String, Entity> entitiesByName = new HashMap<String, Entity>();
    private Map<Entity, String> namesByEntity = new HashMap<Entity, String>();
    @Override
    protected void initialize() {    }

    @Override
    public void deleted(Entity entity) {
        String name = this.namesByEntity.remove(entity);
        if(name!= null) {
            this.entitiesByName.remove(name);
        }
    }

    public Entity findEntity(String name) {
        return this.entitiesByName.get(name);
    }

    public void register(String name, Entity e) {
        // Re-registering an entity does not clear its old name, so the two maps can
        // disagree.
        Entity previous = this.entitiesByName.put(name, e);
        // When a name is taken from another entity, that entity's reverse entry is removed, so it
        // no longer resolves to any name.
        if(previous != null && previous != e) {
            this.namesByEntity.remove(previous);
        }
        this.namesByEntity.put(e, name);
    }
    public void unregister(String name) {
        // For an unknown name, e is null and the reverse removal does nothing.
        Entity e = this.entitiesByName.remove(name);
        this.namesByEntity.remove(e);
    }
}
