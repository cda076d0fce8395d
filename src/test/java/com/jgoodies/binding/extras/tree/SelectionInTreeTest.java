/*
 * Tests SelectionInTree over a FruitTree: the selection, its value, both holders and the path must
 * agree whichever is written; it answers TreeModel queries for its current tree and passes on only
 * that tree's events; node removal moves the selection; and a preset selection or a missing tree
 * are handled. A PropertyLog records property changes.
 */
package com.jgoodies.binding.extras.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.jgoodies.binding.value.ValueHolder;

public class SelectionInTreeTest {

    private final FruitTree tree = new FruitTree();
    private final SelectionInTree selection = new SelectionInTree(tree.model);
    private final PropertyLog log = new PropertyLog();

    {
        selection.addPropertyChangeListener(log);
    }

    private void assertSelected(Object node) {
        assertSame(node, selection.getSelection());
        assertSame(node, selection.getValue());
        assertSame(node, selection.getSelectionHolder().getValue());
        // The path is compared by equals, since each tree.path call builds a new TreePath.
        assertEquals(node == null ? null : tree.path(node), selection.getSelectionPathHolder().getValue());
        assertEquals(node == null, selection.isSelectionEmpty());
    }

    @Test
    public void selectingANodeKeepsSelectionAndPathHoldersInStep() {
        selection.setSelection(tree.pear);

        assertSelected(tree.pear);
        // One select is expected to fire exactly these four events, in this order.
        assertEquals(Arrays.asList("selectionPath", "selectionEmpty", "selection", "value"), log.names());
        assertEquals(tree.path(tree.pear), log.last("selectionPath").getNewValue());
        assertEquals(Boolean.FALSE, log.last("selectionEmpty").getNewValue());
    }

    @Test
    public void writesToEitherHolderOrThePathAreFollowed() {
        selection.setSelectionPath(tree.path(tree.leek));
        assertSelected(tree.leek);
        selection.getSelectionHolder().setValue(tree.apple);
        assertSelected(tree.apple);
        // Old value leek shows the holder write reports the selection set through the path just
        // before.
        assertSame(tree.leek, log.last("value").getOldValue());
        selection.getSelectionPathHolder().setValue(tree.path(tree.veg));
        assertSelected(tree.veg);
        selection.clearSelection();
        assertSelected(null);
        assertSame(tree.veg, log.last("selection").getOldValue());
        assertEquals(Boolean.TRUE, log.last("selectionEmpty").getNewValue());
    }

    @Test
    public void answersAsATreeModelOverItsTreeAndTakesUpANewOne() {
        assertSame(tree.root, selection.getRoot());
        assertEquals(2, selection.getChildCount(tree.fruit));
        assertSame(tree.apple, selection.getChild(tree.fruit, 1));
        assertEquals(1, selection.getIndexOfChild(tree.root, tree.veg));
        assertTrue(selection.isLeaf(tree.leek));

        TreeEventLog events = new TreeEventLog();
        selection.addTreeModelListener(events);
        FruitTree other = new FruitTree();
        selection.setTreeListModel(other.model);
        // After the switch, an insert into the old tree must not reach the listener while one
        // under the other tree's veg must, so the log holds only the switch's structure event and
        // that insert.
        tree.add(tree.veg, "kale");
        other.add(other.veg, "kale");

        assertSame(other.root, selection.getRoot());
        assertEquals(Arrays.asList("structure ", "inserted veg"), events.events);
        assertTrue(log.names().contains("treeList"));
    }

    @Test
    public void removingNodesSelectsTheirParentOrClearsAtTheRoot() {
        selection.setSelection(tree.pear);
        tree.model.removeNodeFromParent(tree.pear);
        assertSelected(tree.fruit);

        // Fruit's parent is the root, and removing the selected fruit is expected to clear the
        // selection rather than select the root.
        tree.model.removeNodeFromParent(tree.fruit);
        assertSelected(null);
        assertFalse(selection.hasSelection());
    }

    @Test
    public void aSelectionHeldBeforeConstructionIsSelected() {
        // The selection holder already holds pear before construction, and it must be taken up
        // with its path worked out.
        SelectionInTree held = new SelectionInTree(new ValueHolder(tree.model, true), new ValueHolder(tree.pear));

        assertTrue(held.hasSelection());
        assertSame(tree.pear, held.getValue());
        assertEquals(tree.path(tree.pear), held.getSelectionPath());
    }

    @Test
    public void withoutATreeItAnswersAsAnEmptyTree() {
        // A tree holder holding null must still give a root with no children, as
        // setTreeListModel(null) below must too.
        SelectionInTree empty = new SelectionInTree(new ValueHolder(null, true), new ValueHolder());
        assertEquals(0, empty.getChildCount(empty.getRoot()));

        selection.setTreeListModel(null);
        assertEquals(0, selection.getChildCount(selection.getRoot()));
        assertTrue(log.names().contains("treeList"));
    }
}
