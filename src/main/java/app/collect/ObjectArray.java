/*
 * Growable array-backed list that keeps elements in slots 0 to size-1 of a backing array and
 * enlarges the array when add or set reaches past it. contains and remove compare by reference,
 * and sort orders only the used slots with the given comparator.
 */
package app.collect;

import java.util.Arrays;
import java.util.Comparator;

public class ObjectArray<E> implements SortableList<E> {
	/**
	 * Backing storage. Its length is the capacity, and only the first size slots hold elements.
	 */
	private E[] items;
	private int size = 0;

	public ObjectArray() {
		this(64);
	}

	public ObjectArray(int capacity) {
		items = (E[]) new Object[capacity];
	}

	private void grow() {
		// The array grows by about half plus one, e.g. a capacity of 64 becomes 64*3/2+1 = 97.
		resize(items.length * 3 / 2 + 1);
	}

	private void resize(int newSize) {
		E[] oldArray = items;
		E[] newArray = (E[]) new Object[newSize];
		System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
		items = newArray;
	}

	public void add(E item) {
		if (size == items.length) {
			grow();
		}
		items[size++] = item;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	public void ensureCapacity(int capacity) {
		if (capacity >= items.length) {
			// The new capacity is double the requested amount, e.g. asking for 64 when the
			// capacity is 64 gives 128.
			resize(capacity * 2);
		}
	}

	@Override
	public boolean contains(E key) {
		for (int i = 0; size > i; i++) {
			if (key == items[i]) {
				return true;
			}
		}
		return false;
	}

	public int capacity() {
		return items.length;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public E get(int index) {
		return items[index];
	}

	public boolean isInCapacity(int index) {
		return index < capacity();
	}

	// removes by identity; the last element takes the freed slot
	public boolean remove(E key) {
		for (int i = 0, n = size; i < n; i++) {
			if (key == items[i]) {
				size--;
				items[i] = items[size];
				items[size] = null;
				return true;
			}
		}
		return false;
	}

	public E pop() {
		if (size > 0) {
			E item = items[--size];
			items[size] = null;
			return item;
		}
		return null;
	}

	public void set(int index, E item) {
		if (index >= items.length) {
			resize(index * 2);
		}
		// The logical size becomes index+1 whatever it was before, so a lower index shrinks it and
		// a higher one extends it.
		size = index + 1;
		items[index] = item;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void sort(final Comparator<E> comparator) {
		Arrays.sort(items, 0, size, comparator);
	}

}
