package de.alvivik.apollo.config;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides and creates data for a table column. Also this classes handle the storage
 * and loading of their own configurations.
 */
public abstract class ColumnContentProvider {

	/** the id for the content provider */
	private String id;

	/** indicator if the table column of this content provider is visible or not */
	private boolean isVisible;

	/**
	 * Creates a content provider with the given id and visibility.
	 * 
	 * @param newId
	 *            the id
	 * @param newIsVisible
	 *            <code>true</code> if the column of this content provider instance will be visible
	 */
	public ColumnContentProvider(String newId, boolean newIsVisible) {
		// Neither value is checked; the reflection constructors pass a null id and false, and the
		// loader sets the real values afterwards.
		setId(newId);
		setVisible(newIsVisible);
	}

	/**
	 * Creates a table column for a {@link PDXTableModel} in the {@link TableColumnModel}.
	 * 
	 * @param model
	 *            the model for the table
	 * @param columns
	 *            the column model
	 * @param headerColumns
	 *            the header columns
	 * @param values
	 *            the table data with list of {@link XMLTagObject}
	 */
	public abstract void createTableColumn(PDXTableModel model, TableColumnModel columns,
			GroupableTableHeader headerColumns, List values);

	/**
	 * Creates a table column for a {@link PDXTableModel}.
	 * 
	 * @param model
	 *            the model for the table
	 * @param values
	 *            the table data with list of {@link XMLTagObject}
	 */
	public abstract void createTableColumn(PDXTableModel model, List values);

	/**
	 * Returns the resulting <b>Table Value</b> for the given {@link XMLTagObject} instance.
	 * 
	 * @param id
	 *            another id for the content provider in the range of the tag object
	 * @param xmlTagObject
	 *            the {@link XMLTagObject} instance
	 * @return the resulting <b>Table Value</b> for the {@link XMLTagObject} instance
	 */
	public abstract Object getDataFor(Object id, XMLTagObject xmlTagObject);

	/**
	 * Returns the name for the content provider for the configuration.
	 * 
	 * @return the generated name
	 */
	public abstract String getColumnNameForConfiguration();

	/**
	 * Determine if the column content provider needs a separate configuration or not.
	 * 
	 * @return <code>true</code> if this content provider needs a special configuration or
	 *         <code>false</code> if not.
	 */
	public abstract boolean needSpecialConfiguration();

	/**
	 * Creates and returns a {@link JDialog} dialog for the configuration of the column
	 * 
	 * @param owner
	 *            the owner of the dialog to show up
	 * @return the customized dialog
	 */
	public abstract JDialog createSpecialConfigurationDialog(JDialog owner);

	/**
	 * Returns the visibilty
	 * 
	 * @return the visibilty of the table column of the content provider
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Sets the visibilty
	 * 
	 * @param newIsVisible
	 *            the visibilty to set
	 */
	public void setVisible(boolean newIsVisible) {
		isVisible = newIsVisible;
	}

	/**
	 * Returns the id.
	 * 
	 * @return the id of this content provider
	 */
	public String getId() {
		// The id is what overlayTableConfiguration matches on and what the XML loader stores as
		// the id attribute.
		return id;
	}

	/**
	 * Sets the id of this content provider.
	 * 
	 * @param newId
	 *            the new id
	 * @see #getId()
	 */
	public void setId(String newId) {
		// The setter is public so that the loader can set the id on an instance made through the
		// no-argument constructor.
		id = newId;
	}

	/**
	 * Stores the data into a XML structure.
	 * 
	 * @param node
	 *            the node to store the data into
	 */
	public void toXML(Element node) {
	}

	/**
	 * Loads the data out of the XML structure.
	 * 
	 * @param node
	 *            the node to read the data from
	 */
	public abstract void fromXML(Node node);
}
