/*
 * Stand-in for JGoodies Binding's SelectionInList: every served version of that class is final,
 * while this project's SelectionInListFetch extends it and replaces its list listener. It holds
 * only the members that the project calls, written from those callers.
 */
package com.jgoodies.binding.list;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

/**
 * A list with a selection: the value is the selected element, kept in step with the selection
 * index (-1 for none). A selected value that the list does not hold has index -1 until the list
 * holds it.
 */
public class SelectionInList<E> extends IndirectListModel<E> implements ValueModel {

    private ValueModel selectionHolder;
    private ValueModel selectionIndexHolder;

    /**
     * True while one holder is written to follow the other, so that the write does not echo back.
     */
    private boolean adjusting;

    // Instance Creation ****************************************************

    public SelectionInList() {
        super();
        initSelection(new ValueHolder(null, true), new ValueHolder(-1));
    }

    public SelectionInList(E[] listItems) {
        this(listItems, new ValueHolder(null, true));
    }

    public SelectionInList(E[] listItems, ValueModel selectionHolder) {
        this(listItems, selectionHolder, new ValueHolder(-1));
    }

    public SelectionInList(E[] listItems, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
        super(listItems);
        initSelection(selectionHolder, selectionIndexHolder);
    }

    public SelectionInList(List<E> list) {
        this(list, new ValueHolder(null, true));
    }

    public SelectionInList(List<E> list, ValueModel selectionHolder) {
        this(list, selectionHolder, new ValueHolder(-1));
    }

    public SelectionInList(List<E> list, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
        super(list);
        initSelection(selectionHolder, selectionIndexHolder);
    }

    public SelectionInList(ListModel listModel) {
        this(listModel, new ValueHolder(null, true));
    }

    public SelectionInList(ListModel listModel, ValueModel selectionHolder) {
        this(listModel, selectionHolder, new ValueHolder(-1));
    }

    public SelectionInList(ListModel listModel, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
        super(listModel);
        initSelection(selectionHolder, selectionIndexHolder);
    }

    public SelectionInList(ValueModel listHolder) {
        this(listHolder, new ValueHolder(null, true));
    }

    public SelectionInList(ValueModel listHolder, ValueModel selectionHolder) {
        this(listHolder, selectionHolder, new ValueHolder(-1));
    }

    public SelectionInList(ValueModel listHolder, ValueModel selectionHolder, ValueModel selectionIndexHolder) {
        super(listHolder);
        initSelection(selectionHolder, selectionIndexHolder);
    }

    private void initSelection(ValueModel newSelectionHolder, ValueModel newSelectionIndexHolder) {
        selectionHolder = newSelectionHolder;
        selectionIndexHolder = newSelectionIndexHolder;
        selectionIndexHolder.setValue(indexOf(selectionHolder.getValue()));
        selectionHolder.addValueChangeListener(new SelectionChangeHandler());
        selectionIndexHolder.addValueChangeListener(new SelectionIndexChangeHandler());
    }

    /**
     * The list listener is the one that createListDataListener returns, so subclasses choose it.
     */
    @Override
    protected final ListDataListener createListDataChangeHandler() {
        return createListDataListener();
    }

    /**
     * Creates the listener of the held list; this one passes the list's events on.
     */
    protected ListDataListener createListDataListener() {
        return super.createListDataChangeHandler();
    }

    // Selection ************************************************************

    public ValueModel getSelectionHolder() {
        return selectionHolder;
    }

    /**
     * Returns the selection index. When none is stored but the list now holds the selected value,
     * that value's index is stored and returned.
     */
    public int getSelectionIndex() {
        Object index = selectionIndexHolder.getValue();
        int selectionIndex = index == null ? -1 : ((Integer) index).intValue();
        if (selectionIndex == -1) {
            selectionIndex = indexOf(selectionHolder.getValue());
            if (selectionIndex != -1) {
                adjusting = true;
                selectionIndexHolder.setValue(selectionIndex);
                adjusting = false;
            }
        }
        return selectionIndex;
    }

    /**
     * Selects the element at the given index, or nothing for -1.
     */
    public void setSelectionIndex(int newSelectionIndex) {
        selectionIndexHolder.setValue(newSelectionIndex);
    }

    private int indexOf(Object element) {
        if (element == null) {
            return -1;
        }
        for (int i = 0; i < getSize(); i++) {
            if (element.equals(getElementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    // ValueModel Implementation ********************************************

    public Object getValue() {
        return selectionHolder.getValue();
    }

    public void setValue(Object newValue) {
        selectionHolder.setValue(newValue);
    }

    public void addValueChangeListener(PropertyChangeListener l) {
        addPropertyChangeListener(AbstractValueModel.PROPERTYNAME_VALUE, l);
    }

    public void removeValueChangeListener(PropertyChangeListener l) {
        removePropertyChangeListener(AbstractValueModel.PROPERTYNAME_VALUE, l);
    }

    // Event Handlers *******************************************************

    private final class SelectionChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (!adjusting) {
                adjusting = true;
                selectionIndexHolder.setValue(indexOf(evt.getNewValue()));
                adjusting = false;
            }
            firePropertyChange(AbstractValueModel.PROPERTYNAME_VALUE, evt.getOldValue(), evt.getNewValue());
        }
    }

    private final class SelectionIndexChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (!adjusting) {
                Object newIndex = evt.getNewValue();
                int index = newIndex == null ? -1 : ((Integer) newIndex).intValue();
                adjusting = true;
                selectionHolder.setValue(index >= 0 && index < getSize() ? getElementAt(index) : null);
                adjusting = false;
            }
        }
    }
}
