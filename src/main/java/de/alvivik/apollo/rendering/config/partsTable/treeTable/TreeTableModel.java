package de.alvivik.apollo.rendering.config.partsTable.treeTable;

import java.awt.Color;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also carry column values, shown by a {@link JTreeTable}. Column 0 is
 * usually the tree itself; its column class is this interface.
 */
public interface TreeTableModel extends TreeModel {

	/**
	 * Returns the number of columns.
	 * 
	 * @return the column count
	 */
	public int getColumnCount();

	/**
	 * Returns the name (or identifier) of a column.
	 * 
	 * @param column
	 *            the model column index
	 * @return the column name
	 */
	public Object getColumnName(int column);

	/**
	 * Returns the class of a column's values; the tree column reports {@link TreeTableModel}.
	 * 
	 * @param column
	 *            the model column index
	 * @return the column class
	 */
	public Class getColumnClass(int column);

	/**
	 * Returns the value of a node in a column.
	 * 
	 * @param node
	 *            the tree node
	 * @param column
	 *            the model column index
	 * @return the cell value
	 */
	public Object getValueAt(Object node, int column);

	/**
	 * Returns the text colour of a node's row.
	 * 
	 * @param node
	 *            the tree node
	 * @return the colour, or <code>null</code> for the default colour
	 */
	public Color getForeground(Object node);
}
