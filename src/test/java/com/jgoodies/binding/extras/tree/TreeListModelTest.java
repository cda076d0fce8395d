/*
 * Tests TreeListModel on a FruitTree: inserts, changes and loads must reach listeners of a
 * SelectionInTree built on it, getPathToRoot must handle nodes outside the tree, and contains must
 * accept only paths still reachable from the root.
 */
package com.jgoodies.binding.extras.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class TreeListModelTest {

    private final FruitTree tree = new FruitTree();

    @Test
    public void nodeEditsAreToldAndLoadsReachTheListenersOfASelectionInTree() {
        SelectionInTree selection = new SelectionInTree(tree.model);
        TreeEventLog log = new TreeEventLog();
        selection.addTreeModelListener(log);

        DefaultMutableTreeNode fig = tree.add(tree.fruit, "fig");
        tree.model.nodeChanged(fig);
        tree.model.nodesWereLoaded(tree.fruit, new int[] {0, 2});

        // All three end at fruit: even nodeChanged(fig) reports the changed node's parent as the
        // event path.
        assertEquals(Arrays.asList("inserted fruit", "changed fruit", "loaded fruit"), log.events);
    }

    @Test
    public void pathToRootLeadsFromTheRootOrIsEmpty() {
        assertArrayEquals(new Object[] {tree.root, tree.veg, tree.leek}, tree.model.getPathToRoot(tree.leek));
        // A detached node and a non-node string both give an empty array rather than null.
        assertEquals(0, tree.model.getPathToRoot((Object) new DefaultMutableTreeNode("stray")).length);
        assertEquals(0, tree.model.getPathToRoot("not a node").length);
    }

    @Test
    public void containsOnlyPathsThatStillLeadFromTheRoot() {
        TreePath pear = tree.path(tree.pear);
        TreePath fruit = tree.path(tree.fruit);
        assertTrue(tree.model.contains(pear));
        assertFalse(tree.model.contains(new TreePath(new Object[] {tree.root, tree.veg, tree.pear})));

        tree.model.removeNodeFromParent(tree.fruit);
        // Once fruit is cut off, paths through it, pear's included, are no longer contained.
        assertFalse(tree.model.contains(pear));
        assertFalse(tree.model.contains(fruit));
        assertTrue(tree.model.contains(tree.path(tree.leek)));
    }
}
