/*
 * Drives a JTree whose selection model is a SingleTreeSelectionAdapter on a SelectionInTree's path
 * holder. Selecting a row writes the node's path to the holder, and a path written to the holder
 * selects that row. Each real change fires exactly one TreeSelectionEvent. Only single selection
 * mode is accepted. The instance initializer builds everything anew for each test, with FruitTree
 * supplying the nodes and their paths.
 */
package com.jgoodies.binding.extras.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.junit.Test;

import com.jgoodies.binding.extras.tree.FruitTree;
import com.jgoodies.binding.extras.tree.SelectionInTree;

public class SingleTreeSelectionAdapterTest {

    private final FruitTree tree = new FruitTree();
    private final SelectionInTree selection = new SelectionInTree(tree.model);
    private final SingleTreeSelectionAdapter adapter =
            new SingleTreeSelectionAdapter(selection.getSelectionPathHolder());
    /**
     * The SelectionInTree is used here as the JTree's model.
     */
    private final JTree jTree = new JTree(selection);
    private final List<TreeSelectionEvent> events = new ArrayList<TreeSelectionEvent>();

    {
        // This replaces the JTree's own selection model. Expanding row 0 turns the root's children
        // into rows 1 and 2, which the tests select by number.
        jTree.setSelectionModel(adapter);
        jTree.expandRow(0);
        adapter.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                events.add(e);
            }
        });
    }

    private void assertOneEvent(TreePath oldPath, TreePath newPath) {
        assertEquals(1, events.size());
        assertEquals(oldPath, events.get(0).getOldLeadSelectionPath());
        assertEquals(newPath, events.get(0).getNewLeadSelectionPath());
        // isAddedPath is true only when a path was selected, not when the selection was cleared.
        // Clearing the list makes the next check start from no events.
        assertEquals(newPath != null, events.get(0).isAddedPath());
        events.clear();
    }

    @Test
    public void selectingARowInTheTreeSelectsItsNodeAndIsToldOnce() {
        jTree.setSelectionRow(1);

        assertSame(tree.fruit, selection.getSelection());
        assertEquals(tree.path(tree.fruit), selection.getSelectionPathHolder().getValue());
        assertOneEvent(null, tree.path(tree.fruit));
        assertArrayEquals(new int[] {1}, jTree.getSelectionRows());
        assertTrue(adapter.isRowSelected(1));
    }

    @Test
    public void aPathWrittenToTheHolderIsSelectedInTheTreeAndToldOnce() {
        jTree.setSelectionRow(1);
        events.clear();
        // The path is written straight to the holder, not through the JTree.
        selection.getSelectionPathHolder().setValue(tree.path(tree.veg));

        assertEquals(tree.path(tree.veg), jTree.getSelectionPath());
        assertOneEvent(tree.path(tree.fruit), tree.path(tree.veg));
        assertEquals(2, adapter.getMinSelectionRow());
        assertFalse(adapter.isRowSelected(1));

        // Selecting the node that is already selected fires no event.
        selection.setSelection(tree.veg);
        assertTrue(events.isEmpty());
        // Clearing through the adapter sets the SelectionInTree to null, fires one event with a
        // null new path and leaves the lead row at -1.
        adapter.clearSelection();
        assertNull(selection.getSelection());
        assertOneEvent(tree.path(tree.veg), null);
        assertEquals(0, jTree.getSelectionCount());
        assertEquals(-1, adapter.getLeadSelectionRow());
    }

    @Test
    public void onlySingleSelectionModeIsAccepted() {
        adapter.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        try {
            // A mode other than single selection throws and leaves the mode as it was.
            adapter.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            fail();
        } catch (UnsupportedOperationException expected) {
            assertEquals(TreeSelectionModel.SINGLE_TREE_SELECTION, adapter.getSelectionMode());
        }
    }
}
