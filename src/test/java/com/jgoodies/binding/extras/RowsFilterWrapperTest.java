/*
 * Exercises RowsFilterWrapper, whose view holds only the source rows that pass a RowsFilter. The
 * view follows the source's adds, removals and changes and fires matching events. Edits on the
 * wrapper reach the source, and a new filter or source rebuilds the view. Sort calls go to a
 * sortable source, and a Fetchable source is fetched at the start and again on every change of its
 * state. Mirror checks the event ranges by replaying them on a copy of the view.
 */
package com.jgoodies.binding.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

import com.jgoodies.binding.extras.callback.AsyncCallback;
import com.jgoodies.binding.extras.list.ArrayListModelFetch;
import com.jgoodies.binding.extras.list.SortableArrayListModel;
import com.jgoodies.binding.list.ArrayListModel;

public class RowsFilterWrapperTest {

    /** Passes the strings that start with an upper-case letter. */
    private static final RowsFilter UPPER = new RowsFilter() {
        public boolean satisfyFilter(Object object) {
            // Only the first character counts, so "Xy" passes and "xY" does not.
            return Character.isUpperCase(object.toString().charAt(0));
        }
    };

    /**
     * Replays the wrapper's events on a copy of its view, so that a wrong event range shows as a
     * copy that differs from the view.
     */
    private static class Mirror implements ListDataListener {
        final RowsFilterWrapper wrapper;
        final List<Object> copy;

        Mirror(RowsFilterWrapper wrapper) {
            this.wrapper = wrapper;
            // The copy is taken once, when the Mirror is made, so it only matches events fired
            // after that.
            this.copy = new ArrayList<Object>(Arrays.asList(wrapper.toArray()));
            wrapper.addListDataListener(this);
        }

        public void intervalAdded(ListDataEvent e) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                // The rows are inserted in ascending index order, so each one lands at its final
                // place. Each row is read from the wrapper, so the view must already be updated
                // when the event fires.
                copy.add(i, wrapper.getElementAt(i));
            }
        }

        public void intervalRemoved(ListDataEvent e) {
            // Clearing the sublist removes index0 through index1 inclusive in one step.
            copy.subList(e.getIndex0(), e.getIndex1() + 1).clear();
        }

        public void contentsChanged(ListDataEvent e) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                copy.set(i, wrapper.getElementAt(i));
            }
        }

        /**
         * The view and the replayed copy are both checked, so a right view with a wrong event
         * range still fails.
         */
        void assertView(Object... expected) {
            assertEquals(Arrays.asList(expected), Arrays.asList(wrapper.toArray()));
            assertEquals(Arrays.asList(expected), copy);
        }
    }

    private static ArrayListModel<Object> source(Object... rows) {
        return new ArrayListModel<Object>(Arrays.asList(rows));
    }

    @Test
    public void showsThePassingRowsAndFollowsTheSource() {
        ArrayListModel<Object> source = source("A", "b", "C", "d");
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);
        Mirror mirror = new Mirror(wrapper);
        mirror.assertView("A", "C");

        // Trace: A b C d, then add(1,B) gives A B b C d, appending gives A B b C d e, set(4)
        // replaces d to give A B b C D e, and removing A leaves B b C D e, whose view is B C D.
        source.add(1, "B");
        source.add("e");
        source.set(4, "D");
        source.remove("A");
        mirror.assertView("B", "C", "D");
        assertEquals("[B, C, D]", wrapper.toString());
    }

    @Test
    public void keepsItsIndexesThroughRangesOfAddsRemovalsAndChanges() {
        ArrayListModel<Object> source = source("a", "B", "c", "D", "e");
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);
        Mirror mirror = new Mirror(wrapper);

        // a B c D e becomes a B X y Z c D e, whose view is B X Z D. One source add of three rows
        // is two adds in the view, with y hidden between them.
        source.addAll(2, Arrays.asList("X", "y", "Z"));
        mirror.assertView("B", "X", "Z", "D");
        // Clearing source rows 1..3 removes B, X and y, leaving a Z c D e with the view Z D.
        source.subList(1, 4).clear();
        mirror.assertView("Z", "D");

        ArrayListModelFetch fetch = new ArrayListModelFetch(Arrays.asList("A", "b", "C", "d", "E"));
        wrapper.setListModel(fetch);
        // A new Mirror is needed because the old one's copy was taken from the previous source's
        // view.
        mirror = new Mirror(wrapper);
        // The bulk set turns A b C d E into A B c D E. This one source change both adds B and
        // drops C from the view.
        fetch.set(1, new Object[] {"B", "c", "D"});
        mirror.assertView("A", "B", "D", "E");
        // a b C D E leaves C, D and E in the view; A and B go.
        fetch.set(0, new Object[] {"a", "b", "C", "D"});
        mirror.assertView("C", "D", "E");
    }

    @Test
    public void editsGoThroughToTheSource() {
        ArrayListModel<Object> source = source("A", "b", "C");
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);

        // The view is A C, so view index 1 is C, and X goes before C in the source. Rows added by
        // addAll land in the source even when they fail the filter, like z.
        wrapper.add(1, "X");
        wrapper.addAll(Arrays.asList("Y", "z"));
        wrapper.addAll(0, Arrays.asList("P", "q"));
        assertEquals(Arrays.asList("P", "q", "A", "b", "X", "C", "Y", "z"), source);
        // View index 0 is P, so r replaces P in the source. Because r is lower-case, it then
        // leaves the view.
        wrapper.set(0, "r");
        // b is not in the view, so nothing is removed. That is why b is still in the source at the
        // next check.
        wrapper.remove("b");
        wrapper.removeAll(Arrays.asList("X", "Y"));
        assertEquals(Arrays.asList("r", "q", "A", "b", "C", "z"), source);
        // retainAll acts on all source rows, hidden ones included: q, A, b and z are dropped, and
        // r stays although it is hidden.
        wrapper.retainAll(Arrays.asList("C", "r"));
        assertEquals(Arrays.asList("r", "C"), source);
        wrapper.clearAll();
        assertTrue(source.isEmpty());
        assertTrue(wrapper.isEmpty());
    }

    @Test
    public void queriesAndTheIteratorSeeOnlyTheView() {
        ArrayListModel<Object> source = source("a", "B", "c", "D");
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);

        assertTrue(wrapper.contains("D"));
        assertFalse(wrapper.contains("c"));
        // indexOf counts positions in the view: D is at view index 1 but source index 3.
        assertEquals(1, wrapper.indexOf("D"));
        assertEquals(-1, wrapper.indexOf("c"));
        assertEquals("B", wrapper.get(0));

        List<Object> seen = new ArrayList<Object>();
        for (Iterator it = wrapper.iterator(); it.hasNext();) {
            Object row = it.next();
            seen.add(row);
            if (row.equals("B")) {
                // Removing through the iterator removes B from the source.
                it.remove();
            }
        }
        assertEquals(Arrays.asList("B", "D"), seen);
        assertEquals(Arrays.asList("a", "c", "D"), source);

        Iterator it = wrapper.iterator();
        assertTrue(it.hasNext());
        // hasNext called twice does not move the iterator; after B's removal only D is left.
        assertTrue(it.hasNext());
        assertEquals("D", it.next());
        assertFalse(it.hasNext());
        try {
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void theListMembersOfTheWrapperSeeAndEditTheView() {
        ArrayListModel<Object> source = source("a", "B", "c", "D");
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);

        assertArrayEquals(new String[] {"B", "D"}, (String[]) wrapper.toArray(new String[0]));
        assertTrue(wrapper.equals(Arrays.asList("B", "D")));
        assertEquals(Arrays.asList("B", "D").hashCode(), wrapper.hashCode());
        assertEquals(Arrays.asList("D"), wrapper.subList(1, 2));
        List<Object> seen = new ArrayList<Object>();
        wrapper.forEach(seen::add);
        assertEquals(Arrays.asList("B", "D"), seen);

        // The list iterator starts at view index 1, which is D. set replaces D at source index 3
        // with E, which still passes the filter.
        ListIterator it = wrapper.listIterator(1);
        it.next();
        it.set("E");
        assertEquals(Arrays.asList("a", "B", "c", "E"), source);
    }

    @Test
    public void aNewFilterOrSourceRebuildsTheView() {
        // Without a filter, every source row is in the view.
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source("a", "B"));
        Mirror mirror = new Mirror(wrapper);
        mirror.assertView("a", "B");
        wrapper.setRowsFilter(UPPER);
        mirror.assertView("B");
        wrapper.setListModel(source("C", "d", "E"));
        mirror.assertView("C", "E");
    }

    @Test
    public void sortCallsPassToASortableSource() {
        // The source is C b A with the view C A. After sort and apply the source is A b C, so the
        // view becomes A C.
        SortableArrayListModel source = new SortableArrayListModel(Arrays.asList("C", "b", "A"));
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);
        Mirror mirror = new Mirror(wrapper);

        wrapper.sort(String.class.getName(), false, true);
        wrapper.apply();

        mirror.assertView("A", "C");
        assertEquals(Sortable.SORT_ASCENDING, wrapper.getSortDirection(String.class.getName()));
    }

    /** A source that loads its rows only when asked, and again on every change of state. */
    private static class LazySource extends ArrayListModel<Object> implements Fetchable<Object>, Changeable {
        /**
         * Rows to be fetched. The list itself stays empty until a fetch copies store into it.
         */
        final List<Object> store = new ArrayList<Object>();
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

        public void fetchAllImmediate() {
            // Each fetch clears the list and then copies in all of store, so the wrapper sees a
            // removal and an add.
            clear();
            addAll(store);
        }

        public void addChangeListener(ChangeListener listener) {
            listeners.add(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            listeners.remove(listener);
        }

        /**
         * Only change listeners are told here; the list is filled later, by the wrapper's fetch.
         */
        void storeChanged() {
            for (ChangeListener listener : listeners) {
                listener.stateChanged(new ChangeEvent(this));
            }
        }

        public Object getElementAtImmediate(int index) {
            return get(index);
        }

        public void fetchAll() {
            fetchAllImmediate();
        }

        public void fetchAll(AsyncCallback callback) {
            fetchAllImmediate();
        }

        public boolean isLoading() {
            return false;
        }
    }

    @Test
    public void aFetchableSourceIsFetchedFirstAndAgainWhenItChanges() {
        LazySource source = new LazySource();
        source.store.addAll(Arrays.asList("A", "b"));
        RowsFilterWrapper wrapper = new RowsFilterWrapper(source, UPPER);
        Mirror mirror = new Mirror(wrapper);
        // The source list was empty when the wrapper was built, so this row comes from the
        // wrapper's first fetch.
        mirror.assertView("A");

        // Adding to store alone fires nothing. storeChanged makes the wrapper fetch again and pick
        // up C.
        source.store.add("C");
        source.storeChanged();
        mirror.assertView("A", "C");
    }
}
