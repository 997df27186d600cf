/*
 * Builds a JTable with a GroupableTableHeader and nests a Weight group, spanning columns 1 and 2,
 * inside a Logistics group. It then checks the group lookup per column, the group width, the
 * header value, the UI delegate and the header height. The same outer group is added twice, and
 * the groups returned for a column must still list it only once.
 */
package de.alvivik.tools.groupableHeaderTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

/**
 * Nested column groups of the {@link GroupableTableHeader}.
 */
public class GroupableTableHeaderTest {

	@Test
	public void nestedGroupsSpanTheirColumnsAboveTheColumnHeaders() {
		// The anonymous subclass installs the groupable header through createDefaultTableHeader,
		// which JTable calls while it is being constructed.
		JTable table = new JTable(new DefaultTableModel(1, 3)) {
			protected JTableHeader createDefaultTableHeader() {
				return new GroupableTableHeader(columnModel);
			}
		};
		// The header height of a plain table, used as the unit for one header row.
		int plainHeight = new JTable(new DefaultTableModel(1, 3)).getTableHeader().getPreferredSize().height;
		TableColumnModel columns = table.getColumnModel();
		GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
		ColumnGroup group = new ColumnGroup("Logistics");
		ColumnGroup name = new ColumnGroup("Weight");
		group.add(name);
		name.add(columns.getColumn(1));
		name.add(columns.getColumn(2));
		header.addColumnGroup(group);
		// The second add of the same group must not show up twice in getColumnGroups.
		header.addColumnGroup(group);
		// Widths of 40 and 60 make the outer group 100 wide, the sum of the columns its nested
		// group spans.
		columns.getColumn(1).setWidth(40);
		columns.getColumn(2).setWidth(60);

		assertNull(header.getColumnGroups(columns.getColumn(0)));
		assertEquals(Arrays.asList(group, name), Collections.list(header.getColumnGroups(columns.getColumn(2))));
		assertEquals(100, group.getSize(table).width);
		assertEquals("Logistics", group.getHeaderValue());
		assertTrue(header.getUI() instanceof GroupableTableHeaderUI);
		// two group rows above the column headers
		assertTrue(header.getPreferredSize().height >= 3 * plainHeight - 2);
	}
}
