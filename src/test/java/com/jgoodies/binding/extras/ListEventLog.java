/*
 * Records each ListDataEvent as its type followed by index0..index1, in the public events list.
 * Tests can then compare the whole order of events with a list of strings.
 */
package com.jgoodies.binding.extras;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Test helper: logs each ListDataEvent as "added 0..1", "removed 2..2" or "changed 0..3".
 */
public class ListEventLog implements ListDataListener {

    public final List<String> events = new ArrayList<String>();

    public void intervalAdded(ListDataEvent e) {
        log("added", e);
    }

    public void intervalRemoved(ListDataEvent e) {
        log("removed", e);
    }

    public void contentsChanged(ListDataEvent e) {
        log("changed", e);
    }

    private void log(String type, ListDataEvent e) {
        // Both ends are inclusive, as in ListDataEvent, so a one-row change logs as "changed
        // 1..1".
        events.add(type + " " + e.getIndex0() + ".." + e.getIndex1());
    }
}
