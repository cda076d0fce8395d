/*
 * Checks ArrayListModelFetch's bulk set, which replaces a run of rows with a single change event,
 * its iterators, whose edits fire the usual events, and that a bulk set running past the end
 * throws without firing and without breaking later events.
 */
package com.jgoodies.binding.extras.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.Test;

import com.jgoodies.binding.extras.ListEventLog;

public class ArrayListModelFetchTest {

    @Test
    public void bulkSetReplacesARunWithOneChangeEvent() {
        ArrayListModelFetch model = new ArrayListModelFetch(Arrays.asList("a", "b", "c", "d"));
        ListEventLog log = new ListEventLog();
        model.addListDataListener(log);

        // Trace: a b c d, then set(1,[x,y]) gives a x y d and "changed 1..2". set({p}) without an
        // index starts at 0, giving p x y d and "changed 0..0". An empty array changes nothing and
        // fires no event.
        model.set(1, Arrays.asList("x", "y"));
        model.set(new Object[] {"p"});
        model.set(new Object[0]);

        assertEquals(Arrays.asList("p", "x", "y", "d"), model);
        assertEquals(Arrays.asList("changed 1..2", "changed 0..0"), log.events);
    }

    @Test
    public void iteratorsEditThroughTheModel() {
        ArrayListModelFetch model = new ArrayListModelFetch(Arrays.asList("a", "b", "c"));
        ListEventLog log = new ListEventLog();
        model.addListDataListener(log);

        Iterator it = model.iterator();
        it.next();
        // Removing "a" fires "removed 0..0", leaving b c. The list iterator at 1 returns c, set
        // fires "changed 1..1", and add puts d after it with "added 2..2".
        it.remove();
        ListIterator li = model.listIterator(1);
        li.next();
        li.set("C");
        li.add("d");

        assertEquals(Arrays.asList("b", "C", "d"), model);
        assertEquals(Arrays.asList("removed 0..0", "changed 1..1", "added 2..2"), log.events);
    }

    @Test
    public void aBulkSetPastTheEndFailsAndLaterChangesAreStillTold() {
        ArrayListModelFetch model = new ArrayListModelFetch(Arrays.asList("a", "b"));
        ListEventLog log = new ListEventLog();
        model.addListDataListener(log);
        try {
            // Rows 1 and 2 would be needed, but only a and b exist, so this throws and logs
            // nothing. The later single set is still logged.
            model.set(1, new Object[] {"x", "y"});
            fail();
        } catch (IndexOutOfBoundsException expected) {
            model.set(0, "p");
        }
        assertEquals(Arrays.asList("changed 0..0"), log.events);
    }
}
