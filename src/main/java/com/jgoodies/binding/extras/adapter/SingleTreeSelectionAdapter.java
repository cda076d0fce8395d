/*
 * Adapts a ValueModel that holds one TreePath into a Swing TreeSelectionModel that allows at most
 * one selected path. Every write goes through the private two-argument setSelectionPath, which
 * ignores equal paths and otherwise writes the holder. The holder's change listener then builds a
 * TreeSelectionEvent and passes it to the registered TreeSelectionListeners. Row queries map the
 * single path to a row through the RowMapper given to setRowMapper. Calls that take several paths
 * keep only the first path or clear the selection.
 */
package com.jgoodies.binding.extras.adapter;

import com.jgoodies.binding.BindingUtils;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SingleTreeSelectionAdapter
	implements
		TreeSelectionModel {

	/**
	 * Row reported by row queries when the selection is empty.
	 */
	private static final int NO_ROW = -1;

	private RowMapper rowMapper;
	/**
	 * The only selection state, read anew by every getter; a null value means the selection is
	 * empty.
	 */
	private ValueModel selectionPathHolder;
	/**
	 * Holds TreeSelectionListeners only; property change listeners are not stored.
	 */
	private EventListenerList listenerList = new EventListenerList();

	// Instance Creation ****************************************************

	public SingleTreeSelectionAdapter(ValueModel selectionPathHolder) {
		this.selectionPathHolder = selectionPathHolder;
		// Listens to the holder: every change of it, made here or elsewhere, fires the tree
		// selection event.
		this.selectionPathHolder.addValueChangeListener(new SelectionPathChangeHandler());
	}

	// TreeSelectionModel Implementation ************************************

	public void setSelectionMode(int mode) {
		// Any other mode, such as DISCONTIGUOUS_TREE_SELECTION, throws; SINGLE_TREE_SELECTION
		// changes nothing.
		if (mode != TreeSelectionModel.SINGLE_TREE_SELECTION) {
			throw new UnsupportedOperationException(
					"The SingleTreeSelectionAdapter must be used in single selection mode.");
		}
	}

	public int getSelectionMode() {
		return TreeSelectionModel.SINGLE_TREE_SELECTION;
	}

	public void setSelectionPath(TreePath path) {
		// The current path is read before the holder changes, so an unchanged path is seen.
		setSelectionPath(getSelectionPath(), path);
	}

	public void setSelectionPaths(TreePath[] paths) {
		// Only the first path is kept, so {a, b} selects a; a null or empty array clears the
		// selection.
		if (paths != null && paths.length > 0) {
			setSelectionPath(paths[0]);
		} else {
			setSelectionPath(null);
		}
	}

	/**
	 * Adding replaces the current path, since only one path can be held.
	 */
	public void addSelectionPath(TreePath path) {
		setSelectionPath(path);
	}

	public void addSelectionPaths(TreePath[] paths) {
		setSelectionPaths(paths);
	}

	public void removeSelectionPath(TreePath path) {
		// Clears only when the given path equals the current one; any other path leaves the
		// selection as it is.
		if (isPathSelected(path)) {
			setSelectionPath(null);
		}
	}

	public void removeSelectionPaths(TreePath[] paths) {
		// paths must not be null; the first selected path found clears the selection and ends the
		// loop.
		for (int i = 0; i < paths.length; i++) {
			if (isPathSelected(paths[i])) {
				setSelectionPath(null);
				return;
			}
		}
	}

	public TreePath getSelectionPath() {
		// The holder value is cast, so it must be a TreePath or null.
		return !isSelectionEmpty() ? (TreePath)selectionPathHolder.getValue() : null;
	}

	public TreePath[] getSelectionPaths() {
		if (!isSelectionEmpty()) {
			return new TreePath[] { getSelectionPath() };
		}
		return new TreePath[0];
	}

	public int getSelectionCount() {
		return !isSelectionEmpty() ? 1 : 0;
	}

	public boolean isPathSelected(TreePath path) {
		// A null path never counts as selected, even when the selection is empty.
		return path != null ? path.equals(getSelectionPath()) : false;
	}

	public boolean isSelectionEmpty() {
		return selectionPathHolder.getValue() == null;
	}

	public void clearSelection() {
		setSelectionPath(null);
	}

	public void setRowMapper(RowMapper newMapper) {
		rowMapper = newMapper;
	}

	public RowMapper getRowMapper() {
		return rowMapper;
	}

	public int[] getSelectionRows() {
		if (!isSelectionEmpty()) {
			return new int[] { getSelectedRow() };
		}
		return new int[0];
	}

	public int getMinSelectionRow() {
		return getSelectedRow();
	}

	public int getMaxSelectionRow() {
		return getSelectedRow();
	}

	public boolean isRowSelected(int row) {
		// Negative rows return false at once, so -1 never matches the NO_ROW of an empty
		// selection.
		return row < 0 ? false : row == getSelectedRow();
	}

	/**
	 * No row state is cached; each row query asks the RowMapper again.
	 */
	public void resetRowSelection() {
		// do nothing
	}

	public int getLeadSelectionRow() {
		return getSelectedRow();
	}

	public TreePath getLeadSelectionPath() {
		return getSelectionPath();
	}

	/**
	 * Property listeners are ignored, and no property change events are fired.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// do nothing
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// do nothing
	}

	public void addTreeSelectionListener(TreeSelectionListener listener) {
		listenerList.add(TreeSelectionListener.class, listener);
	}

	public void removeTreeSelectionListener(TreeSelectionListener listener) {
		listenerList.remove(TreeSelectionListener.class, listener);
	}

	// Helper Code **********************************************************

	private int getSelectedRow() {
		// A row mapper must be set whenever the selection is not empty. An empty selection gives
		// NO_ROW (-1).
		return !isSelectionEmpty() ? getRowMapper().getRowsForPaths(getSelectionPaths())[0] : NO_ROW;
	}

	private void setSelectionPath(TreePath oldPath, TreePath newPath) {
		// An unchanged path writes nothing and fires no event. A change is told by the holder's
		// listener, once, as for a value written to the holder from elsewhere.
		if (BindingUtils.equals(oldPath, newPath)) {
			return;
		}
		selectionPathHolder.setValue(newPath);
	}

	protected void fireValueChanged(TreePath oldPath, TreePath newPath) {
		// isNew is true when a path is selected and false when the selection is cleared; newPath
		// is reported as the one changed path.
		TreeSelectionEvent event = new TreeSelectionEvent(this, newPath, newPath != null, oldPath, newPath);
		fireValueChanged(event);
	}

	protected void fireValueChanged(TreeSelectionEvent event) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener pairs, so the loop steps by two from the
		// end; the listener added last is told first.
		for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
			if ( listeners[i] == TreeSelectionListener.class ) {
				((TreeSelectionListener)listeners[i + 1]).valueChanged(event);
			}
		}
	}

	// Event Handlers *******************************************************

	private class SelectionPathChangeHandler
		implements
			PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			// These casts need the holder to carry only TreePath or null values.
			TreePath oldPath = (TreePath)evt.getOldValue();
			TreePath newPath = (TreePath)evt.getNewValue();
			// Equal old and new paths give no tree event.
			if (!BindingUtils.equals(oldPath, newPath)) {
				fireValueChanged(oldPath, newPath);
			}
		}

	}

}
