/*
 * Builds a fixture tree inside a fresh TreeListModel: the root holds fruit with pear and apple,
 * and veg with leek. Fields initialize top to bottom, so each parent exists before its children
 * are added.
 */
package com.jgoodies.binding.extras.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Test fixture: root → fruit → pear, apple; root → veg → leek.
 */
public class FruitTree {

    public final TreeListModel model = new TreeListModel();
    public final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    public final DefaultMutableTreeNode fruit = add(root, "fruit");
    public final DefaultMutableTreeNode pear = add(fruit, "pear");
    public final DefaultMutableTreeNode apple = add(fruit, "apple");
    public final DefaultMutableTreeNode veg = add(root, "veg");
    public final DefaultMutableTreeNode leek = add(veg, "leek");

    public DefaultMutableTreeNode add(DefaultMutableTreeNode parent, String name) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
        // Inserting at the child count appends, so apple lands at index 1 under fruit.
        model.insertNodeInto(node, parent, parent.getChildCount());
        return node;
    }

    public TreePath path(Object node) {
        return new TreePath(model.getPathToRoot(node));
    }
}
