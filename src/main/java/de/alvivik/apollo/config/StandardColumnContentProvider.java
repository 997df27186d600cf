package de.alvivik.apollo.config;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Util;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A default {@link ColumnContentProvider} implementation that reads only the values from the given
 * {@link XMLTagObject} instance.
 */
public class StandardColumnContentProvider extends ColumnContentProvider {

	/** the attribute name for the name of the column for the configuration */
	private static final String CONFIG_NAME = "columnNameForConfiguration";

	/** the name of the column for the configuration */
	private String columnNameForConfiguration;

	/**
	 * don't use it - just for factory creation. See {@link #fromXML(Node)}
	 */
	public StandardColumnContentProvider() {
		// This constructor is used for creation by reflection; both the id and the column name
		// start as null until the loader and fromXML set them.
		this(null, false);
	}

	public StandardColumnContentProvider(String newId, boolean newIsVisible) {
		this(newId, newId, newIsVisible);
	}

	/**
	 * Creates an instance with the given parameters.
	 * 
	 * @param newColumnNameForConfiguration
	 *            the column name for the configuration
	 * @param newId
	 *            the id for this instance
	 * @param newIsVisible
	 *            the indicator/switch for the visibility
	 */
	public StandardColumnContentProvider(String newColumnNameForConfiguration, String newId, boolean newIsVisible) {
		super(newId, newIsVisible);
		// A null column name falls back to the id, which may itself be null.
		columnNameForConfiguration = newColumnNameForConfiguration == null ? newId : newColumnNameForConfiguration;
	}

	/**
	 * @see de.alvivik.apollo.config.ColumnContentProvider#createTableColumn(de.alvivik.apollo.config.PDXTableModel,
	 *      javax.swing.table.TableColumnModel, de.alvivik.tools.groupableHeaderTable.GroupableTableHeader,
	 *      java.util.List)
	 */
	public void createTableColumn(PDXTableModel model, TableColumnModel columns,
			GroupableTableHeader headerColumns, List values) {
		// The data column is always added to the model, even when it is hidden; only the view
		// column below depends on visibility.
		createTableColumn(model, values);

		if (isVisible()) {
			// The index assumes the call above has just appended exactly one column as the last
			// model column, e.g. a fourth column gives index 3.
			TableColumn newColumn = new TableColumn(model.getColumnCount() - 1);
			// The header shows the id, while the identifier holds the column name for
			// configuration.
			newColumn.setHeaderValue(getId());
			newColumn.setIdentifier(getColumnNameForConfiguration());
			columns.addColumn(newColumn);
		}
	}

	public void createTableColumn(PDXTableModel model, List values) {
		addColumnToTableModel(model, getId(), values);
	}

	/**
	 * One cell for each value, in list order, so the column length equals values.size(); every
	 * element must be an XMLTagObject.
	 */
	protected void addColumnToTableModel(PDXTableModel model, String id, List values) {
		// set the content of the table for the current column
		Object[] columnContent = new Object[values.size()];
		for (int i = 0; i < values.size(); i++) {
			columnContent[i] = getDataFor(id, (XMLTagObject) values.get(i));
		}

		model.addColumn(id, columnContent);
	}

	/**
	 * Returns the value of the given {@link XMLTagObject} instance for the given id.
	 * 
	 * @param id
	 *            id that is exactly the column name
	 * @param xmlTagObject
	 *            xmlTagObject for that the value will be returned
	 * @return the resulting <b>Table Value</b> for the {@link XMLTagObject} instance or an empty
	 *         string if the xmlTagObject is <code>null</code>
	 */
	public Object getDataFor(Object id, XMLTagObject xmlTagObject) {
		// A null tag object yields an empty string, so table cells for missing objects are blank.
		Object result = "";
		if (xmlTagObject != null) {
			result = Util.notNull(xmlTagObject.getValue(id));
		}
		return result;
	}

	/**
	 * @see de.alvivik.apollo.config.ColumnContentProvider#getColumnNameForConfiguration()
	 */
	public String getColumnNameForConfiguration() {
		return columnNameForConfiguration;
	}

	/**
	 * There is no need for a dialog for the configuration of this column because its a "simple"
	 * column.
	 * 
	 * @return <code>false</code>
	 */
	public boolean needSpecialConfiguration() {
		return false;
	}

	/**
	 * Return no dialog because this content provider don't need a dialog for configuration
	 * 
	 * @return <code>null</code>
	 */
	public JDialog createSpecialConfigurationDialog(JDialog owner) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.alvivik.apollo.config.ColumnContentProvider#toXML(org.w3c.dom.Element)
	 */
	public void toXML(Element node) {
		// super implementation just empty
		super.toXML(node);

		// store the columnNameForConfiguration
		node.setAttribute(CONFIG_NAME, getColumnNameForConfiguration());
	}

	/**
	 * Takes the columnNameForConfiguration value out of the specified node if available. If the
	 * columnNameForConfiguration is still <code>null</code> afterwards, it will be replaced by the id.
	 * 
	 * @param node
	 *            the root XML node to read the data from
	 */
	public void fromXML(Node node) {
		NamedNodeMap map = node.getAttributes();
		Node attribute = map.getNamedItem(CONFIG_NAME);

		if (attribute != null) {
			columnNameForConfiguration = attribute.getNodeValue();
		}

		// This fallback uses the id that the loader sets before calling fromXML.
		if (columnNameForConfiguration == null) {
			columnNameForConfiguration = getId();
		}
	}
}
