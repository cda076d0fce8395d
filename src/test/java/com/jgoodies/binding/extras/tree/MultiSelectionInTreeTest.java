/*
 * Tests MultiSelectionInTree over a FruitTree, checking that selected nodes and their tree paths
 * stay in step whichever side is edited: the selection's own methods, either holder's list model,
 * a replacement list model, node removal, or a new tree. The PropertyLog records each property
 * change so tests can check the latest selections, selectionEmpty and treeList events.
 */
package com.jgoodies.binding.extras.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.Test;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;

public class MultiSelectionInTreeTest {

    private final FruitTree tree = new FruitTree();
    private final MultiSelectionInTree selection = new MultiSelectionInTree(tree.model);
    private final PropertyLog log = new PropertyLog();

    {
        // Runs after the field initializers and before each test body, so the log hears every
        // event a test causes.
        selection.addPropertyChangeListener(log);
    }

    @SuppressWarnings("unchecked")
    private List<Object> selectionsList() {
        return (ObservableList<Object>) selection.getSelectionsHolder().getListModel();
    }

    @SuppressWarnings("unchecked")
    private List<Object> pathsList() {
        return (ObservableList<Object>) selection.getSelectionPathsHolder().getListModel();
    }

    /** Both lists, the selections, the paths and the last selections event agree. */
    private void assertSelected(Object... nodes) {
        TreePath[] paths = new TreePath[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            paths[i] = tree.path(nodes[i]);
        }
        assertEquals(Arrays.asList(nodes), selectionsList());
        assertEquals(Arrays.asList(paths), pathsList());
        assertArrayEquals(nodes, selection.getSelections());
        assertArrayEquals(paths, selection.getSelectionPaths());
        assertEquals(nodes.length == 0, selection.isSelectionEmpty());
        // Skipped while no selections event has fired yet; otherwise the newest one must carry
        // exactly the expected nodes in order.
        if (log.last("selections") != null) {
            assertArrayEquals(nodes, (Object[]) log.last("selections").getNewValue());
        }
    }

    @Test
    public void addsAndRemovesSelectionsByObjectAndByPath() {
        selection.addSelections(new Object[] {tree.pear, tree.leek});
        selection.addSelectionPath(tree.path(tree.fruit));
        // Pear is added a second time after fruit, yet the expected order stays pear, leek, fruit:
        // duplicates are ignored and first additions keep their place.
        selection.addSelection(tree.pear);
        assertSelected(tree.pear, tree.leek, tree.fruit);
        assertEquals(Boolean.FALSE, log.last("selectionEmpty").getNewValue());

        selection.removeSelection(tree.leek);
        selection.removeSelectionPath(tree.path(tree.pear));
        assertSelected(tree.fruit);
        // The old value pear, fruit is the state just before removing pear's path, because
        // removing leek fired its own event first.
        assertArrayEquals(new Object[] {tree.pear, tree.fruit}, (Object[]) log.last("selections").getOldValue());

        selection.clearSelection();
        assertSelected();
        assertEquals(Boolean.TRUE, log.last("selectionEmpty").getNewValue());
    }

    @Test
    public void editsOfTheSelectionsListReachThePathsList() {
        selection.addSelections(new Object[] {tree.pear, tree.leek});
        selectionsList().add(tree.fruit);
        // Adding fruit twice through the list leaves one fruit, as the next assertion expects.
        selectionsList().add(tree.fruit);
        assertSelected(tree.pear, tree.leek, tree.fruit);

        selectionsList().set(0, tree.apple);
        assertSelected(tree.apple, tree.leek, tree.fruit);
        // Setting index 1 to fruit, which already sits at index 2, must leave a single fruit, so
        // the list shrinks from three to two.
        selectionsList().set(1, tree.fruit);
        assertSelected(tree.apple, tree.fruit);
        selectionsList().remove(tree.apple);
        assertSelected(tree.fruit);

        selection.removeSelectionPath(tree.path(tree.fruit));
        assertSelected();
    }

    @Test
    public void editsOfThePathsListReachTheSelectionsList() {
        pathsList().add(tree.path(tree.veg));
        pathsList().addAll(Arrays.asList(tree.path(tree.pear), tree.path(tree.veg)));
        assertSelected(tree.veg, tree.pear);
        pathsList().set(0, tree.path(tree.apple));
        assertSelected(tree.apple, tree.pear);
        pathsList().remove(0);
        assertSelected(tree.pear);
    }

    @Test
    public void aNewListModelOnEitherHolderIsTakenUp() {
        selection.addSelection(tree.pear);
        selection.getSelectionsHolder().setListModel(
                new ArrayListModel<Object>(Arrays.asList(tree.leek, tree.apple)));
        assertSelected(tree.leek, tree.apple);

        selection.getSelectionPathsHolder().setListModel(
                new ArrayListModel<Object>(Arrays.asList(tree.path(tree.veg))));
        assertEquals(Arrays.asList(tree.veg), selectionsList());
        assertArrayEquals(new Object[] {tree.veg}, selection.getSelections());
        // Edits to the newly set paths model must still reach the selections list.
        pathsList().add(tree.path(tree.fruit));
        assertEquals(Arrays.asList(tree.veg, tree.fruit), selectionsList());
    }

    @Test
    public void removingNodesPrunesTheSelectedPaths() {
        selection.addSelections(new Object[] {tree.pear, tree.leek});
        tree.model.removeNodeFromParent(tree.pear);
        assertSelected(tree.leek);

        // Pear's removal just dropped it because leek stayed selected; removing the last selected
        // node is expected to select its parent, veg, instead.
        tree.model.removeNodeFromParent(tree.leek);
        assertSelected(tree.veg);
        // Veg's parent is the root, and here the expected result is an empty selection, not the
        // root.
        tree.model.removeNodeFromParent(tree.veg);
        assertSelected();
    }

    @Test
    public void aNewTreeLooksTheSelectedObjectsUpAgain() {
        selection.addSelections(new Object[] {tree.pear, tree.leek});
        TreeListModel other = new TreeListModel();
        // Only leek exists in the other tree, so pear is expected to drop out of the selection.
        other.insertNodeInto(tree.leek, (javax.swing.tree.MutableTreeNode) other.getRoot(), 0);

        selection.setTreeListModel(other);

        assertEquals(Arrays.asList(tree.leek), selectionsList());
        assertArrayEquals(new Object[] {new TreePath(new Object[] {other.getRoot(), tree.leek})},
                selection.getSelectionPaths());
        assertFalse(selection.isSelectionEmpty());
        assertTrue(log.names().contains("treeList"));
    }
}
