/*
 * Minimal read-and-sort contract that ObjectArray implements for indexed lists.
 */
package app.collect;

import java.util.Comparator;

public interface SortableList<E> {
	public void sort(Comparator<E> comparator);

	public E get(int index);

	public int size();

	public boolean contains(E item);
}
