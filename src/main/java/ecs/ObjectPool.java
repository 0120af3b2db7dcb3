/*
 * A per-type accessor handed out by World.getMapper. It resolves its class index once at
 * construction, so get and contains only read the entity's component array at that index.
 */
package ecs;

import java.util.HashMap;
import java.util.Map;

/**
 * Fast access to the components of one type: get(e) returns the entity's component of this type,
 * or null when it has none.
 */
public class ObjectPool<T> {
	private static final Map<Class<?>, Integer> indices = new HashMap<Class<?>, Integer>();

	private final Class<T> type;
	final int index;

	ObjectPool(Class<T> type) {
		this.type = type;
		this.index = indexOf(type);
	}

	/** Every component class gets one index, shared by all worlds. */
	static synchronized int indexOf(Class<?> type) {
		// Indices count up from 0 in the order classes are first seen, so the third new class gets
		// 2. They are never removed.
		Integer index = indices.get(type);
		if (index == null) {
			index = indices.size();
			indices.put(type, index);
		}
		return index;
	}

	public T get(Entity e) {
		return type.cast(e.getComponent(index));
	}

	public boolean contains(Entity e) {
		return e.getComponent(index) != null;
	}
}
