package de.alvivik.tools.groupableHeaderTable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A header cell spanning several columns of a {@link GroupableTableHeader}. A group holds
 * columns and further groups, which are drawn below it.
 */
public class ColumnGroup {

	/**
	 * Draws a group cell with the default renderer of the table's header, so groups look like
	 * column headers.
	 */
	private static final TableCellRenderer HEADER_RENDERER = new TableCellRenderer() {

		/** used while the table has no header */
		private final TableCellRenderer fallback = new DefaultTableCellRenderer();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			JTableHeader header = table == null ? null : table.getTableHeader();
			TableCellRenderer renderer = header == null ? fallback : header.getDefaultRenderer();
			return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};

	/** the text shown in the group cell */
	private final String text;

	/** the members, each a {@link TableColumn} or a {@link ColumnGroup}, in order */
	private final List<Object> members = new ArrayList<Object>();

	/**
	 * Creates an empty group.
	 * 
	 * @param text
	 *            the text shown in the group cell
	 */
	public ColumnGroup(String text) {
		this.text = text;
	}

	/**
	 * Adds a group below this one.
	 * 
	 * @param group
	 *            the group to add
	 */
	public void add(ColumnGroup group) {
		members.add(group);
	}

	/**
	 * Adds a column below this group.
	 * 
	 * @param column
	 *            the column to add
	 */
	public void add(TableColumn column) {
		members.add(column);
	}

	/**
	 * Finds the groups from this one down to the one holding the column.
	 * 
	 * @param column
	 *            the column looked for
	 * @param path
	 *            the groups above this one, outermost first; this group and those below are added
	 * @return the path, or <code>null</code> when the column is not in this group
	 */
	Vector<ColumnGroup> getColumnGroups(TableColumn column, Vector<ColumnGroup> path) {
		path.addElement(this);
		if (members.contains(column)) {
			return path;
		}
		for (Object member : members) {
			if (member instanceof ColumnGroup) {
				Vector<ColumnGroup> found = ((ColumnGroup) member).getColumnGroups(column,
						new Vector<ColumnGroup>(path));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the renderer of the group cell, the table header's default renderer
	 */
	public TableCellRenderer getHeaderRenderer() {
		return HEADER_RENDERER;
	}

	/**
	 * @return the text shown in the group cell
	 */
	public Object getHeaderValue() {
		return text;
	}

	/**
	 * The size of the group cell: as wide as all its columns together (column widths include the
	 * column margin), as high as its renderer wants.
	 * 
	 * @param table
	 *            the table whose header shows the group
	 * @return the size of the group cell
	 */
	public Dimension getSize(JTable table) {
		Component component = getHeaderRenderer().getTableCellRendererComponent(table, getHeaderValue(), false,
				false, -1, -1);
		int width = 0;
		for (Object member : members) {
			if (member instanceof TableColumn) {
				width += ((TableColumn) member).getWidth();
			} else {
				width += ((ColumnGroup) member).getSize(table).width;
			}
		}
		return new Dimension(width, component.getPreferredSize().height);
	}
}
