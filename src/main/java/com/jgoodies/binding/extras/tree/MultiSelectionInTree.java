package com.jgoodies.binding.extras.tree;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ListModelHolder;
import com.jgoodies.binding.list.ObservableList;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

/**
 * Multi-selection on top of the single selection of SelectionInTree. It keeps two lists in step:
 * the selected paths and the selected objects, which are the last components of those paths. Each
 * list has its own holder and handler. A handler that writes to the other list first detaches that
 * list's handler, so one change does not bounce back and forth. oldSelections and
 * oldSelectionPaths are the snapshot reported as the old value in the next selectionPaths,
 * selectionEmpty and selections events.
 */
@SuppressWarnings("serial")
public class MultiSelectionInTree extends SelectionInTree {

    // Constants ***************************************************

    public static final String PROPERTYNAME_SELECTIONS = "selections";
    /**
     * Property names fired by the holder setters and by the list handlers.
     */
    public static final String PROPERTYNAME_SELECTIONS_HOLDER = "selectionsHolder";
    public static final String PROPERTYNAME_SELECTION_PATHS = "selectionPaths";
    public static final String PROPERTYNAME_SELECTION_PATHS_HOLDER = "selectionPathsHolder";

    // Instance Fields *********************************************

    /**
     * Holds the selections.
     */
    private ListModelHolder selectionsHolder = new ListModelHolder();

    /**
     * Holds the selection paths.
     */
    private ListModelHolder selectionPathsHolder = new ListModelHolder();

    /**
     * Holds the old selections.
     */
    private Object[] oldSelections = new Object[] {};

    /**
     * Holds the old selection paths.
     */
    private TreePath[] oldSelectionPaths = new TreePath[] {};

    /**
     * Listens to changes in the property values.
     */
    private transient Handler handler;

    /**
     * Listens to changes in the selection list model.
     */
    private transient SelectionsListModelChangeHandler selectionsListModelChangeHandler;

    /**
     * Listens to changes in the selection paths list model.
     */
    private transient SelectionPathsListModelChangeHandler selectionPathsListModelChangeHandler;

    // Instance Creation *****************************************

    /**
     * Constructs the <code>MultiSelectionInTree</code> without setting the tree
     * list, the single selection model and the selection path model. All these
     * property values should be set before use.
     */
    public MultiSelectionInTree() {
        init();
    }

    /**
     * Constructs a <code>MultiSelectionInTree</code> on the given tree list and
     * single selection model.
     *
     * @param treeList
     *            the tree list
     * @param selectionHolder
     *            the single selection holder
     */
    public MultiSelectionInTree(TreeListModel treeList, ValueModel selectionHolder) {
        super(treeList, selectionHolder);
        init();
    }

    /**
     * Constructs a <code>MultiSelectionInTree</code> on the given tree list.
     *
     * @param treeList
     *            the tree list
     */
    public MultiSelectionInTree(TreeListModel treeList) {
        super(treeList);
        init();
    }

    /**
     * Constructs a <code>MultiSelectionInTree</code> on the given tree,
     * single selection model and single selection path model holders.
     *
     * @param treeHolder
     *            the tree list holder
     * @param selectionHolder
     *            the single selection holder
     * @param selectionPathHolder
     *            the single selection path holder
     */
    public MultiSelectionInTree(ValueModel treeHolder, ValueModel selectionHolder,
            ValueModel selectionPathHolder) {
        super(treeHolder, selectionHolder, selectionPathHolder);
        init();
    }

    /**
     * Constructs a <code>MultiSelectionInTree</code> on the given tree holder
     * and single selection holder.
     *
     * @param treeHolder
     *            the tree list holder
     * @param selectionHolder
     *            the single selection holder
     */
    public MultiSelectionInTree(ValueModel treeHolder, ValueModel selectionHolder) {
        super(treeHolder, selectionHolder);
        init();
    }

    /**
     * Initializes the <code>MultiSelectionInTree</code>.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        // init runs after the super constructor, so events fired while the superclass is set up
        // reach no handler of this class.
        handler = new Handler();
        addPropertyChangeListener(handler);
        // create list model change handlers
        selectionsListModelChangeHandler = new SelectionsListModelChangeHandler();
        selectionPathsListModelChangeHandler = new SelectionPathsListModelChangeHandler();
        // add property change listeners to holders
        selectionsHolder.addPropertyChangeListener(
                ListModelHolder.PROPERTYNAME_LIST_MODEL,
                selectionsListModelChangeHandler);
        // add list data listeners to list models
        selectionsHolder.addListDataListener(selectionsListModelChangeHandler);
        // add property change listeners to holders
        selectionPathsHolder.addPropertyChangeListener(
                ListModelHolder.PROPERTYNAME_LIST_MODEL,
                selectionPathsListModelChangeHandler);
        // add list data listeners to list models
        selectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
    }

    // Overridden Super Methods *****************************************************

    /**
     * Drops the selection paths that are no longer in the tree before notifying
     * the listeners. If none remain, the path of the event is selected unless
     * it ends at the root.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void fireTreeNodesRemoved(TreeModelEvent e) {
        // Requires the holder's list model to be an ObservableList. Any other ListModel throws
        // ClassCastException here.
        ObservableList paths = (ObservableList) getSelectionPathsHolder().getListModel();
        if (!paths.isEmpty()) {
            // найдем, какие нет в списке
            ArrayListModel newSelectionPaths = new ArrayListModel();
            TreeListModel tree = getTreeListModel();
            Iterator<TreePath> iter = paths.iterator();
            while (iter.hasNext()) {
                TreePath path = iter.next();
                // Keep only the selected paths that the tree list still contains.
                if (tree.contains(path)) {
                    newSelectionPaths.add(path);
                }
            }
            // If every selected path was removed, select the event's path, which is the parent of
            // the removed nodes. The parent is not selected when it is the root, and then the
            // selection becomes empty.
            if (newSelectionPaths.isEmpty()
                    && !getTreeListModel().getRoot().equals(e.getTreePath().getLastPathComponent())) {
                newSelectionPaths.add(e.getTreePath());
            }
            // Swapping the list model fires the holder's listModel change, and the paths handler
            // then resyncs the selections. This runs before super so that tree listeners already
            // see the pruned selection. An empty selection is left as it is.
            selectionPathsHolder.setListModel(newSelectionPaths);
        }
        super.fireTreeNodesRemoved(e);
    }

    // SelectionPathsHolder *****************************************************

    /**
     * Returns the {@code ListModelHolder} that provides the selection paths.
     *
     * @return the {@code ListModelHolder} that provides the selection paths
     */
    public ListModelHolder getSelectionPathsHolder() {
        return selectionPathsHolder;
    }

    /**
     * Sets a new {@code ListModelHolder} that provides the selection paths
     * and fires a change of the {@code selectionPathsHolder} property.
     *
     * @param newSelectionPathsHolder
     *            the new {@code ListModelHolder}
     * @exception NullPointerException
     *                if the given {@code ListModelHolder} is {@code null}
     * @exception IllegalArgumentException
     *                if the given {@code ListModelHolder}'s list model is
     *                {@code null}
     */
    public void setSelectionPathsHolder(ListModelHolder newSelectionPathsHolder) {
        // Both checks run before any listener is moved, so a rejected holder leaves the current
        // one fully wired.
        if (newSelectionPathsHolder == null) {
            throw new NullPointerException(
                    "The new selection paths holder must not be null.");
        } else if (newSelectionPathsHolder.getListModel() == null) {
            throw new IllegalArgumentException(
                    "The ListModel of the new selection paths holder must not be null.");
        }
        ListModelHolder oldSelectionPathsHolder = getSelectionPathsHolder();
        // The same holder means no listener changes and no event.
        if (equals(oldSelectionPathsHolder, newSelectionPathsHolder)) {
            return;
        }
        // remove change listeners from old holder
        oldSelectionPathsHolder.removePropertyChangeListener(
                ListModelHolder.PROPERTYNAME_LIST_MODEL,
                selectionPathsListModelChangeHandler);
        // The handler is moved to the new holder before the snapshot is taken. The old holder then
        // no longer drives this selection.
        oldSelectionPathsHolder.removeListDataListener(selectionPathsListModelChangeHandler);
        // set new holder
        selectionPathsHolder = newSelectionPathsHolder;
        // add change listeners to new holder
        newSelectionPathsHolder.addPropertyChangeListener(
                ListModelHolder.PROPERTYNAME_LIST_MODEL,
                selectionPathsListModelChangeHandler);
        newSelectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
        // update old TreePath array
        oldSelectionPaths = getSelectionPaths();
        oldSelections = getLastPathComponents(oldSelectionPaths);
        firePropertyChange(PROPERTYNAME_SELECTION_PATHS_HOLDER,
                oldSelectionPathsHolder, newSelectionPathsHolder);
    }

    // SelectionsHolder *********************************

    /**
     * Returns the {@code ListModelHolder} that provides the selections.
     *
     * @return the {@code ListModelHolder} that provides the selections
     */
    public ListModelHolder getSelectionsHolder() {
        return selectionsHolder;
    }

    /**
     * Sets a new {@code ListModelHolder} that provides the selections and
     * fires a change of the {@code selectionsHolder} property.
     *
     * @param newSelectionsHolder
     *            the new {@code ListModelHolder}
     * @exception NullPointerException
     *                if the given {@code ListModelHolder} is {@code null}
     * @exception IllegalArgumentException
     *                if the given {@code ListModelHolder}'s list model is
     *                {@code null}
     */
    public void setSelectionsHolder(ListModelHolder newSelectionsHolder) {
        // Both checks run before any listener is moved, so a rejected holder leaves the current
        // one wired.
        if (newSelectionsHolder == null) {
            throw new NullPointerException("The new selections holder must not be null.");
        } else if (newSelectionsHolder.getListModel() == null) {
            throw new IllegalArgumentException(
                    "The ListModel of the new selections holder must not be null.");
        }
        ListModelHolder oldSelectionsHolder = getSelectionsHolder();
        if (equals(oldSelectionsHolder, newSelectionsHolder)) {
            return;
        }
        // remove change listeners from old holder
        oldSelectionsHolder.removePropertyChangeListener(
                ListModelHolder.PROPERTYNAME_LIST_MODEL,
                selectionsListModelChangeHandler);
        oldSelectionsHolder.removeListDataListener(selectionsListModelChangeHandler);
        // set new holder
        selectionsHolder = newSelectionsHolder;
        // update old selections array
        ListModel selections = newSelectionsHolder.getListModel();
        // The snapshot is built from the new holder's elements before its listeners are attached.
        // oldSelectionPaths is not updated here.
        oldSelections = new Object[selections.getSize()];
        for (int i = 0; i < oldSelections.length; i++) {
            oldSelections[i] = selections.getElementAt(i);
        }
        newSelectionsHolder.addPropertyChangeListener(
                ListModelHolder.PROPERTYNAME_LIST_MODEL,
                selectionsListModelChangeHandler);
        newSelectionsHolder.addListDataListener(selectionsListModelChangeHandler);
        firePropertyChange(PROPERTYNAME_SELECTIONS_HOLDER,
                oldSelectionsHolder, newSelectionsHolder);
    }

    // Selections convenience methods *********************************************************

    /**
     * Returns the selections of this {@code SelectionInTree}.
     *
     * @return the selections of this {@code SelectionInTree}
     */
    public Object[] getSelections() {
        return getLastPathComponents(getSelectionPaths());
    }

    /**
     * Maps each path to its last component. For example, [root, a, b] gives b. The result has the
     * same length as the input, and a null entry in paths throws.
     */
    private Object[] getLastPathComponents(TreePath[] paths) {
        Object[] result = new Object[paths.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = paths[i].getLastPathComponent();
        }
        return result;
    }

    /**
     * Returns the selectionPaths of this {@code SelectionInTree}.
     *
     * @return the selectionPaths of this {@code SelectionInTree}
     */
    @SuppressWarnings("unchecked")
    public TreePath[] getSelectionPaths() {
        ObservableList list = (ObservableList) selectionPathsHolder.getListModel();
        // The array has the current size, so toArray fills it in list order.
        return (TreePath[]) list.toArray(new TreePath[list.size()]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void clearSelection() {
        super.clearSelection();
        // Taken after super.clearSelection but before the list is cleared, so these are still the
        // paths that the clear will remove.
        oldSelections = getSelections();
        oldSelectionPaths = getSelectionPaths();
        ObservableList list = (ObservableList) selectionPathsHolder.getListModel();
        // Clearing fires the paths handler, which empties the selections list and reports the old
        // values.
        list.clear();
    }

    /**
     * Returns true, if the selection is empty.
     *
     * @return true, if the selection is empty.
     */
    @Override
    public boolean isSelectionEmpty() {
        // Emptiness is decided by the paths list, not by the selections list or the single
        // selection of the superclass.
        return selectionPathsHolder.getListModel().getSize() == 0;
    }

    /**
     * Appends the newSelection to the current selection paths.
     *
     * @param newSelection
     */
    public void addSelection(Object newSelection) {
        addSelections(new Object[] { newSelection });
    }

    /**
     * Appends the newSelections to the current selection paths.
     *
     * @param newSelections
     */
    public void addSelections(Object[] newSelections) {
        if (newSelections == null) {
            throw new NullPointerException("Список элементов не должен быть пустым");
        }
        ArrayList<TreePath> paths = new ArrayList<TreePath>();
        TreeListModel tree = getTreeListModel();
        for (int i = 0; i < newSelections.length; i++) {
            // Objects for which the tree returns an empty path are skipped silently. A null array
            // throws, and an empty array adds nothing.
            Object[] path = tree.getPathToRoot(newSelections[i]);
            if (path.length > 0) {
                paths.add(new TreePath(path));
            }
        }
        addSelectionPaths(paths.toArray(new TreePath[paths.size()]));
    }

    /**
     * Removes the given selection from the current selection.
     *
     * @param selection
     */
    public void removeSelection(Object selection) {
        removeSelections(new Object[] { selection });
    }

    /**
     * Removes the given selections from the current selection.
     *
     * @param selections
     */
    public void removeSelections(Object[] selections) {
        if (selections == null) {
            throw new NullPointerException("Список элементов не должен быть пустым");
        }
        ArrayList<TreePath> paths = new ArrayList<TreePath>();
        TreeListModel tree = getTreeListModel();
        for (int i = 0; i < selections.length; i++) {
            // As in addSelections, objects without a path in the tree are ignored.
            Object[] path = tree.getPathToRoot(selections[i]);
            if (path.length > 0) {
                paths.add(new TreePath(path));
            }
        }
        removeSelectionPaths(paths.toArray(new TreePath[paths.size()]));
    }

    // Selection-Path convenience methods *********************************************************

    /**
     * Appends the newSelectionPath to the current selection paths.
     *
     * @param newSelectionPath
     */
    public void addSelectionPath(TreePath newSelectionPath) {
        addSelectionPaths(new TreePath[] { newSelectionPath });
    }

    /**
     * Appends the newSelectionPaths to the current selection paths.
     *
     * @param newSelectionPaths
     */
    @SuppressWarnings("unchecked")
    public void addSelectionPaths(TreePath[] newSelectionPaths) {
        if (newSelectionPaths == null) {
            throw new NullPointerException("Список путей не должен быть пустым");
        }
        ArrayList paths = new ArrayList();
        ObservableList selectionPathsList = (ObservableList) getSelectionPathsHolder()
                .getListModel();
        for (int i = 0; i < newSelectionPaths.length; i++) {
            TreePath newSelectionPath = newSelectionPaths[i];
            // A null entry throws before anything is added, so the selection stays unchanged.
            if (newSelectionPath == null) {
                throw new NullPointerException("Путь не должен быть пустым");
            }
            // This only skips paths already selected. Duplicates within one call are both added,
            // and the paths handler's killDuplicates removes the later copy.
            if (!selectionPathsList.contains(newSelectionPath)) {
                paths.add(newSelectionPath);
            }
        }
        // The snapshot must be taken before addAll. The add fires the paths handler, which reports
        // these arrays as the old values.
        oldSelections = getSelections();
        oldSelectionPaths = getSelectionPaths();
        selectionPathsList.addAll(paths);
    }

    /**
     * Removes the given selection path from the current selection.
     *
     * @param selectionPath
     */
    public void removeSelectionPath(TreePath selectionPath) {
        removeSelectionPaths(new TreePath[] { selectionPath });
    }

    /**
     * Removes the given selection paths from the current selection.
     *
     * @param selectionPaths
     */
    @SuppressWarnings("unchecked")
    public void removeSelectionPaths(TreePath[] selectionPaths) {
        if (selectionPaths == null) {
            throw new NullPointerException("Список путей не должен быть пустым");
        }
        ArrayList paths = new ArrayList();
        ObservableList selectionPathsList = (ObservableList) getSelectionPathsHolder()
                .getListModel();
        for (int i = 0; i < selectionPaths.length; i++) {
            TreePath selectionPath = selectionPaths[i];
            if (selectionPath == null) {
                throw new NullPointerException("Путь не должен быть пустым");
            }
            // Paths not currently selected are ignored rather than reported.
            if (selectionPathsList.contains(selectionPath)) {
                paths.add(selectionPath);
            }
        }
        // Snapshot before removeAll for the same reason as in addSelectionPaths.
        oldSelections = getSelections();
        oldSelectionPaths = getSelectionPaths();
        selectionPathsList.removeAll(paths);
    }

    /**
     * Updates the selection paths if the tree list has changed
     * by searching in the new tree list model the selections of
     * the old tree list model and by replacing them with the found ones.
     *
     * @param oldTree
     *            the old tree list model
     * @param newTree
     *            the new tree list model
     */
    private void updateSelection(Object oldTree, Object newTree) {
        // The selected objects are taken before removal, so they can be looked up again in the
        // new tree. Objects the new tree lacks drop out of the selection.
        Object[] oldSelectionValues = getSelections();
        removeSelectionPaths(getSelectionPaths());
        addSelections(oldSelectionValues);
    }

    // Helper Classes ***************************************************

    private class Handler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A new tree list invalidates the stored paths, so the selected objects are looked up
            // again in it.
            if (evt.getPropertyName().equals(PROPERTYNAME_TREE_LIST)) {
                updateSelection(evt.getOldValue(), evt.getNewValue());
            } else if (evt.getPropertyName().equals(PROPERTYNAME_SELECTION)
                        || evt.getPropertyName().equals(PROPERTYNAME_SELECTION_PATH)
                        || evt.getPropertyName().equals(PROPERTYNAME_SELECTION_EMPTY)) {
            }
        }
    }

    /**
     * Listens to changes in the selections list model and fires selection
     * changes, if necessary.
     */
    private class SelectionsListModelChangeHandler
            implements PropertyChangeListener, ListDataListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The whole selections list model was swapped. The paths are rebuilt from its
            // elements, and elements with no path in the current tree are dropped.
            ListModel newSelectionsList = (ListModel) evt.getNewValue();
            ArrayList<TreePath> newSelectionPaths = new ArrayList<TreePath>();
            // collect the paths of the new selections that exist in the tree
            TreeListModel tree = getTreeListModel();
            for (int i = 0; i < newSelectionsList.getSize(); i++) {
                Object[] path = tree.getPathToRoot(newSelectionsList.getElementAt(i));
                if (path.length > 0) {
                    newSelectionPaths.add(new TreePath(path));
                }
            }
            HashSet<TreePath> newPathSet = new HashSet<TreePath>(newSelectionPaths);
            // The comparison ignores order and duplicates. For example, new paths [p2, p1] against
            // old [p1, p2] leave the paths list untouched, but the events below still fire.
            HashSet<TreePath> oldPathSet = new HashSet<TreePath>(Arrays.asList(oldSelectionPaths));
            if (!newPathSet.equals(oldPathSet)) {
                // Detach the paths handler while rewriting the paths list. Otherwise clear and
                // addAll would call back into the paths handler, which rewrites the selections
                // list this handler is reacting to.
                selectionPathsHolder.removePropertyChangeListener(
                        ListModelHolder.PROPERTYNAME_LIST_MODEL,
                        selectionPathsListModelChangeHandler);
                selectionPathsHolder.removeListDataListener(selectionPathsListModelChangeHandler);
                // replace the selection paths
                @SuppressWarnings("unchecked")
                ObservableList selectionPathsList = (ObservableList) selectionPathsHolder
                        .getListModel();
                selectionPathsList.clear();
                selectionPathsList.addAll(newSelectionPaths);
                selectionPathsHolder.addPropertyChangeListener(
                        ListModelHolder.PROPERTYNAME_LIST_MODEL,
                        selectionPathsListModelChangeHandler);
                selectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
            }
            // fire state
            TreePath[] theOldSelectionPaths = oldSelectionPaths;
            Object[] theOldSelections = getLastPathComponents(oldSelectionPaths);
            oldSelectionPaths = newSelectionPaths.toArray(new TreePath[newSelectionPaths.size()]);
            oldSelections = getLastPathComponents(oldSelectionPaths);
            firePropertyChange(PROPERTYNAME_SELECTION_PATHS, theOldSelectionPaths,
                    newSelectionPaths);
            // Boolean values, so this fires only when emptiness actually flips.
            firePropertyChange(PROPERTYNAME_SELECTION_EMPTY, theOldSelectionPaths.length == 0,
                    newSelectionPaths.size() == 0);
            firePropertyChange(PROPERTYNAME_SELECTIONS, theOldSelections, oldSelections);
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            // find the new selections value.
            @SuppressWarnings("unchecked")
            ObservableList selectionsList = (ObservableList) selectionsHolder.getListModel();
            // update selection paths
            selectionPathsHolder.removePropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.removeListDataListener(selectionPathsListModelChangeHandler);
            @SuppressWarnings("unchecked")
            ObservableList pathsList = (ObservableList) selectionPathsHolder.getListModel();
            for (int i = 0; i < pathsList.getSize(); i++) {
                TreePath path = (TreePath) pathsList.getElementAt(i);
                // check if the element is still selected
                Object element = path.getLastPathComponent();
                // A selected object that left the selections list is replaced by the path of the
                // element at index0. For example, with selections [a, b], setting index 1 to c
                // turns the path ending at b into the path to c.
                if (!selectionsList.contains(element)) {
                    // replace it with the path of the first changed element
                    element = selectionsList.getElementAt(e.getIndex0());
                    pathsList.set(i, getPathToRoot(element));
                }
            }
            // remove duplicates
            killDuplicates(e.getIndex0(), e.getIndex1());
            selectionPathsHolder.addPropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
            // Listeners are reattached before the events fire, so listeners that react to them and
            // edit the paths are seen again.
            updateSelectionPaths(selectionsList);
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            // find the new selections value.
            @SuppressWarnings("unchecked")
            ObservableList selectionsList = (ObservableList) selectionsHolder.getListModel();
            // update selection paths
            selectionPathsHolder.removePropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.removeListDataListener(selectionPathsListModelChangeHandler);
            // add paths
            @SuppressWarnings("unchecked")
            ObservableList pathsList = (ObservableList) selectionPathsHolder.getListModel();
            // Every added object gets its path, even one already selected, since killDuplicates
            // drops one path with each duplicate object it removes.
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                Object element = selectionsList.getElementAt(i);
                pathsList.add(getPathToRoot(element));
            }
            // remove duplicates
            killDuplicates(e.getIndex0(), e.getIndex1());
            selectionPathsHolder.addPropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
            updateSelectionPaths(selectionsList);
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // find the new selections value.
            @SuppressWarnings("unchecked")
            ObservableList selectionsList = (ObservableList) selectionsHolder.getListModel();
            // update selection paths
            selectionPathsHolder.removePropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.removeListDataListener(selectionPathsListModelChangeHandler);
            // remove paths
            @SuppressWarnings("unchecked")
            ObservableList pathsList = (ObservableList) selectionPathsHolder.getListModel();
            // Iterate over a copy because pathsList shrinks inside the loop.
            TreePath[] paths = (TreePath[]) pathsList.toArray(new TreePath[pathsList.size()]);
            for (int i = 0; i < paths.length; i++) {
                TreePath path = paths[i];
                Object element = path.getLastPathComponent();
                if (!selectionsList.contains(element)) {
                    pathsList.remove(path);
                }
            }
            selectionPathsHolder.addPropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
            updateSelectionPaths(selectionsList);
        }

        /**
         * For each element in the changed range, this keeps its first occurrence and removes every
         * later one, with one matching path per removal. For example, [a, b, a] with range 2..2
         * becomes [a, b]. The elements are copied first because removals shift the indices.
         */
        private void killDuplicates(int fromIndex, int toIndex) {
            // The selections handler is detached because the removals below would otherwise
            // re-enter it.
            selectionsHolder.removePropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionsListModelChangeHandler);
            selectionsHolder.removeListDataListener(selectionsListModelChangeHandler);
            // find changed elements
            Object[] elements = new Object[toIndex - fromIndex + 1];
            @SuppressWarnings("unchecked")
            ObservableList selectionsList = (ObservableList) selectionsHolder.getListModel();
            @SuppressWarnings("unchecked")
            ObservableList pathsList = (ObservableList) selectionPathsHolder.getListModel();
            for (int i = fromIndex; i <= toIndex; i++) {
                elements[i - fromIndex] = selectionsList.getElementAt(i);
            }
            // remove duplicates
            for (int i = 0; i < elements.length; i++) {
                Object element = elements[i];
                int firstIndex = selectionsList.indexOf(element);
                int lastIndex = selectionsList.lastIndexOf(element);
                while (firstIndex != lastIndex) {
                    TreePath path = getPathToRoot(element);
                    selectionsList.remove(lastIndex);
                    pathsList.remove(path);
                    // find new indexes
                    firstIndex = selectionsList.indexOf(element);
                    lastIndex = selectionsList.lastIndexOf(element);
                }
            }
            selectionsHolder.addPropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionsListModelChangeHandler);
            selectionsHolder.addListDataListener(selectionsListModelChangeHandler);
        }

        /**
         * Rebuilds the snapshot from the selections list, one path per element, and fires the
         * three selection events with the previous snapshot as old values.
         */
        private void updateSelectionPaths(ListModel selectionsList) {
            // save old selection and selection paths
            TreePath[] theOldSelectionPaths = oldSelectionPaths;
            Object[] theOldSelections = getLastPathComponents(theOldSelectionPaths);
            // create new selection paths
            TreePath[] newSelectionPaths = new TreePath[selectionsList.getSize()];
            for (int i = 0; i < newSelectionPaths.length; i++) {
                newSelectionPaths[i] = getPathToRoot(selectionsList.getElementAt(i));
            }
            Object[] newSelections = getLastPathComponents(newSelectionPaths);
            // update old selection and selection paths
            oldSelectionPaths = newSelectionPaths;
            oldSelections = newSelections;
            // fire property changes
            firePropertyChange(PROPERTYNAME_SELECTION_PATHS, theOldSelectionPaths,
                    newSelectionPaths);
            firePropertyChange(PROPERTYNAME_SELECTION_EMPTY,
                    theOldSelectionPaths.length == 0,
                    newSelectionPaths.length == 0);
            firePropertyChange(PROPERTYNAME_SELECTIONS, theOldSelections, newSelections);
        }
    }

    /**
     * Listens to changes in the selectionPaths list model and fires selection
     * changes, if necessary.
     */
    private class SelectionPathsListModelChangeHandler
            implements PropertyChangeListener, ListDataListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The paths list model was swapped. The selections list is rebuilt only when the set
            // of selected objects differs.
            TreePath[] newSelectionPaths = getSelectionPaths();
            Object[] theOldSelections = oldSelections;
            Object[] newSelections = getSelections();
            HashSet oldSelectionSet = new HashSet(Arrays.asList(oldSelections));
            HashSet newSelectionSet = new HashSet(Arrays.asList(newSelections));
            if (!oldSelectionSet.equals(newSelectionSet)) {
                selectionsHolder.removePropertyChangeListener(
                        ListModelHolder.PROPERTYNAME_LIST_MODEL,
                        selectionsListModelChangeHandler);
                selectionsHolder.removeListDataListener(selectionsListModelChangeHandler);
                // replace the selections
                @SuppressWarnings("unchecked")
                ObservableList selectionsList = (ObservableList) selectionsHolder.getListModel();
                selectionsList.clear();
                // Filled from a HashSet, so the selections lose the order of the paths and equal
                // objects collapse into one.
                selectionsList.addAll(newSelectionSet);
                selectionsHolder.addPropertyChangeListener(
                        ListModelHolder.PROPERTYNAME_LIST_MODEL,
                        selectionsListModelChangeHandler);
                selectionsHolder.addListDataListener(selectionsListModelChangeHandler);
            }
            // Read before overwriting so the events below carry the previous paths.
            TreePath[] theOldSelectionPaths = oldSelectionPaths;
            oldSelectionPaths = newSelectionPaths;
            oldSelections = newSelections;
            // fire state
            firePropertyChange(PROPERTYNAME_SELECTION_PATHS, theOldSelectionPaths,
                    newSelectionPaths);
            firePropertyChange(PROPERTYNAME_SELECTION_EMPTY,
                    theOldSelectionPaths.length == 0,
                    newSelectionPaths.length == 0);
            firePropertyChange(PROPERTYNAME_SELECTIONS, theOldSelections, newSelections);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void contentsChanged(ListDataEvent e) {
            selectionPathsListChanged(e);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void intervalAdded(ListDataEvent e) {
            selectionPathsListChanged(e);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void intervalRemoved(ListDataEvent e) {
            selectionPathsListChanged(e);
        }

        /**
         * Selections are derived again from the whole paths list, not just the changed range. Its
         * handler stays detached while the selections list is refilled.
         */
        @SuppressWarnings("unchecked")
        private void selectionPathsListChanged(ListDataEvent e) {
            ObservableList pathsList = (ObservableList) selectionPathsHolder.getListModel();
            selectionsHolder.removePropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionsListModelChangeHandler);
            selectionsHolder.removeListDataListener(selectionsListModelChangeHandler);
            // remove duplicates
            if (e.getType() != ListDataEvent.INTERVAL_REMOVED) {
                killDuplicates(e.getIndex0(), e.getIndex1());
            }
            // update selections list
            updateSelectionsList(pathsList);
            selectionsHolder.addPropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionsListModelChangeHandler);
            selectionsHolder.addListDataListener(selectionsListModelChangeHandler);
            updateSelections(pathsList);
        }

        /**
         * Clears and refills, keeping the paths' order with one object per path.
         */
        private void updateSelectionsList(ListModel pathsList) {
            @SuppressWarnings("unchecked")
            ObservableList selectionsList = (ObservableList) selectionsHolder.getListModel();
            selectionsList.clear();
            for (int i = 0; i < pathsList.getSize(); i++) {
                TreePath path = (TreePath) pathsList.getElementAt(i);
                selectionsList.add(path.getLastPathComponent());
            }
        }

        /**
         * Takes the snapshot from the paths list itself rather than from the selections, so both
         * arrays follow the paths' order.
         */
        private void updateSelections(ObservableList<TreePath> pathsList) {
            // save old selection and selection paths
            TreePath[] theOldSelectionPaths = oldSelectionPaths;
            Object[] theOldSelections = getLastPathComponents(theOldSelectionPaths);
            // create new selection paths
            TreePath[] newSelectionPaths = pathsList.toArray(new TreePath[pathsList.size()]);
            Object[] newSelections = getLastPathComponents(newSelectionPaths);
            // update old selection and selection paths
            oldSelectionPaths = newSelectionPaths;
            oldSelections = newSelections;
            // fire property changes
            firePropertyChange(PROPERTYNAME_SELECTION_PATHS, theOldSelectionPaths,
                    newSelectionPaths);
            firePropertyChange(PROPERTYNAME_SELECTION_EMPTY,
                    theOldSelectionPaths.length == 0,
                    newSelectionPaths.length == 0);
            firePropertyChange(PROPERTYNAME_SELECTIONS, theOldSelections, newSelections);
        }

        @SuppressWarnings("unchecked")
        private void killDuplicates(int fromIndex, int toIndex) {
            selectionPathsHolder.removePropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.removeListDataListener(selectionPathsListModelChangeHandler);
            // find changed elements
            Object[] elements = new Object[toIndex - fromIndex + 1];
            ObservableList pathsList = (ObservableList) selectionPathsHolder.getListModel();
            for (int i = fromIndex; i <= toIndex; i++) {
                elements[i - fromIndex] = pathsList.getElementAt(i);
            }
            killDuplicatesFromList(pathsList, elements);
            selectionPathsHolder.addPropertyChangeListener(
                    ListModelHolder.PROPERTYNAME_LIST_MODEL,
                    selectionPathsListModelChangeHandler);
            selectionPathsHolder.addListDataListener(selectionPathsListModelChangeHandler);
        }

        /**
         * Keeps the first occurrence of each item and removes the later ones by equality. For
         * example, [p, q, p, p] becomes [p, q].
         */
        @SuppressWarnings("unchecked")
        private void killDuplicatesFromList(ObservableList list, Object[] items) {
            // remove duplicates
            for (int i = 0; i < items.length; i++) {
                Object item = items[i];
                int firstIndex = list.indexOf(item);
                int lastIndex = list.lastIndexOf(item);
                while (firstIndex != lastIndex) {
                    list.remove(lastIndex);
                    // find new indexes
                    firstIndex = list.indexOf(item);
                    lastIndex = list.lastIndexOf(item);
                }
            }
        }
    }
}
