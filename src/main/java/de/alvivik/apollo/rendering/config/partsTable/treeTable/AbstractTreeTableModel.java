package de.alvivik.apollo.rendering.config.partsTable.treeTable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a {@link TreeTableModel}: keeps the root and the tree model listeners and answers the
 * tree model questions that follow from getChildCount and getChild.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

	/** The root node. */
	private Object root;

	/** The registered tree model listeners. */
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Creates the model over the given root node.
	 * 
	 * @param root
	 *            the root node
	 */
	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	/**
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	public Object getRoot() {
		return root;
	}

	/**
	 * A node without children is a leaf.
	 * 
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	/**
	 * Searches the children of parent by identity; -1 if child is not one of them.
	 * 
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	public int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i) == child) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The nodes are not editable, so nothing changes.
	 * 
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/**
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void addTreeModelListener(TreeModelListener listener) {
		listenerList.add(TreeModelListener.class, listener);
	}

	/**
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	/**
	 * Tells every listener that the structure below the given path changed. Listeners are told
	 * last-added first, so a listener added before a tree is built on this model runs after the
	 * tree has updated itself.
	 * 
	 * @param source
	 *            the event source, not <code>null</code>
	 * @param path
	 *            the path from the root to the changed node
	 * @param childIndices
	 *            the indices of the changed children, may be <code>null</code>
	 * @param children
	 *            the changed children, may be <code>null</code>
	 */
	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (event == null) {
					event = new TreeModelEvent(source, path, childIndices, children);
				}
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(event);
			}
		}
	}
}
