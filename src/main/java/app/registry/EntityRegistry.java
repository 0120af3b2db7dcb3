/*
 * Keeps an id-to-entity map in step with added and deleted entities, and lets entities be
 * destroyed by id.
 */
package app.registry;

import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.LongMap;

import ecs.Entity;
import ecs.EntityManager;

public class EntityRegistry extends EntityManager {
	LongArray pendingIds = new LongArray();
	LongMap<Entity> entitiesById = new LongMap<Entity>();
	@Override
	public void deleted(Entity entity) {
		super.deleted(entity);
		this.entitiesById.remove(entity.id);
	}

	@Override
	protected void initialize() {
	}

	public void flushPending() {
		for(int i = 0; i < pendingIds.size; i++) {
			long id = pendingIds.get(i);
			Entity e = entitiesById.remove(id);
			if(e != null) {
				e.destroy();
			}
		}
		pendingIds.clear();
	}

	@Override
	public void added(Entity entity) {
		super.added(entity);
		this.entitiesById.put(entity.id, entity);
	}

	public Entity getEntity(long id) {
		return this.entitiesById.get(id);
	}

	/**
	 * Negative ids are ignored. An id not yet registered is kept pending, and flushPending
	 * destroys it only if it has been added by then; the pending list is cleared either way.
	 */
	public void removeById(long id) {
		if(id < 0) {
			return;
		}
		Entity e = entitiesById.remove(id);
		if(e != null) {
			e.destroy();
		} else {
			pendingIds.add(id);
		}
	}

}
