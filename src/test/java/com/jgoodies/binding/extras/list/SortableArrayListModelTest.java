/*
 * Checks SortableArrayListModel. Sort calls record fields, directions and where nulls go, and
 * apply reorders the rows with one change event. Rows that tie keep the order they have when apply
 * runs. The one-field form of sort cycles a field's direction or drops it.
 */
package com.jgoodies.binding.extras.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.jgoodies.binding.extras.ListEventLog;
import com.jgoodies.binding.extras.Person;
import com.jgoodies.binding.extras.Sortable;

public class SortableArrayListModelTest {

    private final Person ann = new Person("ann", 30);
    private final Person bob = new Person("bob", null);
    private final Person cid = new Person("cid", 25);
    private final Person dan = new Person("dan", 30);

    @Test
    public void applyReordersByTheRecordedFieldsWithOneChangeEvent() {
        // Trace: age is ascending with nulls first, so bob (null) comes first, then cid (25). ann
        // and dan tie on 30 and are split by name descending, so dan comes before ann.
        SortableArrayListModel model = new SortableArrayListModel(Arrays.asList(ann, bob, cid, dan));
        ListEventLog log = new ListEventLog();
        model.addListDataListener(log);

        model.sort(new String[] {"age", "name"}, new int[] {Sortable.SORT_ASCENDING, Sortable.SORT_DESCENDING},
                new int[] {Sortable.NULLS_FIRST, Sortable.NULLS_LAST});
        model.apply();

        assertEquals(Arrays.asList(bob, cid, dan, ann), model);
        assertEquals(Arrays.asList("changed 0..3"), log.events);
    }

    @Test
    public void nullsGoLastByDefaultAndTiesKeepTheirPositions() {
        SortableArrayListModel model = new SortableArrayListModel(Arrays.asList(dan, bob, cid, ann));
        // With no null setting, bob's null age goes last. dan and ann tie on 30 and keep their
        // input order.
        model.sort(new String[] {"age"}, new int[] {Sortable.SORT_ASCENDING});
        model.apply();
        assertEquals(Arrays.asList(cid, dan, ann, bob), model);
    }

    @Test
    public void sortDropsFieldsWithoutDirectionAndReadsNullParamsAtTheirOwnPosition() {
        SortableArrayListModel model = new SortableArrayListModel();
        // "name" has direction 0 and is dropped. Null settings are read at each field's own input
        // position, so age takes the second entry, not the first, which belonged to name. x has no
        // entry and gets the default. getSortNumber counts from 0 among the fields that are kept.
        model.sort(new String[] {"name", "age", "x"}, new int[] {0, -1, 1}, new int[] {1, -1});

        assertArrayEquals(new String[] {"age", "x"}, model.getSortedFields());
        assertArrayEquals(new int[] {-1, 1}, model.getDirections());
        assertEquals(Sortable.NULLS_FIRST, model.getNullParam("age"));
        assertEquals(model.getDefaultNullParam(), model.getNullParam("x"));
        assertEquals(1, model.getSortNumber("x"));
        assertEquals(0, model.getSortDirection("name"));
    }

    @Test
    public void columnClicksCycleAscendingDescendingAndOff() {
        SortableArrayListModel model = new SortableArrayListModel();
        // name starts ascending, and age is added after it. The next call on age turns it
        // descending, and the one after that drops it.
        model.sort("name", false, true);
        model.sort("age", true, false);
        assertArrayEquals(new String[] {"name", "age"}, model.getSortedFields());

        model.sort("age", true, false);
        assertEquals(Sortable.SORT_DESCENDING, model.getSortDirection("age"));
        model.sort("age", true, false);
        assertArrayEquals(new String[] {"name"}, model.getSortedFields());

        // This call turns the ascending name descending. The following call on age replaces name
        // and starts age ascending.
        model.sort("name", false, true);
        assertEquals(Sortable.SORT_DESCENDING, model.getSortDirection("name"));
        model.sort("age", false, true);
        assertArrayEquals(new String[] {"age"}, model.getSortedFields());
        assertEquals(Sortable.SORT_ASCENDING, model.getSortDirection("age"));
    }

    @Test
    public void tiesFollowThePositionsAtEachApply() {
        SortableArrayListModel model = new SortableArrayListModel(Arrays.asList(ann, dan));
        model.sort(new String[] {"age"}, new int[] {Sortable.SORT_ASCENDING});
        model.apply();

        // The rows now read dan, ann and then eve in front, all aged 30. apply keeps this order,
        // not the one from the first apply.
        model.set(new Object[] {dan, ann});
        model.add(0, new Person("eve", 30));
        model.apply();
        assertEquals("[eve, dan, ann]", model.toString());
    }
}
