package com.jgoodies.binding.extras;

import com.jgoodies.binding.extras.list.ArrayListModelFetch;
import com.jgoodies.binding.list.ArrayListModel;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Класс предназначен для применения различных фильтров к списку.
 *
 */
public class RowsFilterWrapper extends ArrayListModel implements Sortable {

    /**
     * Source positions of the rows that pass the filter, kept strictly ascending; every
     * binarySearch below relies on that order. A position in this list is the view index. Source
     * [a,b,c,d] with b and d passing gives [1,3].
     */
    private IndexesArrayList<Integer> indexes = new IndexesArrayList<Integer>();
    private ListDataListener dataListener = new ListDataHandler();
    private ChangeListener changeListener = new ChangeHandler();
    private ArrayListModel listModel;
    private RowsFilter rowsFilter;

    /**
     * The view as a list that reads and edits through this wrapper, since the inherited ArrayList
     * storage stays empty. The inherited members that read that storage hand on to it.
     */
    private final List view = new AbstractList() {
        public Object get(int index) {
            return RowsFilterWrapper.this.get(index);
        }

        public int size() {
            return RowsFilterWrapper.this.size();
        }

        public Object set(int index, Object element) {
            return RowsFilterWrapper.this.set(index, element);
        }

        public void add(int index, Object element) {
            RowsFilterWrapper.this.add(index, element);
        }

        public Object remove(int index) {
            return RowsFilterWrapper.this.remove(index);
        }
    };

    /**
     * Makes the protected removeRange callable, so a run of view positions is dropped in one call.
     */
    private static class IndexesArrayList<E> extends ArrayList<E> {

        public IndexesArrayList() {
            super();
        }

        // делает removeRange доступным снаружи
        @Override
        public void removeRange(int fromIndex, int toIndex) {
            super.removeRange(fromIndex, toIndex);
        }
    }

    public RowsFilterWrapper() {
        this(new ArrayListModelFetch(), new AllRowsFilter());
    }

    /**
     * Создание класса
     *
     * @param listModel
     */
    public RowsFilterWrapper(ArrayListModel listModel) {
        this(listModel, new AllRowsFilter());
    }

    /**
     * Создание  класса
     *
     * @param listModel  исходный список
     * @param rowsFilter фильтр
     */
    public RowsFilterWrapper(ArrayListModel listModel, RowsFilter rowsFilter) {
        // setListModel runs while rowsFilter is still null, which passes every row; setRowsFilter
        // then clears and rebuilds the view with the real filter.
        setListModel(listModel);
        setRowsFilter(rowsFilter);
    }

    private boolean satisfyFilter(Object object) {
        return rowsFilter == null || rowsFilter.satisfyFilter(object);
    }

    /**
     * Appends to the end of indexes and fires one add event per matching row, so callers must
     * clear first or entries would repeat.
     */
    private void applyFilter() {
        for (int i = 0; i < listModel.getSize(); i++) {
            Object object = listModel.getElementAt(i);
            if (satisfyFilter(object)) {
                int index = indexes.size();
                indexes.add(i);
                fireIntervalAdded(index, index);
            }
        }
    }

    private int convertFilterIndexToListModelIndex(int index) {
        // A view index outside 0..size-1 throws IndexOutOfBoundsException.
        return indexes.get(index);
    }

    /**
     * The source position where an element added at the given view index goes.
     */
    private int convertFilterIndexToInsertIndex(int index) {
        return (indexes.size() == index) ? listModel.size() : convertFilterIndexToListModelIndex(index);
    }

    private int convertListModelIndexToFilterIndex(int index) {
        // A hidden row gives a negative result. Source index -1 from a failed indexOf gives -1,
        // since every stored index is non-negative.
        return Collections.binarySearch(indexes, index);
    }

    /**
     * The event arrives after the source already holds the new rows. With indexes [1,3] and two
     * matching rows inserted at source 2: insertIndex is 1, 3 shifts to 5, and [2,3] are spliced
     * in, giving [1,2,3,5].
     */
    private void recalculateIndexesAfterAdd(int modelIndex0, int modelIndex1) {

        ArrayList<Integer> satisfedIndexesList = new ArrayList<Integer>();
        for (int i = modelIndex0; i <= modelIndex1; i++) { //новые элементы, которые удовлетвораяют фильтру
            Object object = listModel.getElementAt(i);
            if (satisfyFilter(object)) {
                satisfedIndexesList.add(i);
            }
        }

        // Whether or not modelIndex0 is found, insertIndex is the first entry at or above it.
        int insertIndex = Collections.binarySearch(indexes, modelIndex0);//Индекс, куда вставятся новые элементы

        if (insertIndex < 0) {
            insertIndex = -(insertIndex + 1);
        }

        //Увеличиваем все индексы после insertIndex на (modelIndex1 - modelIndex0 + 1)
        for (int i = insertIndex; i < indexes.size(); i++) {
            // The shift must run before addAll; the new entries already carry their final
            // positions and must not move.
            indexes.set(i, indexes.get(i) + (modelIndex1 - modelIndex0 + 1));
        }

        if (satisfedIndexesList.size() > 0) {
            indexes.addAll(insertIndex, satisfedIndexesList);
            fireIntervalAdded(insertIndex, insertIndex + satisfedIndexesList.size() - 1);
        }
    }

    /**
     * With indexes [1,2,3,5] and source rows 2..3 removed: start 1, finish 2, 5 shifts to 3, and
     * positions 1..2 go, giving [1,3].
     */
    private void recalculateIndexesAfterRemove(int modelIndex0, int modelIndex1) {

        int startRemoveIndex = Collections.binarySearch(indexes, modelIndex0);
        int finishRemoveIndex = Collections.binarySearch(indexes, modelIndex1);
        if (startRemoveIndex < 0) {
            startRemoveIndex = -(startRemoveIndex + 1);
        }
        if (finishRemoveIndex < 0) {
            // On a miss, the last entry below modelIndex1 is one before the insertion point,
            // keeping the range inclusive. If no entry falls in the range, finish ends below
            // start.
            finishRemoveIndex = -(finishRemoveIndex + 1) - 1;
        }
        //Уменьшаем все индексы после finishRemoveIndex на (modelIndex1 - modelIndex0 + 1)
        for (int i = finishRemoveIndex + 1; i < indexes.size(); i++) {
            // Shifting uses positions from before removeRange, so it must come first.
            indexes.set(i, indexes.get(i) - (modelIndex1 - modelIndex0 + 1));
        }

        if (finishRemoveIndex >= startRemoveIndex) {  //если есть заначения для удаления
            indexes.removeRange(startRemoveIndex, finishRemoveIndex + 1);
            fireIntervalRemoved(startRemoveIndex, finishRemoveIndex);
        }
    }

    /**
     * Re-applies the filter to source rows modelIndex0..modelIndex1. View positions
     * startIndex..finishIndex-1 map into that range: matches overwrite them in order, surplus
     * matches are inserted at finishIndex, and unused positions are removed. With [0,2,4] and rows
     * 1..3 now all matching: range 1..1, 1 overwrites 2, then [2,3] are inserted, giving
     * [0,1,2,3,4].
     */
    private void recalculateIndexesAfterContentChange(int modelIndex0, int modelIndex1) {
        int startIndex = Collections.binarySearch(indexes, modelIndex0);
        if (startIndex < 0) {
            startIndex = -(startIndex + 1);
        }
        int finishIndex = Collections.binarySearch(indexes, modelIndex1);
        if (finishIndex < 0) {
            finishIndex = -(finishIndex + 1);
        } else {
            // Found here, finishIndex becomes an exclusive end.
            finishIndex++;//в отличие от двух других данных методов постороены только на Binary Search здесь внутри массива проверяем все входящие элементы на соответствие фильтру
        }

        int rangeSize = finishIndex - startIndex;

        ArrayList<Integer> setIndexes = new ArrayList<Integer>();
        ArrayList<Integer> addIndexes = new ArrayList<Integer>();

        int count = 0;
        for (int modelIndex = modelIndex0; modelIndex <= modelIndex1; modelIndex++) {
            Object object = listModel.getElementAt(modelIndex);
            if (satisfyFilter(object)) {
                count++;
                if (count > rangeSize) {
                    addIndexes.add(modelIndex);
                } else {
                    setIndexes.add(modelIndex);
                }
            }
        }

        final int size = setIndexes.size();

        //замещаем элементы
        for (int i = 0; i < size; i++) {
            int viewIndex = startIndex + i;
            int oldModelIndex = indexes.get(viewIndex);
            int newModelIndex = setIndexes.get(i);
            if (oldModelIndex != newModelIndex) {
                indexes.set(viewIndex, newModelIndex);
            }
        }

        if (size > 0) {
            // Every overwritten position is reported, even when its stored index is unchanged,
            // because the row's content changed.
            fireContentsChanged(startIndex, startIndex + size - 1);
        }

        if (count > rangeSize) { //если список увеличился, то добавляем остальные
            // The extra matches lie above every overwritten entry and below every later one, so
            // inserting at finishIndex keeps the order.
            indexes.addAll(finishIndex, addIndexes);
            fireIntervalAdded(finishIndex, finishIndex + addIndexes.size() - 1);
        } else if (count < rangeSize) { //если список уменьшился, удаляем лишнее
            // Positions whose rows stopped matching sit at the end of the old range.
            indexes.removeRange(startIndex + count, finishIndex);
            fireIntervalRemoved(startIndex + count, finishIndex - 1);
        }
    }

    /**
     * Keeps indexes in step with the source; each event carries an inclusive source range.
     */
    private class ListDataHandler implements ListDataListener {


        public void intervalAdded(ListDataEvent e) {
            recalculateIndexesAfterAdd(e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            recalculateIndexesAfterRemove(e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            recalculateIndexesAfterContentChange(e.getIndex0(), e.getIndex1());
        }
    }

    private class ChangeHandler implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            if (listModel instanceof Fetchable) {
                ((Fetchable) listModel).fetchAllImmediate();
            }
        }
    }

    /**
     * Yields only source elements visible in the view. hasNext looks ahead to the next visible
     * element and keeps it until next returns it.
     */
    private class Itr implements Iterator {
        private Object object;
        private boolean found;
        private Iterator iterator;

        public Itr() {
        }

        private void validateIterator() {
            if (iterator == null) {
                iterator = listModel.iterator();
            }
        }

        public boolean hasNext() {
            validateIterator();
            if (iterator == null) {
                return false;
            }
            boolean hasNext = found;
            while (!hasNext && iterator.hasNext()) {
                object = iterator.next();
                // indexOf uses the source's first occurrence, so a duplicate counts as visible
                // when its first copy passes.
                hasNext = indexOf(object) > -1;
            }
            found = hasNext;
            return hasNext;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            found = false;
            return object;
        }

        public void remove() {
            validateIterator();
            if (iterator == null) {
                throw new NoSuchElementException();
            }
            // Removes from the source; the view follows through the removal event.
            iterator.remove();
        }
    }

    private void installListeners() {
        listModel.addListDataListener(dataListener);
        if (listModel instanceof Changeable) {
            ((Changeable) listModel).addChangeListener(changeListener);
        }
    }

    private void uninstallListeners() {
        listModel.removeListDataListener(dataListener);
        if (listModel instanceof Changeable) {
            ((Changeable) listModel).removeChangeListener(changeListener);
        }
    }

    /**
     * Установка исходного списка.
     *
     * @param listModel исходный список
     */
    public void setListModel(ArrayListModel listModel) {
        if (this.listModel != null) {
            uninstallListeners();
        }
        if (listModel == null) {
            throw new IllegalArgumentException("listModel must be not null");
        }
        // The view empties, with a removal event, before the new source is read.
        clear();

        this.listModel = listModel;
        // A Fetchable source is fully loaded first so the filter sees every row.
        if (listModel instanceof Fetchable) {
            ((Fetchable) listModel).fetchAllImmediate();
        }
        applyFilter();
        // Listeners attach only after the view has been built from the current contents.
        installListeners();
    }

    /**
     * @return исходный список
     */
    public ArrayListModel getListModel() {
        return listModel;
    }

    /**
     * @return фильтр
     */
    public RowsFilter getRowsFilter() {
        return rowsFilter;
    }

	/**
	 * Установка фильтра.
	 *
	 * @param rowsFilter фильтр
	 */
	public void setRowsFilter(RowsFilter rowsFilter) {
		if (rowsFilter != null) {
			this.rowsFilter = rowsFilter;
			// The rebuild fires one removal for the whole old view, then one addition per matching
			// row.
			clear();
			applyFilter();
		} else {
			throw new IllegalArgumentException("rowsFilter must be not null");
		}
	}

    /**
     * @return размер списка
     */
    public int getSize() {
        return indexes.size();
    }

    /**
     * @return размер списка
     */
    public int size() {
        return getSize();
    }

    /**
     * @return true если список пуст
     */
    public boolean isEmpty() {
        return indexes.isEmpty();
    }

    /**
     * Получение возвращает объекта, соответствующий фильтру, по индексу.
     *
     * @param index индекс из индексов, которые удовлетворяют фильтру
     * @return объект, если таковой есть
     */
    public Object get(int index) {
        // The view index is translated to its source position.
        return listModel.get(convertFilterIndexToListModelIndex(index));
    }

    /**
     * Получение возвращает объекта, соответствующий фильтру, по индексу.
     *
     * @param index индекс из индексов, которые удовлетворяют фильтру
     * @return объект, если таковой есть
     */
    public Object getElementAt(int index) {
        return listModel.getElementAt(convertFilterIndexToListModelIndex(index));
    }

    /**
     * Удаление всех элементов из списка.
     *
     * @see ArrayListModel#clear
     * @see #getSize
     * @see #isEmpty
     */
    public void clear() {
        // No event is fired when the view is already empty. The source is not touched.
        if (!isEmpty()) {
            int lastIndex = size() - 1;
            indexes.clear();
            fireIntervalRemoved(0, lastIndex);
        }
    }

    /**
     * Удаление всех данных из исходного списка.
     */
    public void clearAll() {
        // The view is cleared first, so the source's removal event then finds no entries to drop.
        clear();
        listModel.clear();
    }

    /**
     * @return копия обертки, но исходный список не дублируется!
     */
    public Object clone() {
        // The copy shares the source and the filter and registers its own listeners.
        return new RowsFilterWrapper(listModel, rowsFilter);
    }

    /**
     * @param elem объект
     * @return true если содержит, false в ином случае
     */
    public boolean contains(Object elem) {
        int index = listModel.indexOf(elem);
        // A missing element gives source index -1, which maps to a negative view index.
        return convertListModelIndexToFilterIndex(index) > -1;
    }

    /**
     * Получение индекса объекта, который удовлетворяет фильтру.
     *
     * @param elem объект
     * @return -1, если объект не найден, в ином случае - его индекс в списке
     */
    public int indexOf(Object elem) {
        final int index = listModel.indexOf(elem);
        // A hidden row's negative result reads as not found.
        return Math.max(-1, convertListModelIndexToFilterIndex(index));
    }

    /**
     * Получение последнего индекса объекта.
     *
     * @param elem объект
     * @return -1, если объект не найден, в ином случае - его индекс в списке
     */
    public int lastIndexOf(Object elem) {
        final int index = listModel.lastIndexOf(elem);
        return Math.max(-1, convertListModelIndexToFilterIndex(index));
    }

    /**
     * Добавление объекта в список по индексу, который удовлетворяет фильтру.
     *
     * @param index   индекс обекта, который удовлетворяет фильтру
     * @param element объект
     */
    public void add(int index, Object element) {
        // At the view end the element is appended to the source; otherwise it goes before the
        // source row shown at that view position. With view [1,3], add(1, x) inserts at source 3.
        // It appears in the view only if it passes the filter.
        listModel.add(convertFilterIndexToInsertIndex(index), element);
    }

    /**
     * Добавление объекта.
     *
     * @param object
     */
    public boolean add(Object object) {
        add(getSize(), object);
        return true;
    }

    /**
     * Добавление коллекции.
     *
     * @param c
     */
    public boolean addAll(Collection c) {
        return addAll(getSize(), c);
    }

    /**
     * Добавление коллекции по индексом, который удовлетворяет фильтру.
     *
     * @param index индекс
     * @param c     коллеция
     */
    public boolean addAll(int index, Collection c) {
        // The whole collection goes into the source at once, where add(index, element) would put
        // one element, so it keeps its order.
        return listModel.addAll(convertFilterIndexToInsertIndex(index), c);
    }

    /**
     * Удаление объекта из списка по индексу, которы удовлетворяет фильтру.
     *
     * @param index индекс удаляемого объекта, который удовлетворяет фильтру
     * @return удаленный объект
     */
    public Object remove(int index) {
        return listModel.remove(convertFilterIndexToListModelIndex(index));
    }

    /**
     * Удаление объекта из исходного списка.
     *
     * @param o объект
     * @return true если был удален
     */
    public boolean remove(Object o) {
        // Only an element visible in the view is removed; a hidden one stays in the source.
        int index = indexOf(o);
        final boolean contains = index > -1;

        if (contains) {
            remove(index);
        }
        return contains;
    }

    /**
     * Удаление коллекции из списка.
     *
     * @param c
     */
    public boolean removeAll(Collection c) {
        for (Object object : c.toArray()) {
            remove(object);
        }
        return true;
    }

    /**
     * "Очистка" списка до списка, содержащего только объекты из коллекции.
     *
     * @param c
     */
    public boolean retainAll(Collection c) {
        final Object[] objects = c.toArray();
        for (int i = 0; i < objects.length; i++) {
            if (!c.contains(objects[i])) {
                remove(objects[i]);
            }
        }
        // This runs on the whole source, so hidden rows not in c are removed as well.
        return listModel.retainAll(c);
    }

    /**
     * Замена данных
     *
     * @param index   индекс объекта, который удовлетворяет фильтру
     * @param element объект
     * @return прошлый объект
     */
    public Object set(int index, Object element) {
        // The replacement takes the mapped source row; the change event re-filters it, so it may
        // drop out of the view.
        return listModel.set(convertFilterIndexToListModelIndex(index), element);
    }

    /**
     * @return массив объектов, соответствующих фильтру
     */
    public Object[] toArray() {
        // Elements come in view order.
        Object[] result = new Object[indexes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = listModel.getElementAt(indexes.get(i));
        }
        return result;
    }

    /**
     * @param a
     * @return массив объектов, соответствующих фильтру
     */
    public Object[] toArray(Object[] a) {
        // Filled, or replaced by a new array of its type when too short, as List.toArray requires.
        return view.toArray(a);
    }

    /**
     * @return строку вида [obj1, obj2, obj3], принадлежащей фильтру.
     */
    public String toString() {
        final Object[] objects = toArray();
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i]);
            if (i < objects.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * @return Итератор
     */
    public Iterator iterator() {
        return new Itr();
    }

    public ListIterator listIterator() {
        return view.listIterator();
    }

    public ListIterator listIterator(int index) {
        return view.listIterator(index);
    }

    public List subList(int fromIndex, int toIndex) {
        return view.subList(fromIndex, toIndex);
    }

    public boolean equals(Object o) {
        return view.equals(o);
    }

    public int hashCode() {
        return view.hashCode();
    }

    public void forEach(Consumer action) {
        view.forEach(action);
    }

    public Spliterator spliterator() {
        return view.spliterator();
    }

    public boolean removeIf(Predicate filter) {
        return view.removeIf(filter);
    }

    public void replaceAll(UnaryOperator operator) {
        view.replaceAll(operator);
    }

    /**
     * Sorting is delegated to a Sortable source. Without one, sorting does nothing and queries
     * return SORT_NO, -1 or empty arrays.
     */
    public void apply() {
        if (listModel instanceof Sortable) {
            ((Sortable) listModel).apply();
        }
    }

    public int getDefaultNullParam() {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getDefaultNullParam();
        }
        return SORT_NO;
    }

    public int[] getDirections() {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getDirections();
        }
        return new int[0];
    }

    public int getNullParam(String field) {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getNullParam(field);
        }
        return SORT_NO;
    }

    public int[] getNullParams() {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getNullParams();
        }
        return new int[0];
    }

    public int getSortDirection(String field) {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getSortDirection(field);
        }
        return SORT_NO;
    }

    public String[] getSortedFields() {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getSortedFields();
        }
        return new String[0];
    }

    public int getSortNumber(String field) {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).getSortNumber(field);
        }
        return -1;
    }

    public int nextDirection(int direction) {
        if (listModel instanceof Sortable) {
            return ((Sortable) listModel).nextDirection(direction);
        }
        return SORT_NO;
    }

    public void sort(String field, boolean extend, boolean toggle) {
        if (listModel instanceof Sortable) {
            ((Sortable) listModel).sort(field, extend, toggle);
        }
    }

    public void sort(String[] sortedFields, int[] directions, int[] nullParams) {
        if (listModel instanceof Sortable) {
            ((Sortable) listModel).sort(sortedFields, directions, nullParams);
        }
    }
}
