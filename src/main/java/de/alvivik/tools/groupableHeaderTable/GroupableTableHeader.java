package de.alvivik.tools.groupableHeaderTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that draws {@link ColumnGroup}s as header cells above the columns they hold,
 * using the {@link GroupableTableHeaderUI}. Columns cannot be dragged, because a dragged column
 * would leave its group.
 */
public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = -3424374578543217346L;

	/** the outermost groups, in the order they were added */
	private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

	/**
	 * Creates a header for the given columns, without groups.
	 * 
	 * @param model
	 *            the column model of the table
	 */
	public GroupableTableHeader(TableColumnModel model) {
		super(model);
	}

	/**
	 * Installs the {@link GroupableTableHeaderUI} instead of the look and feel's header UI, and
	 * updates the default renderer as {@link JTableHeader#updateUI()} does.
	 * 
	 * @see javax.swing.table.JTableHeader#updateUI()
	 */
	public void updateUI() {
		setUI(new GroupableTableHeaderUI());
		TableCellRenderer renderer = getDefaultRenderer();
		if (renderer instanceof Component) {
			SwingUtilities.updateComponentTreeUI((Component) renderer);
		}
	}

	/**
	 * Adds an outermost group. A group added before is not added again.
	 * 
	 * @param group
	 *            the group to add
	 */
	public void addColumnGroup(ColumnGroup group) {
		if (!columnGroups.contains(group)) {
			columnGroups.add(group);
		}
	}

	/**
	 * The groups holding the given column.
	 * 
	 * @param column
	 *            the column
	 * @return the groups holding the column, outermost first, or <code>null</code> if it is in
	 *         no group
	 */
	public Enumeration<ColumnGroup> getColumnGroups(TableColumn column) {
		for (ColumnGroup group : columnGroups) {
			Vector<ColumnGroup> path = group.getColumnGroups(column, new Vector<ColumnGroup>());
			if (path != null) {
				return path.elements();
			}
		}
		return null;
	}

	/**
	 * Called by the UI before painting. Groups take their widths from their columns, whose widths
	 * include the column margin, so there is nothing to pass on to them.
	 */
	public void setColumnMargin() {
	}
}
