/*
 * Entity lifecycle calls only queue the entity in the added, changed or deleted lists. process()
 * advances the clock, applies those queues to managers and systems in flush(), then runs every
 * non-passive system in the order it was added. Deletion marks the entity at once, so later add or
 * change requests for it are ignored. flush then pools its Resettable components by class for
 * createComponent. Systems and managers are looked up by exact class.
 */
package ecs;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.collect.ObjectArray;
import app.collect.SortableList;

/**
 * Holds the entities, systems and managers. Entities added, changed or deleted reach the managers
 * and systems at the start of the next process(), so a pass never sees its own changes. Components
 * of deleted entities that are Resettable are reset and handed out again by createComponent.
 */
public class World {
	/** Length of the current step in seconds, set before process(). */
	public float delta;
	/**
	 * Ids only grow and are never reused, even after an entity is deleted.
	 */
	private int nextId;
	private final ObjectArray<Entity> entities = new ObjectArray<Entity>();
	private final ArrayList<Entity> added = new ArrayList<Entity>();
	private final ArrayList<Entity> changed = new ArrayList<Entity>();
	private final ArrayList<Entity> deleted = new ArrayList<Entity>();
	private final ArrayList<RenderSystem> systems = new ArrayList<RenderSystem>();
	private final Map<Class<?>, RenderSystem> systemsByType = new HashMap<Class<?>, RenderSystem>();
	private final ArrayList<EntityManager> managers = new ArrayList<EntityManager>();
	private final Map<Class<?>, EntityManager> managersByType = new HashMap<Class<?>, EntityManager>();
	private final Map<Class<?>, ObjectPool<?>> mappers = new HashMap<Class<?>, ObjectPool<?>>();
	private final Map<Class<?>, ArrayList<Object>> freeComponents = new HashMap<Class<?>, ArrayList<Object>>();
	private final Clock clock = new Clock();
	private final CameraRig cameraRig = new CameraRig();

	public Entity createEntity() {
		// The new entity is not part of the world until init() queues it.
		return new Entity(this, nextId++);
	}

	/** Returns a reset component of the type from those freed by deleted entities, or a new one. */
	public <T> T createComponent(Class<T> type) {
		ArrayList<Object> free = freeComponents.get(type);
		if (free != null && !free.isEmpty()) {
			// Reuses from the end of the free list; these components were reset when freed, so no
			// further reset is needed.
			return type.cast(free.remove(free.size() - 1));
		}
		try {
			// Needs a no-argument constructor, which may be private thanks to setAccessible. A
			// missing one, or one that throws, becomes a RuntimeException.
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException("cannot create component " + type.getName(), ex);
		}
	}

	public <T extends RenderSystem> T addSystem(T system) {
		return addPassiveSystem(system, false);
	}

	public <T extends RenderSystem> T addPassiveSystem(T system, boolean passive) {
		system.world = this;
		// The index is this system's bit in systemBits. A system added after entities were already
		// checked does not see them until they are checked again.
		system.index = systems.size();
		system.applyStage(passive);
		systems.add(system);
		// Keyed by exact class, so a second system of the same class replaces the first for
		// getSystem, while both stay in systems and still run.
		systemsByType.put(system.getClass(), system);
		return system;
	}

	public <T extends RenderSystem> T getSystem(Class<T> type) {
		return type.cast(systemsByType.get(type));
	}

	public <T extends EntityManager> T addManager(T manager) {
		manager.world = this;
		managers.add(manager);
		managersByType.put(manager.getClass(), manager);
		return manager;
	}

	public <T extends EntityManager> T getManager(Class<T> type) {
		return type.cast(managersByType.get(type));
	}

	@SuppressWarnings("unchecked")
	public <T> ObjectPool<T> getMapper(Class<T> type) {
		// Mappers are cached per world, but indices are global, so mappers of different worlds
		// give a class the same index.
		ObjectPool<T> mapper = (ObjectPool<T>) mappers.get(type);
		if (mapper == null) {
			mapper = new ObjectPool<T>(type);
			mappers.put(type, mapper);
		}
		return mapper;
	}

	public SortableList<Entity> getEntities() {
		return entities;
	}

	/** The systems in the order they were added, passive ones included. */
	public List<RenderSystem> getSystems() {
		return systems;
	}

	public Clock getClock() {
		return clock;
	}

	public CameraRig getCameraRig() {
		return cameraRig;
	}

	/** Initializes the managers, then the systems, in the order they were added. */
	public void initialize() {
		for (int i = 0; i < managers.size(); i++) {
			managers.get(i).initialize();
		}
		for (int i = 0; i < systems.size(); i++) {
			systems.get(i).initialize();
		}
	}

	/** Deletes every entity, also those still waiting to be added; done on the next pass. */
	public void deleteAllEntities() {
		// deleted() skips entities already marked, so an entity found in more than one list is
		// queued only once.
		for (int i = 0; i < entities.size(); i++) {
			deleted(entities.get(i));
		}
		for (int i = 0; i < added.size(); i++) {
			deleted(added.get(i));
		}
		for (int i = 0; i < changed.size(); i++) {
			deleted(changed.get(i));
		}
	}

	public void setDelta(float delta) {
		this.delta = delta;
	}

	void added(Entity e) {
		// Once destroy() has run, the entity can no longer be queued for adding or checking.
		if (!e.deleted) added.add(e);
	}

	void changed(Entity e) {
		if (!e.deleted) changed.add(e);
	}

	void deleted(Entity e) {
		if (!e.deleted) {
			e.deleted = true;
			deleted.add(e);
		}
	}

	/** Hands the queued entity changes to the managers and systems, then runs every active system. */
	public void process() {
		clock.advance(delta);
		// flush comes after the clock advance and before any system runs, so everything queued
		// during the previous pass is visible to this one.
		flush();
		for (int i = 0; i < systems.size(); i++) {
			RenderSystem system = systems.get(i);
			if (!system.isPassive()) {
				system.process();
			}
		}
	}

	/** One round: what the hooks below queue waits for the next pass. */
	private void flush() {
		// Copying each queue before clearing it lets manager and system hooks queue new changes
		// during the flush; those wait for the next process().
		Entity[] batch = added.toArray(new Entity[0]);
		added.clear();
		for (Entity e : batch) {
			if (!e.deleted) add(e);
		}
		batch = changed.toArray(new Entity[0]);
		changed.clear();
		for (Entity e : batch) {
			// Changed entities also go through add, so an entity changed before init() is added
			// here.
			if (!e.deleted) add(e);
		}
		batch = deleted.toArray(new Entity[0]);
		deleted.clear();
		for (Entity e : batch) {
			// An entity deleted before it was ever added skips the managers and systems but still
			// has its components recycled.
			if (e.added) {
				for (int i = 0; i < managers.size(); i++) managers.get(i).deleted(e);
				for (int i = 0; i < systems.size(); i++) {
					if (e.systemBits.get(i)) systems.get(i).remove(e);
				}
				entities.remove(e);
			}
			// Recycling after the hooks lets managers and onEntityRemoved still read the
			// components.
			recycle(e);
			e.id = -1;
		}
	}

	/** Adds the entity, or for one already added tells the managers it changed; then re-checks it. */
	private void add(Entity e) {
		if (e.added) {
			for (int i = 0; i < managers.size(); i++) managers.get(i).changed(e);
		} else {
			e.added = true;
			entities.add(e);
			for (int i = 0; i < managers.size(); i++) managers.get(i).added(e);
		}
		// Every system checks the entity again, whether it is new or changed.
		checkSystems(e);
	}

	private void checkSystems(Entity e) {
		for (int i = 0; i < systems.size(); i++) {
			systems.get(i).check(e);
		}
	}

	private void recycle(Entity e) {
		Object[] components = e.components();
		for (int i = 0; i < components.length; i++) {
			Object c = components[i];
			// Only Resettable components are pooled; all others are simply dropped from the
			// entity.
			if (c instanceof Resettable) {
				((Resettable) c).reset();
				// The free lists are keyed by runtime class, the same class that createComponent
				// is asked for.
				ArrayList<Object> free = freeComponents.get(c.getClass());
				if (free == null) {
					free = new ArrayList<Object>();
					freeComponents.put(c.getClass(), free);
				}
				free.add(c);
			}
			components[i] = null;
		}
		// systemBits is left alone here; flush already cleared the system bits of added entities
		// before recycling.
		e.componentBits.clear();
	}
}
