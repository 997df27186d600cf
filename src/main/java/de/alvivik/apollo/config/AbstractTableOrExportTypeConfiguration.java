package de.alvivik.apollo.config;

import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.apollo.rendering.config.partsTable.PartColumnContentProvider;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic configuration type with a list of column content providers.
 */
public abstract class AbstractTableOrExportTypeConfiguration {

	/** the suffix for the "additional attributes" tags */
	protected static final String ADDITIONAL_ATTRIBUTES_SUFFIX = ".additionalAttributes";

	/** the XML attribute name for the id */
	protected static final String ID_NAME = "id";

	private static final String PROVIDERS_NAME = "columnContentProviders";

	private static final String PROVIDER_NAME = "columnContentProvider";

	private static final String VISIBILITY_NAME = "isVisible";

	private static final String CLASS_NAME = "className";

	/** the id */
	private String id;

	/** list of {@link ColumnContentProvider} */
	private List columnContentProviders;

	/**
	 * Creates a configuration instance with the given id.
	 * 
	 * @param newId
	 *            the new id
	 */
	public AbstractTableOrExportTypeConfiguration(String newId) {
		// Util.checkObject decides whether the id is taken; if it rejects newId, id stays null and
		// toXML later writes that null as the id attribute.
		setId(newId);

		// initialize the list
		columnContentProviders = new LinkedList();
	}

	/**
	 * The provider gets the id as its id and "name.id" as its column name for configuration, e.g.
	 * name "table" and id "price" give "table.price"; a null name gives "null.price".
	 */
	protected StandardColumnContentProvider createStandardColumnContentProvider(String newName, String newId,
			boolean isVisible) {
		String columnName = new StringBuffer().append(newName).append(".").append(newId).toString();
		return new StandardColumnContentProvider(columnName, newId, isVisible);
	}

	/**
	 * The column name is built as in createStandardColumnContentProvider, e.g. "table.price"; a
	 * null resolver makes the provider read the object unresolved.
	 */
	protected ResolverColumnContentProvider createResolverColumnContentProvider(String newName, String newId,
			boolean isVisible, XMLTagObjectResolver resolver) {
		String columnName = new StringBuffer().append(newName).append(".").append(newId).toString();
		return new ResolverColumnContentProvider(columnName, newId, isVisible, resolver);
	}

	/**
	 * The column name is built as in createStandardColumnContentProvider.
	 */
	protected PartColumnContentProvider createPartColumnContentProvider(String newName, String newId,
			boolean isVisible, XMLTagObjectResolver resolver) {
		String columnName = new StringBuffer().append(newName).append(".").append(newId).toString();
		return new PartColumnContentProvider(columnName, newId, isVisible, resolver);
	}

	/**
	 * Returns the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets a not null and not empty id.
	 * 
	 * @param newId
	 *            the new id to set
	 */
	private void setId(String newId) {
		if (Util.checkObject(newId)) {
			id = newId;
		}
	}

	/**
	 * Returns the list of {@link ColumnContentProvider} instances.
	 * 
	 * @return list of {@link ColumnContentProvider} instances
	 */
	public List getColumnContentProviders() {
		// This is the live list, not a copy; overlayTableConfiguration and the XML loader add to
		// it directly.
		return columnContentProviders;
	}

	/**
	 * Returns the name for this instance. This is for display in a list of configuration instances.
	 * 
	 * @return the name
	 */
	protected abstract String getNameForConfigurationList();

	/**
	 * Returns the name for this instance. This is for display in a list of configuration instances.
	 * 
	 * @return the name
	 */
	public String toString() {
		return getNameForConfigurationList();
	}

	/**
	 * Adds the column content providers of the given instance whose ids are not yet present in the
	 * current instance.
	 * 
	 * @param tableConfiguration
	 *            the configuration to take the missing column content providers from
	 */
	public void overlayTableConfiguration(AbstractTableOrExportTypeConfiguration tableConfiguration) {

		// Missing providers are collected first and appended after the scan, so the list being
		// searched does not change during iteration.
		List missingColumnContentProviders = new LinkedList();

		// search for columnContentProviders in the given configuration that can't be found in the
		// current configuration and save them
		for (Iterator iterator = tableConfiguration.getColumnContentProviders().iterator(); iterator.hasNext();) {
			// Providers in the given configuration must have a non-null id, because equals is
			// called on it.
			ColumnContentProvider columnContentProvider = (ColumnContentProvider) iterator.next();

			boolean idFound = false;

			// search for the id of the column content provider in the current configuration
			for (Iterator it = getColumnContentProviders().iterator(); it.hasNext();) {
				ColumnContentProvider contentProvider = (ColumnContentProvider) it.next();

				// Ids are compared only with providers present before this call, so two providers
				// in the given configuration sharing a missing id are both added.
				if (columnContentProvider.getId().equals(contentProvider.getId())) {
					// the id was found in the current configuration - its all ok
					idFound = true;
					break;
				}
			}

			// the id was not found - add the content provider to the list of the missing one
			if (!idFound) {
				// add the columnContentProvider to the list with the missing ones
				missingColumnContentProviders.add(columnContentProvider);
			}
		}

		// copy the missing ones into the list of the configuration
		getColumnContentProviders().addAll(missingColumnContentProviders);
	}

	/**
	 * Loads the data of the given node into the instance.
	 * 
	 * @param node
	 *            the root XML node
	 */
	protected void loadFromXML(Node node) {
		// search for the columnContentProviders tag name and read it
		NodeList nodes = node.getChildNodes();
		// Only direct children are searched, and non-element children such as whitespace text fail
		// the name check.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n != null) {
				if (PROVIDERS_NAME.equals(n.getNodeName())) {
					NodeList nl = n.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++) {
						Node subNode = nl.item(j);
						// A provider missing any of id, isVisible or className is skipped without
						// notice.
						if (subNode != null && PROVIDER_NAME.equals(subNode.getNodeName())) {
							NamedNodeMap attributeMap = subNode.getAttributes();
							Node idNode = attributeMap.getNamedItem(ID_NAME);
							Node isVisibleNode = attributeMap.getNamedItem(VISIBILITY_NAME);
							Node classNameNode = attributeMap.getNamedItem(CLASS_NAME);

							if (idNode != null && isVisibleNode != null && classNameNode != null) {
								// Visibility is true only for the exact, case-sensitive value
								// "true"; any other value means hidden.
								loadColumnContentProvider(idNode.getNodeValue(),
										"true".equals(isVisibleNode.getNodeValue()), classNameNode.getNodeValue(),
										subNode);
							}
						}
					}
					// only the first providers tag is read
					return;
				}
			}
		}
	}

	/**
	 * Loads a {@link ColumnContentProvider} instance of the given classname.
	 * 
	 * @param id
	 *            the id
	 * @param isVisible
	 *            true if the column is visible or false if not
	 * @param className
	 *            the fully qualified name of the content provider class
	 * @param node
	 *            the XML node
	 */
	private void loadColumnContentProvider(String id, boolean isVisible, String className, Node node) {
		ColumnContentProvider provider = null;

		try {
			// The class needs a public no-argument constructor; a class that is not a
			// ColumnContentProvider fails here with ClassCastException, not
			// IllegalArgumentException.
			provider = (ColumnContentProvider) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			logger.error("Exception while profile loading.", e);
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			logger.error("Exception while profile loading.", e);
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e) {
			logger.error("Exception while profile loading.", e);
			throw new IllegalArgumentException(e);
		}

		if (provider != null) {
			// Id and visibility are set before fromXML so that fromXML can fall back to the id, as
			// StandardColumnContentProvider does when no column name is stored.
			provider.setId(id);
			provider.setVisible(isVisible);
			provider.fromXML(node);
			getColumnContentProviders().add(provider);
		}
	}

	/** The logger for this class. */
	private static final Logger logger = Logger.getLogger(TableConfiguration.class);

	/**
	 * addColumn(Object, Object[]) comes from DefaultTableModel and fills the PDXTableModel
	 * contract together with the no-op addColumn below.
	 */
	protected static class ExtendedTableModel extends DefaultTableModel implements PDXTableModel {

		private static final long serialVersionUID = 5195613615730532669L;

		/**
		 * Creates a table model.
		 */
		public ExtendedTableModel() {
			super();
		}

		/**
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int column) {
			// all cells are not editable
			return false;
		}

		/**
		 * Does nothing.
		 * 
		 * @param identifier
		 *            the identifier for the column
		 * @param columnContentProvider
		 *            a {@link ColumnContentProvider} instance
		 */
		public void addColumn(Object identifier, ColumnContentProvider columnContentProvider) {
		}
	}

	/**
	 * One instance is shared by all users, so nothing may be added to it.
	 */
	protected static final List EMPTY_LIST = new LinkedList();

	/**
	 * The root node name for the {@link #toXML(Document)} method.
	 * 
	 * @return the root node name for the {@link #toXML(Document)} method.
	 */
	protected abstract String getRootNodeNameForXML();

	/**
	 * Returns an XML node representation of this instance.
	 * 
	 * @param document
	 *            the XML document used to create the node
	 * @return the created node
	 */
	public Node toXML(Document document) {

		Element returnElement = document.createElement(getRootNodeNameForXML());
		// The class name written below lets loadFromXML re-create each provider by reflection on
		// reading.
		returnElement.setAttribute(ID_NAME, getId());

		// holds the content providers
		Element contentProvidersNode = document.createElement(PROVIDERS_NAME);

		// the content providers
		for (Iterator iterator = getColumnContentProviders().iterator(); iterator.hasNext();) {
			ColumnContentProvider provider = (ColumnContentProvider) iterator.next();
			// the content provider node, every provider has its own type
			Element providerNode = document.createElement(PROVIDER_NAME);
			providerNode.setAttribute(ID_NAME, provider.getId());
			providerNode.setAttribute(VISIBILITY_NAME, String.valueOf(provider.isVisible()));
			providerNode.setAttribute(CLASS_NAME, provider.getClass().getName());
			// The provider writes its own attributes onto the same element after id, isVisible and
			// className, so a provider attribute with one of these names replaces that value.
			provider.toXML(providerNode);
			contentProvidersNode.appendChild(providerNode);
		}

		returnElement.appendChild(contentProvidersNode);

		return returnElement;
	}
}
