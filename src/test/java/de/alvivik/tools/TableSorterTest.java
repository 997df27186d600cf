/*
 * Unit tests for TableSorter over plain DefaultTableModels: the order of mixed value types,
 * keeping up with rows and columns added to the wrapped model afterwards, and sorting from header
 * clicks on a table whose columns were moved. The column helper reads values through the sorter,
 * so each list shows the sorted view order.
 */
package de.alvivik.tools;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * Rules of the {@link TableSorter}: mixed values, following the wrapped model, header clicks.
 */
public class TableSorterTest {

	private static List<Object> column(TableSorter sorter, int column) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < sorter.getRowCount(); row++) {
			values.add(sorter.getValueAt(row, column));
		}
		return values;
	}

	@Test
	public void sortsMixedValuesByTextWithNullFirst() {
		// One icon has a description and one does not; the expected order compares text while
		// ignoring case (A, b-icon, C object, d), with null first and the blank icon before A.
		ImageIcon described = new ImageIcon(new byte[0], "b-icon");
		ImageIcon blank = new ImageIcon(new byte[0]);
		Object object = new Object() {
			public String toString() {
				return "C object";
			}
		};
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn("value", new Object[] {"d", object, described, null, blank, "A"});
		TableSorter sorter = new TableSorter(model);

		sorter.sortByColumn(0);

		assertEquals(Arrays.asList(null, blank, "A", described, object, "d"), column(sorter, 0));
	}

	@Test
	public void followsAModelFilledAfterwardsAndKeepsItsSort() {
		DefaultTableModel model = new DefaultTableModel();
		TableSorter sorter = new TableSorter(model);
		JTable table = new JTable(sorter);
		model.addColumn("name", new Object[] {"b", "c", "a"});
		model.addColumn("link", new Object[] {"B", "C", "A"});
		// Sorts descending; the row added afterwards is placed within the sort, which gives c, bb,
		// b, a.
		sorter.sortByColumn(0, false);

		model.addRow(new Object[] {"bb", "BB"});

		assertEquals(4, table.getRowCount());
		assertEquals(Arrays.asList("c", "bb", "b", "a"), column(sorter, 0));
		// View row 1 is bb, whose link is BB, so the second column uses the same row mapping.
		assertEquals("BB", table.getValueAt(1, 1));
	}

	@Test
	public void headerClickSortsByTheModelColumnAndShiftDescends() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {{"2", "x"}, {"1", "y"}, {"1", "z"}},
				new Object[] {"number", "letter"});
		TableSorter sorter = new TableSorter(model);
		JTable table = new JTable(sorter);
		// With letter moved to the front, number is view column 1 but model column 0, and both the
		// sort and the listener use model column 0.
		table.getColumnModel().moveColumn(1, 0);
		final List<String> told = new ArrayList<String>();
		sorter.addMouseListenerToHeaderInTable(table, new TableSorter.TableSortListener() {
			public void tableSorted(int column, boolean ascending) {
				told.add(column + " " + ascending);
			}
		});
		JTableHeader header = table.getTableHeader();
		int numberX = header.getHeaderRect(1).x + 2;

		// A plain click sorts ascending by number: 1, 1, 2 gives y, z, x.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, numberX, 5, 1, false));
		assertEquals(Arrays.asList("y", "z", "x"), column(sorter, 1));
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.SHIFT_DOWN_MASK,
				numberX, 5, 1, false));
		// equal values keep the model order in both directions
		assertEquals(Arrays.asList("x", "y", "z"), column(sorter, 1));
		// The listener is called once per click with the model column and the direction.
		assertEquals(Arrays.asList("0 true", "0 false"), told);
	}
}
