package de.alvivik.apollo.rendering.config.partsTable.treeTable;

import de.alvivik.tools.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A table whose column of class {@link TreeTableModel} is drawn by a {@link JTree}; the other
 * columns show the node values of the tree's visible rows. A left click left of a node's label
 * expands or collapses it. Table and tree share one selection.
 */
public class JTreeTable extends JTable {

	private static final long serialVersionUID = 6353386452839474283L;

	/** The tree drawing the tree column. */
	private TreeCellPainter tree;

	/** The selection shared by tree and table. */
	private SharedSelection selection;

	/**
	 * Creates the tree table. Its model is a {@link TreeTableModelAdapter} over treeTableModel.
	 * 
	 * @param treeTableModel
	 *            the tree table model
	 */
	public JTreeTable(final TreeTableModel treeTableModel) {
		super();
		tree = new TreeCellPainter();
		// The adapter registers with treeTableModel before the tree does, so it is told of changes
		// after the tree.
		TreeTableModelAdapter adapter = new TreeTableModelAdapter(treeTableModel, tree);
		tree.setModel(treeTableModel);
		tree.setRowHeight(getRowHeight());
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = -2856431524009779051L;

			/** Draws the node in its row colour, inverted when selected, as the other cells. */
			public Component getTreeCellRendererComponent(JTree aTree, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(aTree, value, selected, expanded, leaf, row, hasFocus);
				Color color = treeTableModel.getForeground(value);
				if (color != null) {
					setForeground(selected ? Util.invert(color) : color);
				}
				return this;
			}
		});

		selection = new SharedSelection();
		tree.setSelectionModel(selection);
		setSelectionModel(selection.getRowSelection());
		setModel(adapter);
		setDefaultRenderer(TreeTableModel.class, tree);
	}

	/**
	 * Returns the tree drawing the tree column.
	 * 
	 * @return the tree
	 */
	public JTree getTree() {
		return tree;
	}

	/**
	 * Keeps the tree rows as high as the table rows.
	 * 
	 * @see javax.swing.JTable#setRowHeight(int)
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null) {
			tree.setRowHeight(rowHeight);
		}
	}

	/**
	 * The tree is no child component, so it gets the new look and feel here.
	 * 
	 * @see javax.swing.JTable#updateUI()
	 */
	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
		}
	}

	/**
	 * JTable clears the row selection on a data change; the tree keeps its selection, which is
	 * copied back to the rows afterwards.
	 * 
	 * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		if (selection == null) {
			super.tableChanged(e);
			return;
		}
		selection.copyingToRows = true;
		try {
			super.tableChanged(e);
		} finally {
			selection.copyingToRows = false;
		}
		selection.resetRowSelection();
	}

	/**
	 * A left press in the tree column left of a node's label (on its handle) expands or collapses
	 * that node and, as in a tree, leaves the selection as it is.
	 * 
	 * @see javax.swing.JComponent#processMouseEvent(java.awt.event.MouseEvent)
	 */
	protected void processMouseEvent(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());
		if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e) && row >= 0
				&& column >= 0 && getColumnClass(column) == TreeTableModel.class) {
			Rectangle label = tree.getRowBounds(row);
			if (label != null && e.getX() - getCellRect(row, column, false).x < label.x) {
				if (tree.isExpanded(row)) {
					tree.collapseRow(row);
				} else {
					tree.expandRow(row);
				}
				e.consume();
			}
		}
		super.processMouseEvent(e);
	}

	/**
	 * The tree as the renderer of the tree column: it is as high as the table and is moved up so
	 * that the rendered row lies in the cell.
	 */
	private class TreeCellPainter extends JTree implements TableCellRenderer {

		private static final long serialVersionUID = -1717377812424811302L;

		/** The row being rendered. */
		private int renderedRow;

		/**
		 * Creates the tree without a model.
		 */
		TreeCellPainter() {
			super((TreeModel) null);
		}

		/**
		 * Keeps the tree at the top of the table and as high as it.
		 * 
		 * @see java.awt.Component#setBounds(int, int, int, int)
		 */
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, 0, width, JTreeTable.this.getHeight());
		}

		/**
		 * Paints the tree moved up to the rendered row.
		 * 
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		public void paint(Graphics g) {
			g.translate(0, -renderedRow * getRowHeight());
			super.paint(g);
		}

		/**
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			renderedRow = row;
			return this;
		}
	}

	/**
	 * The tree's selection model, whose row selection is the table's selection model. Rows chosen
	 * in the table select the tree paths of those rows; a tree selection is copied to the rows.
	 */
	private class SharedSelection extends DefaultTreeSelectionModel implements ListSelectionListener {

		private static final long serialVersionUID = 3931452838815813457L;

		/** True while the rows are being set from the tree, when row changes are not passed on. */
		boolean copyingToRows;

		/**
		 * Creates the selection and listens to its rows.
		 */
		SharedSelection() {
			listSelectionModel.addListSelectionListener(this);
		}

		/**
		 * Returns the row selection.
		 * 
		 * @return the row selection for the table
		 */
		ListSelectionModel getRowSelection() {
			return listSelectionModel;
		}

		/**
		 * @see javax.swing.tree.DefaultTreeSelectionModel#resetRowSelection()
		 */
		public void resetRowSelection() {
			boolean wasCopying = copyingToRows;
			copyingToRows = true;
			try {
				super.resetRowSelection();
			} finally {
				copyingToRows = wasCopying;
			}
		}

		/**
		 * Selects the tree paths of the selected rows.
		 * 
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (copyingToRows) {
				return;
			}
			int count = 0;
			TreePath[] paths = new TreePath[tree.getRowCount()];
			for (int row = 0; row < paths.length; row++) {
				if (listSelectionModel.isSelectedIndex(row)) {
					paths[count++] = tree.getPathForRow(row);
				}
			}
			TreePath[] selected = new TreePath[count];
			System.arraycopy(paths, 0, selected, 0, count);
			setSelectionPaths(selected);
		}
	}
}
