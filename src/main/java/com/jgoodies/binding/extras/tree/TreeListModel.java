package com.jgoodies.binding.extras.tree;

import java.util.Arrays;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree that SelectionInTree and MultiSelectionInTree show and select in. The node edits and
 * their events are DefaultTreeModel's; nodesWereLoaded tells the TreeListModelListeners.
 */
public class TreeListModel extends DefaultTreeModel {

	public TreeListModel() {
		super(new DefaultMutableTreeNode());
	}

	/**
	 * Returns the nodes from the root down to the given node, or an empty array when the node is
	 * not in this tree.
	 */
	public Object[] getPathToRoot(Object node) {
		if (node instanceof TreeNode) {
			TreeNode[] path = getPathToRoot((TreeNode) node);
			if (path != null && path[0] == getRoot()) {
				return path;
			}
		}
		return new Object[0];
	}

	/**
	 * Returns whether the path still leads from this tree's root to its last node.
	 */
	public boolean contains(TreePath path) {
		return Arrays.equals(getPathToRoot(path.getLastPathComponent()), path.getPath());
	}

	/**
	 * Tells the TreeListModelListeners that the children at childIndices of node were loaded.
	 */
	public void nodesWereLoaded(TreeNode node, int[] childIndices) {
		Object[] children = new Object[childIndices.length];
		for (int i = 0; i < childIndices.length; i++) {
			children[i] = node.getChildAt(childIndices[i]);
		}
		TreeModelEvent event = new TreeModelEvent(this, getPathToRoot(node), childIndices, children);
		for (TreeModelListener listener : getTreeModelListeners()) {
			if (listener instanceof TreeListModelListener) {
				((TreeListModelListener) listener).treeNodesLoaded(event);
			}
		}
	}
}
