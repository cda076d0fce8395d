package com.jgoodies.binding.extras.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A TreeModelListener that is also told when nodes have been loaded.
 */
public interface TreeListModelListener  extends TreeModelListener {

	/**
	 * Invoked after a node (or a set of siblings) has been loaded.
	 * <p>
	 * @param theTreeModelEvent A TreeModelEvent describing changes to the model
	 * @see TreeListModel
	 */
	void treeNodesLoaded(TreeModelEvent theTreeModelEvent);

}
