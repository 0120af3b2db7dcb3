/*
 * Stores many-to-many groups of entities by name in two lists that add fills together and
 * removeFromGroups undoes when an entity is deleted.
 */
package app.registry;

import app.collect.ObjectArray;
import app.collect.SortableList;

import ecs.Entity;
import ecs.EntityManager;

import java.util.HashMap;
import java.util.Map;

public class GroupRegistry extends EntityManager {
	private Map<String, ObjectArray<Entity>> groupsByName = new HashMap();
	private Map<Entity, ObjectArray<String>> namesByEntity = new HashMap();
	@Override
	protected void initialize() {	}

	@Override
	public void deleted(Entity entity) {
		this.removeFromGroups(entity);
	}

	/**
	 * There is no duplicate check, so adding the same pair twice stores it twice in both lists.
	 */
	public void add(Entity e, String name) {
		ObjectArray<Entity> entities = this.groupsByName.get(name);
		if(entities == null) {
			entities = new ObjectArray<Entity>();
			this.groupsByName.put(name, entities);
		}
		entities.add(e);
		ObjectArray<String> names = this.namesByEntity.get(e);
		if(names == null) {
			names = new ObjectArray<String>();
			this.namesByEntity.put(e, names);
		}
		names.add(name);
	}

	/**
	 * An unknown name gets an empty group stored under it, so the returned list is the live one
	 * that later adds fill.
	 */
	public SortableList<Entity> getEntities(String name) {
		SortableList<Entity> out = this.groupsByName.get(name);
		if(out == null) {
			out = new ObjectArray<Entity>();
			this.groupsByName.put(name, (ObjectArray<Entity>) out);
		}
		return out;
	}

	public void removeFromGroups(Entity e) {
		ObjectArray<String> names = this.namesByEntity.get(e);
		if(names != null) {
			for(int i=0; names.size() > i; i++) {
				ObjectArray<Entity> entities = this.groupsByName.get(names.get(i));
				if(entities != null) {
					entities.remove(e);
				}
			}
			// The entity's name list is emptied, but its map entry remains.
			names.clear();
		}
	}


}
