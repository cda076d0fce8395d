package com.jgoodies.binding.extras.list;

import com.jgoodies.binding.BindingUtils;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;

import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A SelectionInList implementation that hold an ValueModel hat is in fact an SelectionInList in
 * future, for example if j'm passing as type a ValueModel where hold a SelectionInList, then if the SelectionInList is fetched then I want that the selected value of the SelectionInList is already tracked by this selection
 * 
 */
public class SelectionInListFetch extends SelectionInList {

	public SelectionInListFetch() {
		super();
	}

	/**
	 * @param list
	 * @param selectionHolder
	 * @param selectionIndexHolder
	 */
	public SelectionInListFetch(List list, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
		super(list, selectionHolder, selectionIndexHolder);
	}

	/**
	 * @param list
	 * @param selectionHolder
	 */
	public SelectionInListFetch(List list, ValueModel selectionHolder) {
		super(list, selectionHolder);
	}

	/**
	 * @param list
	 */
	public SelectionInListFetch(List list) {
		super(list);
	}

	/**
	 * @param listModel
	 * @param selectionHolder
	 * @param selectionIndexHolder
	 */
	public SelectionInListFetch(ListModel listModel, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
		super(listModel, selectionHolder, selectionIndexHolder);
	}

	/**
	 * @param listModel
	 * @param selectionHolder
	 */
	public SelectionInListFetch(ListModel listModel, ValueModel selectionHolder) {
		super(listModel, selectionHolder);
	}

	/**
	 * @param listModel
	 */
	public SelectionInListFetch(ListModel listModel) {
		super(listModel);
	}

	/**
	 * @param listItems
	 * @param selectionHolder
	 * @param selectionIndexHolder
	 */
	public SelectionInListFetch(Object[] listItems, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
		super(listItems, selectionHolder, selectionIndexHolder);
	}

	/**
	 * @param listItems
	 * @param selectionHolder
	 */
	public SelectionInListFetch(Object[] listItems, ValueModel selectionHolder) {
		super(listItems, selectionHolder);
	}

	/**
	 * @param listItems
	 */
	public SelectionInListFetch(Object[] listItems) {
		super(listItems);
	}

	/**
	 * @param listHolder
	 * @param selectionHolder
	 * @param selectionIndexHolder
	 */
	public SelectionInListFetch(ValueModel listHolder, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
		super(listHolder, selectionHolder, selectionIndexHolder);
	}

	/**
	 * @param listHolder
	 * @param selectionHolder
	 */
	public SelectionInListFetch(ValueModel listHolder, ValueModel selectionHolder) {
		super(listHolder, selectionHolder);
	}

	/**
	 * @param listHolder
	 */
	public SelectionInListFetch(ValueModel listHolder) {
		super(listHolder);
	}

	/**
	 * Listener for the held list's data events; see ListDataChangeHandler below.
	 */
	protected ListDataListener createListDataListener() {
		return new ListDataChangeHandler();
	}

	private int size() {
		// Size of whatever the list holder currently holds.
		return size(getListHolder().getValue());
	}

	private int size(Object aList) {
		if (aList == null) {
			return 0;
		} else if (aList instanceof List) {
			return ((List)aList).size();
		} else if (aList instanceof ListModel) {
			return ((ListModel)aList).getSize();
		} else {
			// Values that are neither List nor ListModel count as empty.
			return 0;
		}
	}

	/**
	 * Listen for changes in the list model and infer the new selection.
	 */
	protected class ListDataChangeHandler
		implements
			ListDataListener {

		@Override
		public void intervalAdded(ListDataEvent e) {
			int index0 = e.getIndex0();
			int index1 = e.getIndex1();
			int index = getSelectionIndex();
			fireIntervalAdded(index0, index1);
			// A selection at or after index0 moves down with its row, unless it was just found
			// among the added rows.
			if (index >= index0 && !BindingUtils.equals(getElementAt(index), getSelectionHolder().getValue())) {
				SelectionInListFetch.this.setSelectionIndex(index + (index1 - index0 + 1));
			}
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			int index0 = e.getIndex0();
			int index1 = e.getIndex1();
			// Read before firing, so it is the selection as it was before the removal.
			int index = getSelectionIndex();
			fireIntervalRemoved(index0, index1);
			// A selection before the removed range needs no change.
			if (index >= index0) {
				if (index <= index1) {
					// The selected element was removed. If an element now sits at that index,
					// select index0, the first element after the gap. Example: remove 2..4 with 3
					// selected and 6 left: select 2.
					if (index < size()) {
						// Reset the selection to -1 first,
						// and then update it properly.
						if (index0 == index) {
							// Setting the index it already had would be no change. Resetting to -1
							// first forces an update.
							SelectionInListFetch.this.setSelectionIndex(-1);
						}
						SelectionInListFetch.this.setSelectionIndex(index0);
					} else {
						// The range reached the end, so select the new last element; an empty list
						// gives -1.
						SelectionInListFetch.this.setSelectionIndex(size() - 1);
					}
				} else {
					// Shift down by the range length. Example: remove 2..4 with 7 selected: select
					// 4.
					SelectionInListFetch.this.setSelectionIndex(index - (index1 - index0 + 1));
				}
			}
		}

		// For insertions and removals we could check if the
		// event's indices match the selection's holder indices,
		// and then conclude that the holder has changed, too.
		//
		// For changes we must always update the selection value holder
		// because the list value has changed and then the selection value
		// is out-dated. At least if it denotes an object that is contained
		// in the changed list.

		@Override
		public void contentsChanged(ListDataEvent e) {
			// Fired before the selection update, so listeners see the new contents first.
			fireContentsChanged(e.getIndex0(), e.getIndex1());
			updateSelectionContentsChanged(e.getIndex0(), e.getIndex1());
		}

		private void updateSelectionContentsChanged(int first, int last) {
			if (first < 0) {
				// A bound changed. Not implemented and not relevant here.
				return;
			}
			int selectionIndex = getSelectionIndex();
			if (first <= selectionIndex && selectionIndex <= last) {
				// The element at the selected index may be a different object now, so the
				// selection holder is refreshed.
				getSelectionHolder().setValue(getElementAt(selectionIndex));
			}
		}

	}

}
