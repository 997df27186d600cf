package de.alvivik.apollo.rendering.config;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.tools.ApplicationVersion;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Die UI - Profile enthalten alle Informationen die zum Darstellen einer Ansicht benötigt werden. */
public class UIProfile {

	/** Name im Pool */
	private static final String NODE_NAME = "profile";

	/** Name für Namen */
	private static final String NAME_NAME = "name";

	/** Name für Link zu den erzeugenden GBS */
	private static final String LINK_NAME = "linkedGeneratedByString";

	/** Name für verwendeten Integrations - Build */
	private static final String BUILD_NAME = "build";

	/** Name für Liste mit den einzelnen Tabellen */
	private static final String TABLE_CONFIGURATIONS_NAME = "tableConfigurations";

	/** Name für die Konfiguration, nach der aus den einzelnen Spalten der Name des Objekts zusammengesetzt wird */
	private static final String PART_NAME_CONFIGURATION_NAME = "partNameConfiguration";

	/** Name des Profils */
	private String name;

	/** Liste der Tabellen */
	private List tableConfigurations;

	/** GeneratedByString des erzeugenden Kontext */
	private String linkedGeneratedByString;

	/** Einstellungen, nach denen ein aus den BCS Slots zusammensetzter Name erzeugt wird. */
	private List fPartNameConfiguration;

	/**
	 * Erzeugt einen neues Profil.
	 * 
	 * @param name
	 *            Name des Profils.
	 */
	public UIProfile(String name) {
		// A new profile starts with the default table configuration list.
		this(name, TableConfiguration.createTableConfigurationList());
	}

	/**
	 * Erzeugt einen neues Profil.
	 * 
	 * @param name
	 *            Name des Profils.
	 * @param tableConfigurations
	 *            Konfigurationen für die einzelnen Tabellen.
	 */
	private UIProfile(String name, List tableConfigurations) {
		super();
		// If Util.checkObject rejects the value, name stays null.
		setName(name);
		this.tableConfigurations = tableConfigurations;
		// This default ensures toXML always has a string to write, even if the setter later
		// rejects a value.
		linkedGeneratedByString = "";
		fPartNameConfiguration = new LinkedList();
		// Defaults are loaded first. fromXML replaces them afterwards from the stored element, if
		// there is one.
		loadPartNameConfiguration(null);
	}

	/**
	 * Erzeugt den Namen für ein gegebene Objekt.
	 * 
	 * @param object
	 *            Das Objekt aus dem der Name erzeugt werden soll.
	 * @return Erzeugter Name.
	 */
	public String generatePartName(XMLTagObject object) {
		// Visible columns are taken in list order and their non-null values are joined with single
		// spaces. For example, itemIdentifier "4711" and revisionIdentifier "B" give "4711 B". If
		// nothing is visible or set, the result is "".
		StringBuffer partName = new StringBuffer();
		for (Iterator i = fPartNameConfiguration.iterator(); i.hasNext();) {
			PartNameColumn partNameColumn = (PartNameColumn) i.next();
			if (partNameColumn.isVisible()) {
				Object value = object.getValue(partNameColumn.getColumnId());
				if (value != null) {
					partName.append(value).append(" ");
				}
			}
		}
		return partName.toString().trim();
	}

	public List getPartNameConfiguration() {
		// This returns the profile's own list, so changes to it alter the part name generation and
		// what toXML writes.
		return fPartNameConfiguration;
	}

	/**
	 * Lädt die Konfiguration, welche Spalten sichtbar sind und wie die Reihenfolge ist.
	 * 
	 * @param node
	 *            ist der Node aus dem die Konfiguration ausgelesen wird. Bei node == null werden die Standardwerte
	 *            geladen.
	 */
	private void loadPartNameConfiguration(Node node) {
		// The list is cleared first so a reload replaces the entries instead of appending to them.
		fPartNameConfiguration.clear();
		if (node == null) {
			// Only itemIdentifier and revisionIdentifier are passed true here. The list order is
			// the order of the name parts.
			fPartNameConfiguration.add(new PartNameColumn("itemIdentifier", true));
			fPartNameConfiguration.add(new PartNameColumn("itemUniqueIdentifier"));
			fPartNameConfiguration.add(new PartNameColumn("globalLlifeCyclePhaseCode"));
			fPartNameConfiguration.add(new PartNameColumn("globalLlifeCyclePhaseCodeOther"));
			fPartNameConfiguration.add(new PartNameColumn("globalProductTypeCode"));
			fPartNameConfiguration.add(new PartNameColumn("itemClassification"));
			fPartNameConfiguration.add(new PartNameColumn("revisionIdentifier", true));
			fPartNameConfiguration.add(new PartNameColumn("versionIdentifier"));
			fPartNameConfiguration.add(new PartNameColumn("proprietaryProductFamily"));
			fPartNameConfiguration.add(new PartNameColumn("category"));
			fPartNameConfiguration.add(new PartNameColumn("globalProductUnitOfMeasureCode"));
			fPartNameConfiguration.add(new PartNameColumn("makeBuy"));
			fPartNameConfiguration.add(new PartNameColumn("makeBuyOther"));
			fPartNameConfiguration.add(new PartNameColumn("minimumShippableRevision"));
			fPartNameConfiguration.add(new PartNameColumn("revisionReleasedDate"));
			fPartNameConfiguration.add(new PartNameColumn("revisionIncorporatedDate"));
			fPartNameConfiguration.add(new PartNameColumn("isSerializationRequired"));
			fPartNameConfiguration.add(new PartNameColumn("isCertificationRequired"));
			fPartNameConfiguration.add(new PartNameColumn("ownerName"));
			fPartNameConfiguration.add(new PartNameColumn("ownerContactUniqueIdentifier"));
			fPartNameConfiguration.add(new PartNameColumn("isTopLevel"));
			fPartNameConfiguration.add(new PartNameColumn("description"));

		} else {
			NodeList partNameColumnList = node.getChildNodes();
			for (int partNameColumnIndex = 0; partNameColumnIndex < partNameColumnList.getLength(); partNameColumnIndex++) {
				Node partNameColumnNode = partNameColumnList.item(partNameColumnIndex);
				// Child nodes with any other name, such as whitespace text, are skipped.
				if (partNameColumnNode != null && "partNameColumn".equals(partNameColumnNode.getNodeName())) {
					NamedNodeMap attributes = partNameColumnNode.getAttributes();
					Node columnIdNode = attributes.getNamedItem("id");
					Node visibleNode = attributes.getNamedItem("visible");
					// Entries without both id and visible are dropped. A stored element without
					// any valid children yields an empty list.
					if (columnIdNode != null && visibleNode != null) {
						// Boolean.valueOf is true only for "true", ignoring case. Any other text
						// makes the column invisible.
						fPartNameConfiguration.add(new PartNameColumn(columnIdNode.getNodeValue(), Boolean.valueOf(visibleNode.getNodeValue()).booleanValue()));
					}
				}
			}
		}
	}

	/**
	 * Speichert die Konfiguration, welche Spalten sichtbar sind und wie die Reihenfolge ist.
	 * 
	 * @param doc
	 *            Das zum Speichern benötigte Dokument.
	 * @param element
	 *            Das Element unterhalb dessen die Konfiguration gespeichert wird.
	 */
	private void savePartNameConfiguration(Document doc, Element element) {
		for (Iterator i = fPartNameConfiguration.iterator(); i.hasNext();) {
			PartNameColumn column = (PartNameColumn) i.next();
			Element partNameColumnElement = doc.createElement("partNameColumn");
			// These attribute names must match those read in loadPartNameConfiguration.
			partNameColumnElement.setAttribute("id", column.getColumnId());
			partNameColumnElement.setAttribute("visible", String.valueOf(column.isVisible()));
			element.appendChild(partNameColumnElement);
		}
	}

	/**
	 * Funktion mit der auf eine neue, bindende Tabelle erzeugt werden kann.
	 * 
	 * @param renderObject
	 *            Objekt, für das die Tabelle erzeugt wird.
	 * @param id
	 *            ID der Tabelle, die erzeugt werden soll.
	 * @param fPartNameColumns
	 *            Liste, die an die Tabellenkonfiguration weitergereicht wird.
	 * @return Tabelle der Konfiguration mit der ID oder sonst eine leere Tabelle.
	 */
	public JTable createTable(RenderingObject renderObject, String id, List fPartNameColumns) {
		// A null or unknown id yields an empty JTable, never null.
		if (id != null) {
			for (Iterator i = tableConfigurations.iterator(); i.hasNext();) {
				TableConfiguration configuration = (TableConfiguration) i.next();
				if (id.equals(configuration.getId())) {
					return configuration.createTable(renderObject, fPartNameColumns);
				}
			}
		}
		return new JTable();
	}

	/**
	 * Setzt den Link zu der GeneratedBy - String des Kontext aus dem dieses Profil erzeugt wurde.
	 * 
	 * @param linkedGeneratedByString
	 *            der LinkedGeneratedByString.
	 */
	public void setLinkedGeneratedByString(String linkedGeneratedByString) {
		if (Util.checkObject(linkedGeneratedByString)) {
			this.linkedGeneratedByString = linkedGeneratedByString;
		}
	}

	/**
	 * Liefert den Link zu der GeneratedBy - String des Kontext aus dem dieses Profil erzeugt wurde.
	 * 
	 * @return linkedGeneratedByString der LinkedGeneratedByString.
	 */
	public String getLinkedGeneratedByString() {
		return linkedGeneratedByString;
	}

	/**
	 * Setzt den Namen des Profils.
	 * 
	 * @param name
	 *            der Name.
	 */
	public void setName(String name) {
		if (Util.checkObject(name)) {
			this.name = name;
		}
	}

	/**
	 * Liefert den Namen des Profils, so wie er angezeigt wird.
	 * 
	 * @return name der Name.
	 */
	public String getName() {
		return name;
	}

	public String toString() {
		String languageSpecificName = getName();
		// The unnamed profile is displayed under the localized default name.
		if (languageSpecificName.length() == 0) {
			languageSpecificName = Messages.getString("ProfilesDefaultName");
		}
		return languageSpecificName;
	}

	/**
	 * Liefert die Tabellenkonfiguration für einen Identifier aus der vorhanden TableConfigurations- Liste.
	 * 
	 * @param id
	 *            Identifier der TabellenKonfiguration.
	 * @return Tabellenkonfiguration oder null.
	 */
	public TableConfiguration getTableConfigurationForID(String id) {
		if (id != null) {
			List configurations = getTableConfigurations();
			for (Iterator i = configurations.iterator(); i.hasNext();) {
				TableConfiguration configuration = (TableConfiguration) i.next();
				// The first configuration with a matching id wins.
				if (id.equals(configuration.getId())) {
					return configuration;
				}
			}
		}
		return null;
	}

	/**
	 * Liefert die Liste der Konfigurationen der einzelnen Tabellen
	 * 
	 * @return List Liste der Konfigurationen der einzelnen Tabellen.
	 */
	protected List getTableConfigurations() {
		return tableConfigurations;
	}

	/**
	 * Erzeugt aus diesem Profil einen XML - Node.
	 * 
	 * @param doc
	 *            Das zum Erzeugen benötigte Dokument.
	 * @return Node des Profils.
	 */
	public Node toXML(Document doc) {
		Element element = doc.createElement(NODE_NAME);
		element.setAttribute(NAME_NAME, getName());
		element.setAttribute(LINK_NAME, getLinkedGeneratedByString());
		// The build number is written but not read back by fromXML.
		element.setAttribute(BUILD_NAME, String.valueOf(ApplicationVersion.getBuildNumber()));

		Element partNameConfigElement = doc.createElement(PART_NAME_CONFIGURATION_NAME);
		savePartNameConfiguration(doc, partNameConfigElement);
		element.appendChild(partNameConfigElement);

		// Konfigurationsliste
		Element subElement = doc.createElement(TABLE_CONFIGURATIONS_NAME);
		List tableConfigurationList = tableConfigurations;
		for (Iterator i = tableConfigurationList.iterator(); i.hasNext();) {
			TableConfiguration configuration = (TableConfiguration) i.next();
			subElement.appendChild(configuration.toXML(doc));
		}
		element.appendChild(subElement);
		return element;
	}

	/**
	 * Funktion / Konstruktor um aus einem XML - Node ein Profil zu generieren.
	 * 
	 * @param poolNode
	 *            Node des Profils.
	 * @return Profil.
	 */
	public static UIProfile fromXML(Node poolNode) {
		if (poolNode != null && NODE_NAME.equals(poolNode.getNodeName())) {
			NamedNodeMap attributes = poolNode.getAttributes();
			Node nameNode = attributes.getNamedItem(NAME_NAME);
			Node linkNode = attributes.getNamedItem(LINK_NAME);
			// A profile node without a name or link attribute yields null.
			if (nameNode != null && linkNode != null) {
				// Konfigurationsliste
				List tableConfigurationList = new LinkedList();
				Node partNameConfigurationNode = null;
				NodeList nodeList = poolNode.getChildNodes();
				for (int index = 0; index < nodeList.getLength(); index++) {
					Node node = nodeList.item(index);
					if (node != null) {
						if (TABLE_CONFIGURATIONS_NAME.equals(node.getNodeName())) {
							NodeList pointList = node.getChildNodes();
							for (int pointIndex = 0; pointIndex < pointList.getLength(); pointIndex++) {
								Node pointNode = pointList.item(pointIndex);
								TableConfiguration configuration = TableConfiguration.fromXML(pointNode);
								// Children for which TableConfiguration.fromXML returns null, such
								// as whitespace text, are skipped.
								if (configuration != null) {
									tableConfigurationList.add(configuration);
								}
							}
						} else if (PART_NAME_CONFIGURATION_NAME.equals(node.getNodeName())) {
							partNameConfigurationNode = node;
						}
					}
				}
				UIProfile profile = new UIProfile(nameNode.getNodeValue(), tableConfigurationList);
				profile.setLinkedGeneratedByString(linkNode.getNodeValue());
				// Table configurations that exist in the defaults but not in the file are added
				// here.
				profile.overlayDefaultProfile();
				// With no partNameConfiguration element, null is passed and the default columns
				// are loaded.
				profile.loadPartNameConfiguration(partNameConfigurationNode);
				return profile;
			}
		}
		return null;
	}

	/**
	 * Funktion ergänzt bei dieser Profil - Version alle neu hinzugekommenen Eigenschaften eines defaultProfils.
	 * @return UI - Profil
	 */
	private UIProfile overlayDefaultProfile() {
		// A fresh default profile serves as the reference for which tables and properties exist.
		UIProfile defaultProfile = new UIProfile("");
		// Grundeigenschaften übernehmen:
		defaultProfile.setName(getName());
		defaultProfile.setLinkedGeneratedByString(getLinkedGeneratedByString());
		// Alle neuen Eigenschaften übertragen:
		List defaultConfigurations = defaultProfile.getTableConfigurations();
		List enhanceListTemp = new LinkedList();
		for (Iterator i = defaultConfigurations.iterator(); i.hasNext();) {
			TableConfiguration defaultConfiguration = (TableConfiguration) i.next();
			boolean add = true;
			List configurationList = getTableConfigurations();
			for (Iterator j = configurationList.iterator(); j.hasNext();) {
				TableConfiguration fileConfiguration = (TableConfiguration) j.next();
				// Tables are matched by id. A table found in the file keeps its entry and only
				// takes over new properties from the default.
				if (defaultConfiguration.getId().equals(fileConfiguration.getId())) {
					add = false;
					fileConfiguration.overlayTableConfiguration(defaultConfiguration);
					break;
				}
			}
			if (add) {
				enhanceListTemp.add(defaultConfiguration);
			}
		}
		// Missing tables are collected first and then appended at the end. This avoids changing
		// the list while it is being iterated, and it keeps stored tables ahead of added ones.
		getTableConfigurations().addAll(enhanceListTemp);
		return this;
	}
}
