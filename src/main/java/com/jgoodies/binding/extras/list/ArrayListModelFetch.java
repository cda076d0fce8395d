package com.jgoodies.binding.extras.list;

import com.jgoodies.binding.list.ArrayListModel;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Extend the original ArrayListModel to add some functions like "set" that does not fire changes piecewise
 * but when all elements are setted
 * 
 */
public class ArrayListModelFetch extends ArrayListModel {

	/**
	 * True only while a bulk set runs. It suppresses the per-element change events.
	 */
	private boolean setElements = false;

	public ArrayListModelFetch() {

	}

	public ArrayListModelFetch(Collection c) {
		super(c);
	}

	public ArrayListModelFetch(int initialCapacity) {
		super(initialCapacity);
	}

	@Override
	protected void fireContentsChanged(int index0, int index1) {
		// Skipped during a bulk set; one event covering the whole range follows.
		if (setElements) {
			return;
		}
		super.fireContentsChanged(index0, index1);
	}

	// **********************************************************************
	// Implementing the List Interface
	// **********************************************************************

	@Override
	public Iterator iterator() {
		// The iterators go through the model's own remove/set/add so listeners are notified.
		// Concurrent changes show up only as index errors.
		return new Itr();
	}

	@Override
	public ListIterator listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator listIterator(int index) {
		if (index < 0 || index > size()) {
			throw new IndexOutOfBoundsException("Index: " + index);
		}
		return new ListItr(index);
	}

	public void set(Collection collection) {
		set(0, collection);
	}

	public void set(Object array[]) {
		set(0, array);
	}

	public void set(int index, Collection collection) {
		set(index, collection.toArray());
	}

	public void set(int index, Object array[]) {
		// Each single set replaces an existing element, so index + array.length must not exceed
		// size(). When one does, the flag is still reset, so later changes are told again.
		setElements = true;
		try {
			for ( int i = 0; i < array.length; i++ ) {
				set(index + i, array[i]);
			}
		} finally {
			setElements = false;
		}
		if (array.length > 0) {
			// One event for the whole range. Example: index 2 with 3 elements gives 2..4. An empty
			// array fires nothing.
			fireContentsChanged(index, index + array.length - 1);
		}
	}

	/*-----------------------------------------------------------------------*
	 * 								 Inner Classes							 *
	 *-----------------------------------------------------------------------*/

	/**
	 * An optimized version of AbstractList.Itr
	 */
	protected class Itr implements Iterator {

		/**
		 * Index of element to be returned by subsequent call to next.
		 */
		protected int cursor = 0;

		/**
		 * Index of element returned by most recent call to next or
		 * previous.  Reset to -1 if this element is deleted by a call
		 * to remove.
		 */
		protected int lastRet = -1;

		@Override
		public boolean hasNext() {
			// getSize() is read on every call, so removals through the iterator shrink the bound.
			return cursor != getSize();
		}

		@Override
		public Object next() {
			try {
				Object next = getElementAt(cursor);
				lastRet = cursor++;
				return next;
			} catch (IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			if (lastRet == -1) {
				throw new IllegalStateException();
			}

			try {
				ArrayListModelFetch.this.remove(lastRet);
				// Removing before the cursor shifts the later elements left by one.
				if (lastRet < cursor) {
					cursor--;
				}
				lastRet = -1;
			} catch (IndexOutOfBoundsException e) {
				throw new ConcurrentModificationException();
			}
		}

	}

	/**
	 * An optimized version of AbstractList.ListItr
	 */
	private class ListItr extends Itr implements ListIterator {

		ListItr(int index) {
			super();
			// Starts at the given index with lastRet -1, so set/remove need a next or previous
			// call first.
			cursor = index;
		}

		@Override
		public boolean hasPrevious() {
			return cursor != 0;
		}

		@Override
		public Object previous() {
			try {
				int i = cursor - 1;
				Object previous = getElementAt(i);
				cursor = i;
				lastRet = i;
				return previous;
			} catch (IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
		}

		@Override
		public int nextIndex() {
			return cursor;
		}

		@Override
		public int previousIndex() {
			return cursor - 1;
		}

		@Override
		public void set(Object o) {
			if (lastRet == -1) {
				throw new IllegalStateException();
			}

			try {
				ArrayListModelFetch.this.set(lastRet, o);
			} catch (IndexOutOfBoundsException e) {
				throw new ConcurrentModificationException();
			}
		}

		@Override
		public void add(Object o) {
			try {
				// Inserts before the cursor, so next() still returns the same element. lastRet is
				// reset, so set/remove are invalid until the next move.
				ArrayListModelFetch.this.add(cursor++, o);
				lastRet = -1;
			} catch (IndexOutOfBoundsException e) {
				throw new ConcurrentModificationException();
			}
		}

	}

}
