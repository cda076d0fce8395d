/*
 * Stand-in for JGoodies Binding's ArrayListModel: every served version of that class is final and
 * keeps its fire methods private, while this project's models extend it and fire through it. It
 * holds only the members that the project calls, written from those callers.
 */
package com.jgoodies.binding.list;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * An ArrayList that tells its ListDataListeners of every change, with the exact index range.
 */
public class ArrayListModel<E> extends ArrayList<E> implements ObservableList<E> {

    private final EventListenerList listenerList = new EventListenerList();

    public ArrayListModel() {
        super();
    }

    public ArrayListModel(int initialCapacity) {
        super(initialCapacity);
    }

    public ArrayListModel(Collection<? extends E> c) {
        super(c);
    }

    @Override
    public boolean add(E element) {
        add(size(), element);
        return true;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        fireIntervalAdded(index, index);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean changed = super.addAll(index, c);
        if (changed) {
            fireIntervalAdded(index, index + c.size() - 1);
        }
        return changed;
    }

    @Override
    public E set(int index, E element) {
        E previous = super.set(index, element);
        fireContentsChanged(index, index);
        return previous;
    }

    @Override
    public E remove(int index) {
        E removed = super.remove(index);
        fireIntervalRemoved(index, index);
        return removed;
    }

    @Override
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return removeWhere(c, true);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return removeWhere(c, false);
    }

    /**
     * Removes, one event per element and from the end, each element whose membership in c is
     * the given one.
     */
    private boolean removeWhere(Collection<?> c, boolean contained) {
        boolean changed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (c.contains(get(i)) == contained) {
                remove(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void clear() {
        if (!isEmpty()) {
            int lastIndex = size() - 1;
            super.clear();
            fireIntervalRemoved(0, lastIndex);
        }
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (fromIndex < toIndex) {
            fireIntervalRemoved(fromIndex, toIndex - 1);
        }
    }

    // ListModel Implementation *********************************************

    public int getSize() {
        return size();
    }

    public E getElementAt(int index) {
        return get(index);
    }

    public void addListDataListener(ListDataListener l) {
        listenerList.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listenerList.remove(ListDataListener.class, l);
    }

    // Firing Events ********************************************************

    protected void fireContentsChanged(int index0, int index1) {
        fire(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1));
    }

    protected void fireIntervalAdded(int index0, int index1) {
        fire(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1));
    }

    protected void fireIntervalRemoved(int index0, int index1) {
        fire(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index0, index1));
    }

    private void fire(ListDataEvent event) {
        for (ListDataListener l : listenerList.getListeners(ListDataListener.class)) {
            switch (event.getType()) {
                case ListDataEvent.CONTENTS_CHANGED:
                    l.contentsChanged(event);
                    break;
                case ListDataEvent.INTERVAL_ADDED:
                    l.intervalAdded(event);
                    break;
                default:
                    l.intervalRemoved(event);
            }
        }
    }
}
