/*
 * Stores components in an array indexed by each class's global ObjectPool index, mirrored by
 * componentBits for aspect matching; systemBits records which systems hold the entity. Adding or
 * removing a component alone reaches no system. changedInWorld() must follow so the systems check
 * the entity again.
 */
package ecs;

import java.util.BitSet;

/**
 * An id with components. Changes reach the systems on the world's next pass: init() adds the
 * entity, changedInWorld() re-checks it after components were added or removed, destroy() removes
 * it and recycles its components. A removed entity's id is -1.
 */
public class Entity {
	public int id;
	private final World world;
	/**
	 * Starts with 16 slots and grows on demand in add.
	 */
	private Object[] components = new Object[16];
	final BitSet componentBits = new BitSet();
	final BitSet systemBits = new BitSet();
	boolean added;
	boolean deleted;

	Entity(World world, int id) {
		this.world = world;
		this.id = id;
	}

	Object getComponent(int index) {
		return index < components.length ? components[index] : null;
	}

	public Entity add(Object component) {
		int index = ObjectPool.indexOf(component.getClass());
		if (index >= components.length) {
			// Grows to at least index + 1 slots, otherwise doubles. For example, 16 slots and
			// index 40 give 41 slots, while index 20 gives 32.
			Object[] grown = new Object[Math.max(index + 1, components.length * 2)];
			System.arraycopy(components, 0, grown, 0, components.length);
			components = grown;
		}
		// A second component of the same class replaces the first in its slot.
		components[index] = component;
		componentBits.set(index);
		return this;
	}

	public <T> T getComponent(Class<T> type) {
		return type.cast(getComponent(ObjectPool.indexOf(type)));
	}

	public Entity removeComponent(Class<?> type) {
		int index = ObjectPool.indexOf(type);
		// An index past the array was never filled, so only the bit needs clearing.
		if (index < components.length) {
			components[index] = null;
		}
		componentBits.clear(index);
		return this;
	}

	public Entity removeComponent(Object component) {
		return removeComponent(component.getClass());
	}

	Object[] components() {
		return components;
	}

	/** Adds the entity to the world; systems see it from the next pass on. */
	public void init() {
		world.added(this);
	}

	/** Lets the systems pick up or drop the entity after its components changed. */
	public void changedInWorld() {
		world.changed(this);
	}

	/** Removes the entity from the world on the next pass. */
	public void destroy() {
		world.deleted(this);
	}

	@Override
	public String toString() {
		return "Entity[" + id + "]";
	}
}
