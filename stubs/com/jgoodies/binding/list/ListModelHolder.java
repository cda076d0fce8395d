/*
 * Stand-in for JGoodies Binding's ListModelHolder, which no served version of JGoodies Binding
 * holds. It holds only the members that the project calls, written from those callers.
 */
package com.jgoodies.binding.list;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import com.jgoodies.binding.beans.Model;

/**
 * Holds a ListModel, a new ArrayListModel by default. Its ListDataListeners listen to the
 * ListModel held now and move to the new one when it is replaced.
 */
public class ListModelHolder extends Model {

    public static final String PROPERTYNAME_LIST_MODEL = "listModel";

    private ListModel listModel = new ArrayListModel();

    private final ArrayList<ListDataListener> listDataListeners = new ArrayList<ListDataListener>();

    public ListModel getListModel() {
        return listModel;
    }

    public void setListModel(ListModel newListModel) {
        ListModel oldListModel = listModel;
        for (ListDataListener l : listDataListeners) {
            oldListModel.removeListDataListener(l);
            newListModel.addListDataListener(l);
        }
        listModel = newListModel;
        firePropertyChange(PROPERTYNAME_LIST_MODEL, oldListModel, newListModel, true);
    }

    public void addListDataListener(ListDataListener l) {
        listDataListeners.add(l);
        listModel.addListDataListener(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listDataListeners.remove(l);
        listModel.removeListDataListener(l);
    }
}
