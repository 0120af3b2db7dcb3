/*
 * A type description built with all(), one() or empty() and narrowed with exclude();
 * RenderSystem.check calls matches() for each entity. On the first match the class arrays become
 * BitSets of global ObjectPool indices, which are then compared with the entity's componentBits.
 */
package ecs;

import java.util.BitSet;

/**
 * The set of component types a system is interested in: an entity matches when it has every
 * type of all(..) and, if one(..) lists any, at least one of those. The empty aspect matches no
 * entity, so a system built on it holds none and only runs its pass. exclude(..) drops entities
 * that have any of the types given.
 */
public class Aspect {
	private final Class<?>[] allTypes;
	private final Class<?>[] oneTypes;
	private final Class<?>[] excludeTypes;
	private BitSet allSet;
	private BitSet oneSet;
	private BitSet excludeSet;

	private Aspect(Class<?>[] allTypes, Class<?>[] oneTypes) {
		this(allTypes, oneTypes, new Class<?>[0]);
	}

	private Aspect(Class<?>[] allTypes, Class<?>[] oneTypes, Class<?>[] excludeTypes) {
		this.allTypes = allTypes;
		this.oneTypes = oneTypes;
		this.excludeTypes = excludeTypes;
	}

	public Aspect exclude(Class<?>... types) {
		// Replaces any earlier exclusion list instead of adding to it, and keeps the all and one
		// types.
		return new Aspect(allTypes, oneTypes, types);
	}

	public static Aspect all(Class<?>... types) {
		return new Aspect(types, new Class<?>[0]);
	}

	public static Aspect one(Class<?>... types) {
		return new Aspect(new Class<?>[0], types);
	}

	public static Aspect empty() {
		return new Aspect(new Class<?>[0], new Class<?>[0]);
	}

	public boolean isEmpty() {
		// Exclusions do not count here, so an aspect made only of exclude types is still empty and
		// matches nothing.
		return allTypes.length == 0 && oneTypes.length == 0;
	}

	private static BitSet bits(Class<?>[] types) {
		BitSet set = new BitSet();
		for (Class<?> type : types) {
			set.set(ObjectPool.indexOf(type));
		}
		return set;
	}

	boolean matches(Entity e) {
		if (isEmpty()) return false;
		if (allSet == null) {
			allSet = bits(allTypes);
			oneSet = bits(oneTypes);
			excludeSet = bits(excludeTypes);
		}
		BitSet owned = e.componentBits;
		// Visits only the set bits of allSet. For example, all(A, B) with indices 0 and 3 checks
		// just bits 0 and 3 of the entity.
		for (int i = allSet.nextSetBit(0); i >= 0; i = allSet.nextSetBit(i + 1)) {
			if (!owned.get(i)) return false;
		}
		if (excludeSet.intersects(owned)) return false;
		return oneSet.isEmpty() || oneSet.intersects(owned);
	}
}
