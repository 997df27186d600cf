/*
 * Swing header UI delegate that paints group cells stacked above the ordinary column header cells
 * and sizes the header to fit them. paint walks the columns left to right. For each column it
 * first draws every group that column belongs to, from the top down. It then draws the column's
 * own cell in the height left below. The preferred height is the tallest column's renderer height
 * plus its groups' heights. The preferred width is the summed preferred column widths plus one
 * margin per column.
 */
package de.alvivik.tools.groupableHeaderTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupableTableHeaderUI extends BasicTableHeaderUI {

	public void paint(Graphics g, JComponent c) {

		Rectangle clipRect = g.getClipBounds();

		// Without a column model there is nothing to lay out, so painting stops before the header
		// cast and margin setup.
		if (header.getColumnModel() == null)
			return;
		((GroupableTableHeader) header).setColumnMargin();

		int column = 0;
		Dimension size = header.getSize();
		// offRect acts as a cursor: x advances by each column width, while y and height shrink as
		// groups are drawn above the column.
		Rectangle offRect = new Rectangle(0, 0, size.width, size.height);

		// Built fresh on every paint; a group already stored is redrawn at its stored rectangle
		// once per member column.
		Hashtable<ColumnGroup, Rectangle> h = new Hashtable<ColumnGroup, Rectangle>();
		int columnMargin = header.getColumnModel().getColumnMargin();

		Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			// Reset per column, because drawing the previous column's groups left y and height
			// reduced.
			offRect.height = size.height;
			offRect.y = 0;

			TableColumn aColumn = enumeration.nextElement();
			Enumeration<?> cGroups = ((GroupableTableHeader) header)
					.getColumnGroups(aColumn);
			if (cGroups != null) {
				int groupHeight = 0;
				while (cGroups.hasMoreElements()) {
					ColumnGroup cGroup = (ColumnGroup) cGroups.nextElement();
					Rectangle groupRect = (Rectangle) h.get(cGroup);
					if (groupRect == null) {
						// Copying offRect fixes the group's x and y at the first column that
						// reaches it; e.g. first seen at x=75 with size 150x20, it spans x 75 to
						// 225 for later columns too.
						groupRect = new Rectangle(offRect);
						Dimension d = cGroup.getSize(header.getTable());
						groupRect.width = d.width;
						groupRect.height = d.height;
						h.put(cGroup, groupRect);
					}
					paintCell(g, groupRect, cGroup, columnMargin);
					groupHeight += groupRect.height;
					// Each group pushes the column cell down: with header height 60 and two groups
					// of 20, the column cell starts at y=40 with height 20.
					offRect.height = size.height - groupHeight;
					offRect.y = groupHeight;
				}
			}

			offRect.width = aColumn.getWidth();
			// Only column cells are clip-tested; group cells are painted regardless of the clip.
			if (offRect.intersects(clipRect))
				paintCell(g, offRect, column, columnMargin);
			offRect.x += offRect.width;
			column++;
		}
	}

	/**
	 * Draws a column's own cell with the header's default renderer, inset by the margin, half on
	 * each side.
	 */
	private void paintCell(Graphics g, Rectangle cellRect, int columnIndex,
			int columnMargin) {
		TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
		TableCellRenderer renderer = header.getDefaultRenderer();
		Component component = renderer.getTableCellRendererComponent(header
				.getTable(), aColumn.getHeaderValue(), false, false, -1,
				columnIndex);
		rendererPane.add(component);
		rendererPane.paintComponent(g, component, header, cellRect.x
				+ columnMargin / 2, cellRect.y, cellRect.width - columnMargin,
				cellRect.height, true);
	}

	/**
	 * Draws a group cell with the group's own renderer, passing -1 as column index.
	 */
	private void paintCell(Graphics g, Rectangle cellRect, ColumnGroup cGroup,
			int columnMargin) {
		TableCellRenderer renderer = cGroup.getHeaderRenderer();
		Component component = renderer.getTableCellRendererComponent(header
				.getTable(), cGroup.getHeaderValue(), false, false, -1, -1);
		rendererPane.add(component);
		rendererPane.paintComponent(g, component, header, cellRect.x
				+ columnMargin / 2, cellRect.y, cellRect.width - columnMargin,
				cellRect.height, true);
	}

	/**
	 * Takes the largest per-column sum of renderer preferred height plus all its groups' heights;
	 * e.g. a 20-pixel cell under groups of 18 and 18 gives 56.
	 */
	private int getHeaderHeight() {
		int height = 0;
		TableColumnModel columnModel = header.getColumnModel();
		for (int column = 0; column < columnModel.getColumnCount(); column++) {
			TableColumn aColumn = columnModel.getColumn(column);
			TableCellRenderer renderer = header.getDefaultRenderer();
			Component comp = renderer.getTableCellRendererComponent(header
					.getTable(), aColumn.getHeaderValue(), false, false, -1,
					column);
			int cHeight = comp.getPreferredSize().height;
			Enumeration<?> cGroups = ((GroupableTableHeader) header)
					.getColumnGroups(aColumn);
			if (cGroups != null) {
				while (cGroups.hasMoreElements()) {
					ColumnGroup cGroup = (ColumnGroup) cGroups.nextElement();
					cHeight += cGroup.getSize(header.getTable()).height;
				}
			}
			height = Math.max(height, cHeight);
		}
		return height;
	}

	/**
	 * Adds one margin per column, then clamps to Integer.MAX_VALUE; the long parameter lets the
	 * sum exceed int before the clamp.
	 */
	private Dimension createHeaderSize(long width) {
		TableColumnModel columnModel = header.getColumnModel();
		width += columnModel.getColumnMargin() * columnModel.getColumnCount();
		if (width > Integer.MAX_VALUE) {
			width = Integer.MAX_VALUE;
		}
		return new Dimension((int) width, getHeaderHeight());
	}

	public Dimension getPreferredSize(JComponent c) {

		// Summed as long so many wide columns cannot overflow int before createHeaderSize clamps
		// it.
		long width = 0;
		Enumeration<TableColumn> enumeration = header.getColumnModel()
				.getColumns();
		while (enumeration.hasMoreElements()) {
			TableColumn aColumn = enumeration.nextElement();
			width += aColumn.getPreferredWidth();
		}
		return createHeaderSize(width);
	}

	public Dimension getMinimumSize(JComponent c) {

		// Keeps the superclass minimum width but uses the group-aware preferred height, so a
		// minimum size does not cut off group rows.
		Dimension dim = super.getMinimumSize(c);
		dim.setSize(dim.getWidth(), getPreferredSize(c).getHeight());
		return dim;
	}

	public Dimension getMaximumSize(JComponent c) {
		// Likewise keeps the superclass maximum width with the preferred height, fixing header
		// height equal at minimum, preferred and maximum.
		Dimension dim = super.getMaximumSize(c);
		dim.setSize(dim.getWidth(), getPreferredSize(c).getHeight());
		return dim;
	}
}
