/*
 * Runs SelectionInListFetch over a plain ArrayListModel. The selection is kept as a value and an
 * index, and the index is -1 while the value is not in the list. The selection follows inserts,
 * removals and changes of rows and keeps its holder in step. The list's events are passed on with
 * the same ranges.
 */
package com.jgoodies.binding.extras.list;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.ListModel;

import org.junit.Test;

import com.jgoodies.binding.extras.ListEventLog;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.value.ValueHolder;

public class SelectionInListFetchTest {

    private final ArrayListModel<Object> list = new ArrayListModel<Object>();
    private final ValueHolder selectionHolder = new ValueHolder(null, true);
    private final SelectionInListFetch selection = new SelectionInListFetch((ListModel) list, selectionHolder);

    private void assertSelection(int index, Object value) {
        assertEquals(index, selection.getSelectionIndex());
        assertEquals(value, selection.getValue());
        assertEquals(value, selectionHolder.getValue());
    }

    @Test
    public void aSelectionSetBeforeItsRowArrivedIsFoundWhenTheRowsAreAdded() {
        ListEventLog log = new ListEventLog();
        selection.addListDataListener(log);
        // The value is kept although no row holds it yet, so the index is -1.
        selection.setValue("c");
        assertSelection(-1, "c");

        // One three-row add is passed on as one event, and the waiting value "c" is found at index
        // 2.
        list.addAll(Arrays.asList("a", "b", "c"));

        assertEquals(Arrays.asList("added 0..2"), log.events);
        assertSelection(2, "c");
    }

    @Test
    public void removingTheSelectedRowSelectsTheNextOrTheNewLastRow() {
        list.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        selection.setSelectionIndex(1);
        // a b c d e with b selected: removing b leaves the next row, c, at the same index 1.
        list.remove(1);
        assertSelection(1, "c");

        // Clearing a and c removes the selection again, and the next row, d, moves to index 0.
        list.subList(0, 2).clear();
        assertSelection(0, "d");

        selection.setSelectionIndex(1);
        // e at index 1 is removed with no row after it, so the new last row, d at 0, is selected.
        // Removing d empties the list, giving -1 and null.
        list.remove(1);
        assertSelection(0, "d");
        list.remove(0);
        assertSelection(-1, null);
    }

    @Test
    public void removingRowsBeforeTheSelectionShiftsItDown() {
        list.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        selection.setValue("e");
        ListEventLog log = new ListEventLog();
        selection.addListDataListener(log);

        // With e at 4, removing b and c moves e to 2, and removing d moves it to 1. Both removals
        // are passed on with the source's ranges.
        list.subList(1, 3).clear();
        list.remove("d");

        assertSelection(1, "e");
        assertEquals(Arrays.asList("removed 1..2", "removed 1..1"), log.events);
    }

    @Test
    public void changingTheSelectedRowRefreshesTheSelectionHolder() {
        list.addAll(Arrays.asList("a", "b"));
        selection.setSelectionIndex(1);
        ListEventLog log = new ListEventLog();
        selection.addListDataListener(log);

        // Replacing the selected row changes the selection and its holder to B. A change to row 0
        // leaves the selection at 1.
        list.set(1, "B");
        list.set(0, "A");

        assertSelection(1, "B");
        assertEquals(Arrays.asList("changed 1..1", "changed 0..0"), log.events);
    }

    @Test
    public void insertingRowsAtOrBeforeTheSelectionMovesItWithItsRow() {
        list.addAll(Arrays.asList("a", "b", "c"));
        selection.setValue("b");

        // b is at 1. An insert before it moves it to 2. Inserting two rows at its own index moves
        // it to 4. Appending after it leaves it at 4.
        list.add(0, "x");
        assertSelection(2, "b");
        list.addAll(2, Arrays.asList("y", "z"));
        assertSelection(4, "b");
        list.add("w");
        assertSelection(4, "b");
    }
}
