package com.jgoodies.binding.extras.tree;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A value model whose value is the selected tree node. It also acts as a TreeModel by delegating
 * to the held TreeListModel. The selection value holder and the selection path holder are kept in
 * step.
 */
public class SelectionInTree  extends AbstractValueModel implements TreeModel {

	/**
	 * Избранное значение.
	 */
	public static final String PROPERTYNAME_SELECTION = "selection";

	/**
	 * Флаг не заполненности избранного значения.
	 */
	public static final String PROPERTYNAME_SELECTION_EMPTY = "selectionEmpty";

	/**
	 * Путь до избранного узла
	 */
	public static final String PROPERTYNAME_SELECTION_PATH = "selectionPath";

	/**
	 * Список узлов.
	 */
	public static final String PROPERTYNAME_TREE_LIST = "treeList";

	// Private fields ***********************************************************

	/**
	 * Иссходный список узлов, хранящий в себе данные для вывода
	 * в дерево.
	 */
	private TreeListModel treeList;

	/**
	 * Иссходный список узлов, хранящий в себе данные для вывода
	 * в дерево. Имеет сеттер.
	 */
	private ValueModel treeHolder;

	/**
	 * Returned by getTreeListModel when the tree holder holds null.
	 */
	private static final TreeListModel EMPTY_TREE_LIST_MODEL = new EmptyTreeListModel();

	// Private non-final field **************************************************

	/**
	 * Связанное со значением список слушателей.
	 */
	private EventListenerList listenerList;

	/**
	 * Вспомогательная переменная (хранит в себе предыдущее выбранное значение)
	 */
	private Object oldSelection;

	private ValueModel selectionHolder;

	private ValueModel selectionPathHolder;

	/**
	 * Вспомогательная переменная(хранит предыдущий путь до текущего значения)
	 */
	private TreePath oldSelectionPath;

	// Handler fields ***********************************************************

	/**
	 * Слушатель вывода по дереву.
	 */
	private TreeModelListener treeModelHandler;

	/**
	 * Слушатель по изменению списка узлов.
	 */
	private PropertyChangeListener treeListChangeHandler;

	/**
	 * Слушатель по изменению выбранного значения.
	 */
	private PropertyChangeListener selectionChangeHandler;

	/**
	 * Слушатель по изменению пути до текущего значения.
	 */
	private PropertyChangeListener selectionPathChangeHandler;


	/**
	 * Инициализация класса с новым пустым TreeListModel.
	 */
	public SelectionInTree() {
		this(new TreeListModel());
	}

	/**
	 * Инициализация класса при помощи TreeListModel.
	 *
	 * @param treeList список узов древовидной структуры
	 */
	public SelectionInTree(TreeListModel treeList) {
		// Both the tree holder and the selection holder are created with the identity check on.
		// The path holder is not.
		this(new ValueHolder(treeList, true), new ValueHolder(null, true),new ValueHolder());
	}

	public SelectionInTree(TreeListModel treeList, ValueModel selectionHolder) {
		this(new ValueHolder(treeList, true), selectionHolder);
	}

	/**
	 * Инициализация класса при помощи ValueHolder.
	 *
	 * @param treeHolder список узов древовидной структуры
	 */
	public SelectionInTree(ValueModel treeHolder, ValueModel selectionHolder) {
		this(treeHolder, selectionHolder, new ValueHolder(null));
	}

	/**
	 * Инициализация класса при помощи ValueHolder, который предоставляет
	 * массив в виде дерева, ValueHolder, который хранит в себе значение, по
	 * которому нужно выделить строку и ValueHolder, который хранит значение
	 * из предыдущей строки TreeList
	 *
	 * @param treeHolder хранитель списка узлов
	 * @param selectionHolder хранитель выбранного значения
	 * @param selectionPathHolder хранитель пути до выбранного значения
	 * @throws NullPointerException если какой-либо из параметров равен null
	 */
	public SelectionInTree(
			ValueModel treeHolder,
			ValueModel selectionHolder,
			ValueModel selectionPathHolder) {
		if (treeHolder == null) {
			throw new NullPointerException("The list holder must not be null.");
		}
		if (selectionHolder == null) {
			throw new NullPointerException("The selection holder must not be null.");
		}
		if (selectionPathHolder == null) {
			throw new NullPointerException("The selection index holder must not be null.");
		}
		// Only a ValueHolder is checked. Other ValueModel types pass through without this check.
		checkListHolderIdentityCheck(treeHolder);
		listenerList = new EventListenerList();
		treeListChangeHandler = new TreeListChangeHandler();
		treeModelHandler = new TreeModelHandler();
		selectionChangeHandler = new SelectionChangeHandler();
		selectionPathChangeHandler = new SelectionPathChangeHandler();

		this.treeHolder = treeHolder;
		this.selectionHolder = selectionHolder;
		this.selectionPathHolder = selectionPathHolder;
		// A null tree value is allowed and leaves treeList unset. Any other value must be a
		// TreeListModel. It is set before the selection path, which is looked up in it.
		if(treeHolder.getValue() != null) {
			if (!(treeHolder.getValue() instanceof TreeListModel))
				throw new ClassCastException("The treeHolder's value must be " + "a TreeList.");
			this.treeList = (TreeListModel)treeHolder.getValue();
			treeList.addTreeModelListener(treeModelHandler);
		}
		// This runs before the listeners are attached, so the first path write does not reach the
		// change handlers.
		initializeSelectionPath();

		this.treeHolder.addValueChangeListener(treeListChangeHandler);
		this.selectionHolder.addValueChangeListener(selectionChangeHandler);
		this.selectionPathHolder.addValueChangeListener(selectionPathChangeHandler);
	}

	private void initializeSelectionPath() {
		Object selectionValue = selectionHolder.getValue();
		if (selectionValue != null) {
			setSelectionPath(getPathToRoot(selectionValue));
		}
		// These baselines are the old values the change handlers compare against and report.
		oldSelection = selectionValue;
		oldSelectionPath = getSelectionPath();
	}

	@Override
	public Object getRoot() {
		return getTreeListModel().getRoot();
	}

	@Override
	public Object getChild(Object parent, int index) {
		return getTreeListModel().getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent) {
		return getTreeListModel().getChildCount(parent);
	}

	@Override
	public boolean isLeaf(Object node) {
		return getTreeListModel().isLeaf(node);
	}

	// Изменение значения по пути не поддерживается
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {

	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return getTreeListModel().getIndexOfChild(parent,child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		listenerList.add(TreeModelListener.class, listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	/**
	 * Returns null for a null node or when no tree list is set.
	 */
	public TreePath getPathToRoot(Object leaf) {
		if (leaf == null) {
			return null;
		}
		if (treeList == null) {
			return null;
		}
		return new TreePath(treeList.getPathToRoot(leaf));
	}
	// Interface implementation : ValueModel ********************************************

	public boolean hasSelection() {
		// Whether there is a selection depends only on the path holder, not on the selection
		// holder.
		return getSelectionPath() != null;
	}

	/**
	 * Проверка на пустость.
	 *
	 * @return значение флага на пустость
	 */
	public boolean isSelectionEmpty() {
		return !hasSelection();
	}

	/**
	 * Метод, сбрасывающий выбранное значение.
	 */
	public void clearSelection() {
		setSelectionPath(null);
	}

	public Object getValue() {
		return getSelection();
	}

	/**
	 * Метод, состоящий из двух частей:
	 * 1. Проверка наличия выбора
	 * 2. Возврат значения, хранящегося в переменной.
	 *
	 * @return хранящееся значение
	 */
	public Object getSelection() {
		if (hasSelection()) {
			return getSelectionPath().getLastPathComponent();
		} else
			return null;
	}

	/**
	 * Метод, возвращающий путь к строке из результата вызова
	 * {@link #getSelectionPathHolder()}, исходя из предположения,
	 * что результат его работы не null.
	 *
	 * @return путь до строки
	 */
	public TreePath getSelectionPath() {
		// The path holder must hold a TreePath or null, otherwise this cast throws
		// ClassCastException.
		return (TreePath)getSelectionPathHolder().getValue();
	}

	/**
	 * Метод, позволяющий задавать значение.
	 *
	 * @param newValue новое значение
	 */
	public void setValue(Object newValue) {
		setSelection(newValue);
	}

	/**
	 * Сеттер значения. При переданном, отличном от null значении вызывает
	 * {@link #setSelectionPath(javax.swing.tree.TreePath)}, иначе путь до
	 * строки, вместе с самой строкой обнуляется.
	 *
	 * @param newValue новое значение
	 */
	public void setSelection(Object newValue) {
		if (newValue != null) {
			setSelectionPath(getPathToRoot(newValue));
		} else {
			setSelectionPath(null);
		}
	}


	/**
	 * Метод изменения значения.
	 *
	 * @param newSelectionPath новое значение
	 */
	public void setSelectionPath(TreePath newSelectionPath) {
		// Writing to the path holder triggers SelectionPathChangeHandler, which updates the
		// selection holder and fires the events. An equal path causes no write and no events.
		oldSelectionPath = getSelectionPath();
		if(equals(oldSelectionPath, newSelectionPath)) {
			return;
		}
		getSelectionPathHolder().setValue(newSelectionPath);
	}

	// Accessors for property treeList ******************************************

	/**
	 * Метод возврата значения из переменной.
	 *
	 * @return значение, взятое из переменной.
	 */
	public ValueModel getTreeHolder() {
		return treeHolder;
	}

	public void setTreeListModel(TreeListModel treeListModel) {
		getTreeHolder().setValue(treeListModel);
	}

	public TreeListModel getTreeListModel() {
		Object aList = getTreeHolder().getValue();
		if (aList == null) {
			return EMPTY_TREE_LIST_MODEL;
		} else if (aList instanceof TreeListModel) {
			return (TreeListModel)aList;
		} else {
			throw new IllegalArgumentException("Неизвестна структура данных для дерева");
		}
	}

	/**
	 * Метод возврата значения из переменной.
	 *
	 * @return хранящееся значение
	 */
	public ValueModel getSelectionHolder() {
		return selectionHolder;
	}

	/**
	 * Метод возврата пути до строки.
	 *
	 * @return путь до строки, выбранной пользователем
	 */
	public ValueModel getSelectionPathHolder() {
		return selectionPathHolder;
	}

	// Event firing *************************************************************

	protected void fireTreeNodesChanged(TreeModelEvent theTreeModelEvent) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class/listener pairs, so the loop steps by 2 and notifies the
		// most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeNodesChanged(
						theTreeModelEvent);
			}
		}
	}

	protected void fireTreeNodesInserted(TreeModelEvent theTreeModelEvent) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeNodesInserted(
						theTreeModelEvent);
			}
		}
	}

	/**
	 * Фаерит событие на вывод дерева.
	 *
	 * @param theTreeModelEvent событие
	 */
	public void fireTreeStructureChanged(TreeModelEvent theTreeModelEvent) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(
						theTreeModelEvent);
			}
		}
	}

	protected void fireTreeNodesLoaded(TreeModelEvent theTreeModelEvent) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Only listeners that also implement TreeListModelListener receive the loaded
			// notification. Plain TreeModelListeners are skipped.
			if ((listeners[i] == TreeModelListener.class)
					&& (listeners[i + 1] instanceof TreeListModelListener)) {
				((TreeListModelListener) listeners[i + 1]).treeNodesLoaded(
						theTreeModelEvent);
			}
		}
	}

	protected void fireTreeNodesRemoved(TreeModelEvent theTreeModelEvent) {
		// For a removal, a TreeModelEvent's path is the parent of the removed nodes. The selection
		// moves to that parent before any listener is notified.
		TreePath theTreePath = theTreeModelEvent.getTreePath(); // путь удаляемого объекта

		// Если последний элемент пути - корень дерева, то выбранное
		// значение сбрасывается, иначе выбирается путь события
		if ((treeList.getRoot()).equals(theTreePath.getLastPathComponent())) {
			setSelectionPath(null);
		} else setSelectionPath(theTreeModelEvent.getTreePath());
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeNodesRemoved(
						theTreeModelEvent);
			}
		}
	}

	// Private Code *************************************************************

	private void checkListHolderIdentityCheck(ValueModel aTreeHolder) throws IllegalArgumentException {
		// Identity check on means a new list fires a change whenever it is a different instance,
		// even one equal to the old list. That change is needed to re-attach the tree listener.
		if (!(aTreeHolder instanceof ValueHolder)) {
			return;
		}
		ValueHolder valueHolder = (ValueHolder) aTreeHolder;
		if (!valueHolder.isIdentityCheckEnabled()) {
			throw new IllegalArgumentException("The list holder must have the identity check enabled.");
		}
	}

	private void updateTreeList(Object oldList, Object newList) {
		// The handler is moved from the old list to the new one, so events from the old list stop
		// arriving.
		if (oldList != null && oldList instanceof TreeListModel) {
			((TreeListModel)oldList).removeTreeModelListener(treeModelHandler);
		}
		if (newList != null && newList instanceof TreeListModel) {
			((TreeListModel)newList).addTreeModelListener(treeModelHandler);
		}
		// A value that is neither null nor a TreeListModel throws ClassCastException here.
		treeList = (TreeListModel)newList;
		firePropertyChange(PROPERTYNAME_TREE_LIST, oldList, newList);
		// The structure-change event is rooted at the new root, so views reload the whole tree.
		fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{getTreeListModel().getRoot()}));
	}

	// Inner Classes ************************************************************

	private class SelectionChangeHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			Object oldValue = evt.getOldValue();
			Object newSelection = evt.getNewValue();
			TreePath newSelectionPath = getPathToRoot(newSelection);
			if (!SelectionInTree.this.equals(oldSelectionPath, newSelectionPath)) {
				// The path handler is detached while the path is written, so the path write does
				// not echo back into the selection holder.
				selectionPathHolder.removeValueChangeListener(selectionPathChangeHandler);
				selectionPathHolder.setValue(newSelectionPath);
				selectionPathHolder.addValueChangeListener(selectionPathChangeHandler);
			}
			TreePath theOldSelectionPath = oldSelectionPath;
			oldSelectionPath = newSelectionPath;
			oldSelection = newSelection;

			firePropertyChange(PROPERTYNAME_SELECTION_PATH, theOldSelectionPath, newSelectionPath);
			// The empty flag is derived from whether the paths are null.
			firePropertyChange(PROPERTYNAME_SELECTION_EMPTY, theOldSelectionPath == null, newSelectionPath == null);
			// The final true makes the comparison by identity, so an equal but different selection
			// still fires.
			firePropertyChange(PROPERTYNAME_SELECTION, oldValue, newSelection, true);
			fireValueChange(oldValue, newSelection, true);
		}

	};

	private class SelectionPathChangeHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			TreePath newSelectionPath = getSelectionPath();
			Object theOldSelection = oldSelection;
			// The selection is the last component of the new path, or null when there is no path.
			Object newSelection = getSelection();
			if(!SelectionInTree.this.equals(theOldSelection, newSelection)) {
				// The selection handler is detached during the write for the same reason as in
				// SelectionChangeHandler, in the opposite direction.
				selectionHolder.removeValueChangeListener(selectionChangeHandler);
				selectionHolder.setValue(newSelection);
				selectionHolder.addValueChangeListener(selectionChangeHandler);
			}
			TreePath theOldSelectionPath = oldSelectionPath;
			oldSelectionPath = newSelectionPath;
			oldSelection = newSelection;

			firePropertyChange(PROPERTYNAME_SELECTION_PATH, theOldSelectionPath, newSelectionPath);
			firePropertyChange(PROPERTYNAME_SELECTION_EMPTY, theOldSelectionPath == null, newSelectionPath == null);
			firePropertyChange(PROPERTYNAME_SELECTION, theOldSelection, newSelection, true);
			fireValueChange(theOldSelection, newSelection, true);
		}

	};

	/**
	 * Класс, вызывающий{@link #fireTreeNodesChanged(javax.swing.event.TreeModelEvent)},
	 * {@link #fireTreeNodesInserted(javax.swing.event.TreeModelEvent)},
	 * {@link #fireTreeStructureChanged(javax.swing.event.TreeModelEvent)},
	 * {@link #fireTreeNodesRemoved(javax.swing.event.TreeModelEvent)},
	 * {@link #fireTreeNodesLoaded(javax.swing.event.TreeModelEvent)}.
	 */
	private class TreeModelHandler implements TreeListModelListener {

		public void treeNodesChanged(TreeModelEvent theTreeModelEvent) {
			fireTreeNodesChanged(theTreeModelEvent);
		}

		public void treeNodesInserted(TreeModelEvent theTreeModelEvent) {
			fireTreeNodesInserted(theTreeModelEvent);
		}

		public void treeNodesRemoved(TreeModelEvent theTreeModelEvent) {
			fireTreeNodesRemoved(theTreeModelEvent);
		}

		public void treeStructureChanged(TreeModelEvent theTreeModelEvent) {
			fireTreeStructureChanged(theTreeModelEvent);
		}

		public void treeNodesLoaded(TreeModelEvent theTreeModelEvent) {
			fireTreeNodesLoaded(theTreeModelEvent);
		}

	}

	private final class TreeListChangeHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent theEvent) {
			// The old list is taken from the field, not from the event, so the handler is removed
			// from the list it was actually added to.
			Object oldList = treeList;
			Object newList = theEvent.getNewValue();
			updateTreeList(oldList, newList);
		}

	}

	private static final class EmptyTreeListModel extends TreeListModel{

		@Override
		public void addTreeModelListener(TreeModelListener l) {}

		@Override
		public Object getChild(Object parent, int index) {
			return null;
		}

		@Override
		public int getChildCount(Object parent) {
			return 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return 0;
		}

		@Override
		public boolean isLeaf(Object node) {
			return true;
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {}
	}

}
