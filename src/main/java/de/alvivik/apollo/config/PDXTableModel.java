package de.alvivik.apollo.config;

/**
 * Interface similar to table model interface of Java.
 */
public interface PDXTableModel {

	/**
	 * Adds a new column with the specified data.
	 * 
	 * @param id
	 *            the id for the column
	 * @param values
	 *            the data to add
	 */
	public void addColumn(Object id, Object[] values);

	/**
	 * Returns the colunm count.
	 * 
	 * @return the colunm count
	 */
	public int getColumnCount();
	
	/**
	 * ExtendedTableModel implements this as a no-op, so a provider cannot depend on it having any
	 * effect.
	 */
	public void addColumn(Object identifier, ColumnContentProvider provider);
}
