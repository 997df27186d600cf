package de.alvivik.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of a wrapped model in sorted order. Columns are the wrapped
 * model's columns; only the row order differs. The sorter follows the wrapped model's events, so
 * a model filled after the sorter was built is shown, and sorted again by the last sort column.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = -2468716504387453912L;

	/**
	 * Is told of every sort made by a click on the table header.
	 */
	public interface TableSortListener {

		/**
		 * Called after a header click sorted the table.
		 * 
		 * @param column
		 *            the model column sorted by
		 * @param ascending
		 *            <code>true</code> for ascending, <code>false</code> for descending order
		 */
		void tableSorted(int column, boolean ascending);
	}

	/** the wrapped model */
	private final TableModel model;

	/** view row i shows model row indexes[i] */
	private int[] indexes = new int[0];

	/** the model column sorted by, -1 while unsorted */
	private int sortingColumn = -1;

	/** the order of the last sort */
	private boolean ascending = true;

	/**
	 * Creates a sorter showing the rows of the given model, unsorted until
	 * {@link #sortByColumn(int, boolean)} is called.
	 * 
	 * @param model
	 *            the model to wrap
	 */
	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	/**
	 * Sorts the rows ascending by the given model column.
	 * 
	 * @param column
	 *            the model column
	 */
	public void sortByColumn(int column) {
		sortByColumn(column, true);
	}

	/**
	 * Sorts the rows by the given model column. Rows with equal values keep their model order.
	 * 
	 * @param column
	 *            the model column
	 * @param ascending
	 *            <code>true</code> for ascending, <code>false</code> for descending order
	 */
	public void sortByColumn(int column, boolean ascending) {
		this.sortingColumn = column;
		this.ascending = ascending;
		sort();
		fireTableDataChanged();
	}

	/**
	 * Lets a click on the table's header sort by the clicked column.
	 * 
	 * @param table
	 *            the table showing this sorter
	 * @see #addMouseListenerToHeaderInTable(JTable, TableSortListener)
	 */
	public void addMouseListenerToHeaderInTable(JTable table) {
		addMouseListenerToHeaderInTable(table, null);
	}

	/**
	 * Lets a single click on the table's header sort by the clicked column: ascending, or
	 * descending with Shift held. A click beside all columns is ignored.
	 * 
	 * @param table
	 *            the table showing this sorter
	 * @param tableSortListener
	 *            told of each sort made by a click (may be <code>null</code>)
	 */
	public void addMouseListenerToHeaderInTable(final JTable table, final TableSortListener tableSortListener) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
				int column = table.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					boolean ascending = !e.isShiftDown();
					sortByColumn(column, ascending);
					if (tableSortListener != null) {
						tableSortListener.tableSorted(column, ascending);
					}
				}
			}
		});
	}

	/**
	 * Takes over a change of the wrapped model: the rows are sorted again by the last sort column,
	 * if the model still has it, and the change is passed on (as a change of all rows, since the
	 * row order may have changed).
	 * 
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		if (sortingColumn < model.getColumnCount()) {
			sort();
		}
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	/**
	 * Resets the row order to the model order, one entry per model row.
	 */
	private void reallocateIndexes() {
		indexes = new int[model.getRowCount()];
		for (int row = 0; row < indexes.length; row++) {
			indexes[row] = row;
		}
	}

	/**
	 * Orders the rows by the sort column; does nothing while unsorted. Values are compared by
	 * {@link #compare(Collator, Object, Object)}.
	 */
	private void sort() {
		if (sortingColumn < 0) {
			return;
		}
		final Collator collator = Collator.getInstance(LanguageSupport.getSelectedLanguage());
		Integer[] rows = new Integer[indexes.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Integer.valueOf(indexes[i]);
		}
		// Arrays.sort on objects is stable, and negating only changes nonzero results, so equal
		// rows keep their model order in both directions.
		Arrays.sort(rows, new Comparator<Integer>() {
			public int compare(Integer row1, Integer row2) {
				int result = TableSorter.compare(collator, model.getValueAt(row1.intValue(), sortingColumn),
						model.getValueAt(row2.intValue(), sortingColumn));
				return ascending ? result : -result;
			}
		});
		for (int i = 0; i < rows.length; i++) {
			indexes[i] = rows[i].intValue();
		}
	}

	/**
	 * Compares two cell values by their text: an icon by its description (none: empty text), any
	 * other value by its <code>toString()</code>, compared with {@link Util#compare(Collator, String, String)}.
	 * <code>null</code> comes before every value.
	 * 
	 * @param collator
	 *            the collator of the selected language
	 * @param value1
	 *            the first value
	 * @param value2
	 *            the second value
	 * @return less than, equal to or greater than 0 as value1 sorts before, with or after value2
	 */
	private static int compare(Collator collator, Object value1, Object value2) {
		return Util.compare(collator, text(value1), text(value2));
	}

	/**
	 * The text a cell value is sorted by.
	 * 
	 * @param value
	 *            the cell value
	 * @return the text, <code>null</code> for <code>null</code>
	 */
	private static String text(Object value) {
		if (value instanceof Icon) {
			String description = value instanceof ImageIcon ? ((ImageIcon) value).getDescription() : null;
			return description == null ? "" : description;
		}
		return value == null ? null : value.toString();
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return indexes.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return model.getColumnCount();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(indexes[row], column);
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		return model.getValueAt(indexes[row], column);
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, indexes[row], column);
	}
}
