/*
 * Turns each TreeListModelListener callback, treeNodesLoaded included, into one string of its
 * kind, a space and the last node of the event's path, so tests compare the whole sequence as a
 * list.
 */
package com.jgoodies.binding.extras.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;

/**
 * Test helper: logs each tree event as its kind and the last node of its path.
 */
public class TreeEventLog implements TreeListModelListener {

    public final List<String> events = new ArrayList<String>();

    public void treeNodesChanged(TreeModelEvent e) {
        log("changed", e);
    }

    public void treeNodesInserted(TreeModelEvent e) {
        log("inserted", e);
    }

    public void treeNodesRemoved(TreeModelEvent e) {
        log("removed", e);
    }

    public void treeStructureChanged(TreeModelEvent e) {
        log("structure", e);
    }

    public void treeNodesLoaded(TreeModelEvent e) {
        log("loaded", e);
    }

    private void log(String kind, TreeModelEvent e) {
        // Uses the node's string form, e.g. inserted fruit for a child added under fruit.
        events.add(kind + " " + e.getTreePath().getLastPathComponent());
    }
}
