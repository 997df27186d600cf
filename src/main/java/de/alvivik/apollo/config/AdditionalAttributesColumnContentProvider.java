package de.alvivik.apollo.config;

import de.alvivik.apollo.Main;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.alvivik.tools.groupableHeaderTable.ColumnGroup;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ColumnContentProvider, um die AdditionalAttributes als zusätzliche (gruppierte) Spalten
 * zur Anzeige zu bringen.
 */

public class AdditionalAttributesColumnContentProvider extends ResolverColumnContentProvider {

	/** Name des XML-Elements mit der Konfiguration der AdditionalAttributes */
	private static final String GROUPS_NODE = "groups";

	/** Der konstante Name für den zweiten Spaltenkopfwert */
	private static final String SECOND_HEADER_VALUE = "name";

	/**
	 * Liste mit allen Gruppen in der steht welche AdditionalAttributes in der Tabelle angezeigt werden,
	 * enthält {@link Group}n. Die Reihenfolge ist für die Positionen in der Tabelle wichtig.
	 */
	List groups = new LinkedList();

	/** Die Klasse des UIConfigurationDialog, zum Laden der Icons. */
	static Class uiConfigurationDialogClass; 

	/**
	 * Konstruktor für AdditionalAttributesColumnContentProvider.
	 */
	public AdditionalAttributesColumnContentProvider() {
		this(null);
	}

	/**
	 * Konstruktor für AdditionalAttributesColumnContentProvider.
	 * 
	 * @param resolver zum Auflösen von XMLTagObjectReferences, darf <code>null</code> sein
	 */
	public AdditionalAttributesColumnContentProvider(XMLTagObjectResolver resolver) {
		this(null, false, resolver);
	}

	/**
	 * Konstruktor für AdditionalAttributesColumnContentProvider.
	 * 
	 * @param isVisible Gibt an, ob die Spalte angezeigt werden soll
	 * @param resolver zum Auflösen von XMLTagObjectReferences, darf <code>null</code> sein
	 */
	public AdditionalAttributesColumnContentProvider(boolean isVisible, XMLTagObjectResolver resolver) {
		this(null, isVisible, resolver);
	}

	/**
	 * Konstruktor für AdditionalAttributesColumnContentProvider.
	 * 
	 * @param name Spaltenname
	 * @param isVisible Gibt an, ob die Spalte angezeigt werden soll
	 * @param resolver zum Auflösen von XMLTagObjectReferences, darf <code>null</code> sein
	 */
	public AdditionalAttributesColumnContentProvider(
		String name,
		boolean isVisible,
		XMLTagObjectResolver resolver) {
		super(name, "additionalAttributes", isVisible, resolver);
	}

	// javadoc is inherited
	public void createTableColumn(
		PDXTableModel model,
		TableColumnModel columnModel,
		GroupableTableHeader header,
		List rooms) {
		createTableColumnImpl(model, columnModel, header, rooms);
	}

	// javadoc is inherited
	public void createTableColumn(PDXTableModel model, List rooms) {
		// Model-only variant: the data columns are filled, but neither a view column nor a header
		// grouping is built.
		createTableColumnImpl(model, null, null, rooms);
	}

	/**
	 * Implementierung zum Erzeugen der Tabellenspalten, je nach Parameter OHNE bzw. MIT
	 * Gruppierung.
	 * 
	 * @param model Tabellenmodel
	 * @param columnModel Liste der Tabellenspalten, wenn <code>null</code> wird die Gruppierung
	 *            nicht durchgeführt
	 * @param header Tabellenheader, wenn <code>null</code> wird die Gruppierung nicht
	 *            durchgeführt
	 * @param rooms Liste der Räume
	 */
	private void createTableColumnImpl(
		PDXTableModel model,
		TableColumnModel columnModel,
		GroupableTableHeader header,
		List rooms) {

		// nur wenn die Spalte sichtbar ist und mind. ein AdditionalAttribute konfiguriert wurde...
		if (isVisible() && !groups.isEmpty()) {
			Iterator iter = groups.iterator();
			Group group;
			List names;
			List ll;
			ColumnGroup columnGroup;
			Iterator iterNames;
			Group.Name name;
			Iterator iterAdditionalAttributes;
			Group.AdditionalAttribute additional;
			ColumnGroup columnGroupNames;
			String groupName;
			TableColumn tc;
			
			while (iter.hasNext()) {
				group = (Group) iter.next();
				names = group.getNames();
				// falls keine einzige Spalte (oder Unterspalte) sichtbar ist...
				boolean show = false;
				iterNames = names.iterator();
				while (iterNames.hasNext()) {
					name = (Group.Name) iterNames.next();
					ll = name.getAdditionalAttributes();
					iterAdditionalAttributes = ll.iterator();
					while (iterAdditionalAttributes.hasNext()) {
						additional =
							(Group.AdditionalAttribute) iterAdditionalAttributes.next();
						if (additional.isVisible()) {
							show = true;
							// The break leaves only the attribute loop. The check below also
							// leaves the name loop, so the scan stops at the first visible
							// attribute.
							break;
						}
					}
					if (show) {
						break;
					}
				}
				// überspringen...
				if (!show) {
					continue;
				}
				groupName = group.getId();
				columnGroup = new ColumnGroup(groupName);
				iterNames = group.getNames().iterator();
				while (iterNames.hasNext()) {
					name = (Group.Name) iterNames.next();
					// Every name gets a subgroup under the group, even one without visible
					// attributes, as long as the group as a whole has at least one.
					columnGroupNames = new ColumnGroup(name.getName());
					columnGroup.add(columnGroupNames);
					iterAdditionalAttributes = name.getAdditionalAttributes().iterator();
					while (iterAdditionalAttributes.hasNext()) {
						additional =
							(Group.AdditionalAttribute) iterAdditionalAttributes.next();
						if (additional.isVisible()) {
							// Wenn DIE Spalte für die Gruppe angezeigt wird, wird sie
							// zuerst zum Tabellenmodell hinzugefügt...
							String colName = additional.getName();
							addColumnToTableModel(model, groupName, name.getName(), colName, rooms);
							// Without a column model (createTableColumn(model, rooms)), only model
							// columns are added. No TableColumns and no header groups are created.
							if (columnModel != null) {
								// In die TableColumn wird nur die Spaltennummer (des
								// Tabellenmodells) und der
								// Spaltenkopf eingetragen...
								tc = new TableColumn(model.getColumnCount() - 1);
								tc.setHeaderValue(colName);
								// The identifier has the same "group.name.value" form as
								// TableModelName.toString. For example, group "A", name "B" and
								// value "value" give "A.B.value".
								tc.setIdentifier(
									groupName + "." + name.getName() + "." + colName);
								columnModel.addColumn(tc);
								columnGroupNames.add(tc);
							}
						}
					}
				}
				if (header != null) {
					header.addColumnGroup(columnGroup);
				}
			}
		}
	}

	/**
	 * Fügt eine neue Spalte zum TableModel hinzu, bei deren Reservierung der gesamte Inhalt der
	 * Spalten (für alle Räume) berechnet wird.
	 * 
	 * @param model TableModel
	 * @param groupName Gruppenname
	 * @param attributeName Spaltenname
	 * @param valueName Wertname
	 * @param rooms Liste mit den Räumen, enthält {@link XMLTagObject}s
	 */
	protected void addColumnToTableModel(
		PDXTableModel model,
		String groupName,
		String attributeName,
		String valueName,
		List rooms) {
		model.addColumn(
			new TableModelName(groupName, attributeName, valueName),
			getColumnData(groupName, attributeName, valueName, rooms));
	}

	// javadoc is inherited
	public Object getDataFor(Object modelName, XMLTagObject room) {
		if (room != null) {
			if (getResolver() != null) {
				// evtl. XMLTagObjectReferencen auflösen
				room = getResolver().resolveXMLTagObjectLink(room);
			}
			if (room != null) {
				if (modelName != null && modelName instanceof TableModelName) {
					// Only the first AdditionalAttributes child with a matching groupLabel is read
					// (see getAdditionalAttribute).
					XMLTagObject additionalAttributes =
						getAdditionalAttribute(
							room.getChildObjects(),
							((TableModelName) modelName).getGroupName());
					if (additionalAttributes != null) {
						List list = new LinkedList();
						Iterator iter = additionalAttributes.getChildObjects().iterator();
						XMLTagObject addionalAttribute;
						while (iter.hasNext()) {
							addionalAttribute = (XMLTagObject) iter.next();
							// Only AdditionalAttribute children whose "name" equals the attribute
							// name contribute. Each one adds the value stored under the value
							// name, so several matching children give several items.
							if (addionalAttribute.hasTagID("AdditionalAttribute")
								&& ((TableModelName) modelName).getAttributeName().equals(
									addionalAttribute.getValue("name"))) {
								list.add(Util.notNull(addionalAttribute.getValue(
										((TableModelName) modelName).getValueName())));
							}
						}
						// Items are trimmed, and empty ones are dropped before joining, so no
						// stray separators appear. Example: " 10 ", "" and "12" give "10, 12". No
						// matching children give "".
						StringBuffer output = new StringBuffer();
						String item;
						boolean first = true;
						iter = list.iterator();
						while (iter.hasNext()) {
							item = ((String) iter.next()).trim();
							if (item.length() > 0) {
								if (!first) {
									output.append(", ");
								} else {
									first = false;
								}
								output.append(item);
							}
						}
						return output.toString();
					}
				}
			}
		}
		// Returns "" for a null room, a reference that resolves to null, a key that is not a
		// TableModelName, or a group label not found in the room. The result is never null.
		return "";
	}

	/**
	 * Berechnet den Inhalt der Spalte für alle Räume.
	 * 
	 * @param groupName Gruppenname
	 * @param attributeName Spaltenname
	 * @param valueName Wertname
	 * @param rooms Liste mit den Räumen, enthält {@link XMLTagObject}s
	 * @return Array mit dem Inhalt der Spalte, NIEMALS <code>null</code>
	 */
	private Object[] getColumnData(
		String groupName,
		String attributeName,
		String valueName,
		List rooms) {
		// One entry per room, at the room's index in rooms, so model row i belongs to room i. An
		// empty room list gives an empty array.
		Object list[] = new Object[rooms.size()];
		TableModelName tmn = new TableModelName(groupName, attributeName, valueName);
		for (int i = 0; i < rooms.size(); i++) {
			list[i] = getDataFor(tmn, (XMLTagObject) rooms.get(i));
		}
		return list;
	}

	/**
	 * Liefert zu einem Gruppennamen die AdditionalAttribute-Gruppe (innerhalb der Liste mit
	 * XMLTagObjects, die wiederum jeweils einen einzelnen Wert darstellen)
	 * 
	 * @param possibleAttributes Liste mit den XMLTagObjects, enthält {@link XMLTagObject}s
	 * @param name gesuchter Name
	 * @return XMLTagObject für die AdditionalAttributes, kann <code>null</code> sein
	 */
	private XMLTagObject getAdditionalAttribute(List possibleAttributes, String name) {
		// A null list or a null name gives null, which getDataFor turns into "".
		if (possibleAttributes != null && name != null) {
			Iterator iter = possibleAttributes.iterator();
			XMLTagObject attribute;
			while (iter.hasNext()) {
				attribute = (XMLTagObject) iter.next();
				// The first match wins. Later AdditionalAttributes elements with the same
				// groupLabel are never read.
				if (attribute.hasTagID("AdditionalAttributes") && name.equals(attribute.getValue("groupLabel"))) {
					return attribute;
				}
			}
		}
		return null;
	}

	// javadoc is inherited
	public boolean needSpecialConfiguration() {
		return true;
	}

	// javadoc is inherited
	public JDialog createSpecialConfigurationDialog(JDialog parent) {
		return new SpecialConfiguration(parent, groups);
	}

	// javadoc is inherited
	public void toXML(Element parent) {
		// The superclass writes its part first. The groups element is appended after it.
		super.toXML(parent);
		Document doc = parent.getOwnerDocument();
		// Without an owner document, no groups element is written.
		if (doc != null) {
			// Written structure: groups, with one group (attribute id) each. Inside is names, with
			// one name (attribute name) each. Inside each name is AdditionalAttributes, with one
			// AdditionalAttribute (attributes name and isVisible) each. The fromXML methods read
			// back exactly these element and attribute names.
			Element groupsNode = doc.createElement(GROUPS_NODE);
			Group group;
			for (Iterator it = groups.iterator(); it.hasNext();) {
				group = (Group) it.next();
				groupsNode.appendChild(group.toXML(doc));
			}
			parent.appendChild(groupsNode);
		}
	}

	// javadoc is inherited
	public void fromXML(Node parent) {
		super.fromXML(parent);
		
		// groups
		NodeList children = parent.getChildNodes();
		Node child;
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);
			// Parsed groups are appended to the current list. Entries already in it are kept.
			if (child != null && GROUPS_NODE.equals(child.getNodeName())) {
				children = child.getChildNodes();
				// alle von diesem Knoten unterhalb liegenden Knoten (Gruppen)...
				Group group;
				for (int ii = 0; ii < children.getLength(); ii++) {
					// Whitespace text nodes and elements that do not form a complete group return
					// null and are skipped.
					group = Group.fromXML(children.item(ii));
					if (group != null) {
						// Eintrag hinzufügen...
						groups.add(group);
					}
				}
			}
		}
	}

	/**
	 * Repräsentiert die Spaltennamen im TableModel (und AdditionalAttribute-XMLTagObject).
	 */
	protected static class TableModelName {

		/** Gruppenname */
		private String groupName;

		/** Spaltenname */
		private String attributeName;

		/** Wertname */
		private String valueName;

		/**
		 * Konstruktor für TableModelName.
		 * 
		 * @param groupName Gruppenname
		 * @param attributeName Spaltenname
		 * @param valueName Wertname
		 */
		public TableModelName(String groupName, String attributeName, String valueName) {
			this.groupName = groupName;
			this.attributeName = attributeName;
			this.valueName = valueName;
		}

		/**
		 * Liefert den Gruppenname.
		 * 
		 * @return Gruppennamen
		 */
		String getGroupName() {
			return groupName;
		}

		/**
		 * Liefert den Spaltenname.
		 * 
		 * @return Spaltennamen
		 */
		String getAttributeName() {
			return attributeName;
		}

		/**
		 * Liefert den Wertname.
		 * 
		 * @return Wertnamen
		 */
		String getValueName() {
			return valueName;
		}

		// javadoc is inherited
		public String toString() {
			// The format is "group.attribute.value". createTableColumnImpl builds its TableColumn
			// identifiers the same way.
			StringBuffer buffer = new StringBuffer();
			buffer.append(groupName);
			buffer.append(".");
			buffer.append(attributeName);
			buffer.append(".");
			buffer.append(valueName);
			return buffer.toString();
		}
	}

	/**
	 * Datenobjekt für die {@link de.alvivik.tools.groupableHeaderTable.ColumnGroup}, bzw. in der
	 * Konfiguration für den ersten Tabelleneintrag (mehrere Names werden in eine Gruppe
	 * zusammengefasst).
	 */
	public static class Group {

		/** Name für das XML-Element für die Gruppe */
		private static final String GROUP_NAME = "group";

		/** Name für das XML-Attribut für die Id der Gruppe */
		private static final String ID_NAME = "id";

		/** Name für das XML-Element für alle Namen der Gruppe */
		private static final String NAMES_NAME = "names";

		/** Name der Gruppe */
		private String id;

		/** Liste enthaltener Spaltennamen, enthält {@link Name}s */
		private List names;

		/**
		 * Konstruktor für Group.
		 * 
		 * @param id Name der Gruppe
		 */
		public Group(String id) {
			this(id, new LinkedList());
		}

		/**
		 * Konstruktor für Group.
		 * 
		 * @param id Name der Gruppe
		 * @param names Liste enthaltener Spaltennamen, enthält {@link Name}s
		 */
		private Group(String id, List names) {
			setId(id);
			setNames(names);
		}

		/**
		 * Setzt den Id der Gruppe. Es wird KEINE Überprüfung der Einmaligkeit durchgeführt!
		 * 
		 * @param newId der neue Id
		 */
		public void setId(String newId) {
			// Only values accepted by Util.checkObject are stored. Otherwise the current id stays,
			// which is null in a new Group.
			if (Util.checkObject(newId)) {
				id = newId;
			}
		}

		/**
		 * Liefert den Id des Gruppe.
		 * 
		 * @return Id der Gruppe
		 */
		public String getId() {
			return id;
		}

		/**
		 * Setzt die Liste enthaltener Spaltennamen.
		 * 
		 * @param names Liste enthaltener Spaltennamen, enthält {@link Name}s
		 */
		private void setNames(List names) {
			this.names = names;
		}

		/**
		 * Liefert die Liste enthaltener Spaltennamen.
		 * 
		 * @return Liste enthaltener Spaltennamen, enthält {@link Name}s
		 */
		public List getNames() {
			return names;
		}

		// javadoc is inherited
		protected Object clone() {
			Group clone = new Group(getId());
			// The new group's list starts empty. Each Name is copied through its own clone, down
			// to the attributes, so edits on the copy never reach the original.
			clone.getNames().clear();
			for (Iterator iter = getNames().iterator(); iter.hasNext();) {
				clone.getNames().add(((Name) iter.next()).clone());
			}
			return clone;
		}

		// javadoc is inherited
		public String toString() {
			return getId();
		}

		/**
		 * Erzeugt das XML-Element für das Objekt.
		 * 
		 * @param doc Dokument, wegen der Factory-Methoden zum Erzeugen neuer Elemente, NIEMALS <code>null</code>
		 * @return das erzeugte Element für <code>doc</code>, NIEMALS <code>null</code>
		 */
		Node toXML(Document doc) {
			Element node = doc.createElement(GROUP_NAME);
			node.setAttribute(ID_NAME, getId());
			// Names hinzufügen...
			Element names = doc.createElement(NAMES_NAME);
			for (Iterator iter = getNames().iterator(); iter.hasNext();) {
				names.appendChild(((Name) iter.next()).toXML(doc));
			}
			node.appendChild(names);
			return node;
		}

		/**
		 * Liefert ein neues {@link Group} zum übergebenen XML-Element.
		 * 
		 * @param node {@link Node}, darf <code>null</code> sein
		 * @return {@link Group} oder <code>null</code>, wenn das {@link Group} nicht erzeugt
		 *         werden konnte
		 */
		static Group fromXML(Node node) {
			// This needs a "group" element with an id attribute and a "names" child. Only the
			// first "names" child is read. Without one the method returns null, and the group is
			// dropped by the caller.
			if (node != null && GROUP_NAME.equals(node.getNodeName())) {
				// Knotennamen sind in Ordnung
				Node idNode = node.getAttributes().getNamedItem(ID_NAME);
				// Prüfen, ob der Node eine ID hat
				if (idNode != null) {
					NodeList children = node.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						if (child != null && NAMES_NAME.equals(child.getNodeName())) {
							List names = new LinkedList();
							Name nameChild;
							NodeList grandChildren = child.getChildNodes();
							for (int ii = 0; ii < grandChildren.getLength(); ii++) {
								nameChild = Name.fromXML(grandChildren.item(ii));
								if (nameChild != null) {
									names.add(nameChild);
								}
							}
							// A names element without a single valid name child still gives a
							// group, with an empty name list.
							return new Group(idNode.getNodeValue(), names);
						}
					}
				}
			}
			return null;
		}

		// KLASSENDEKLARATION: Name
		/** Datenobjekt für den neuen Spaltennamen innerhalb einer {@link Group} */
		public static class Name {

			/** Name für das XML-Element für den Spaltennamen */
			private static final String NAME_NODE = "name";

			/** Name für das XML-Attribut für den Spaltennamen */
			private static final String NAME_ATTRIBUTE = "name";

			/** Name für das XML-Element für das Attribute-Element */
			private static final String ATTRIBUTES_NODE = "AdditionalAttributes";

			/** Spaltenname */
			private String name;

			/** Liste mit den enthaltenen {@link AdditionalAttribute}s */
			private List additionalAttributes;

			/**
			 * Konstruktor für Name.
			 * 
			 * @param name Spaltenname
			 */
			public Name(String name) {
				// Defaults for names created in the dialog or while loading. fromXML uses the
				// private constructor, so a stored attribute list is kept as it is, without these
				// defaults.
				this(name, new LinkedList());
				// Standardwerte, zunächst alle sichtbar
				getAdditionalAttributes().add(new AdditionalAttribute("value", true));
				getAdditionalAttributes().add(new AdditionalAttribute("dimension", true));
				getAdditionalAttributes().add(new AdditionalAttribute("dataType", true));
				getAdditionalAttributes().add(new AdditionalAttribute("dataTypeOther", true));
				getAdditionalAttributes().add(new AdditionalAttribute("description", true));
			}

			/**
			 * Konstruktor für Name.
			 * 
			 * @param name Spaltenname
			 * @param additionalAttributes Liste mit den enthaltenen {@link AdditionalAttribute}s
			 */
			private Name(String name, List additionalAttributes) {
				setName(name);
				setAdditionalAttributes(additionalAttributes);
			}

			/**
			 * Setzt den Namen der Spalte. Es wird KEINE Überprüfung der Einmaligkeit durchgeführt!
			 * 
			 * @param newName der neue Name
			 */
			void setName(String newName) {
				name = newName;
			}

			/**
			 * Liefert den Name des Namens.
			 * 
			 * @return Name des Namens
			 */
			public String getName() {
				return name;
			}

			/**
			 * Setzt die Liste mit den enthaltenen {@link AdditionalAttribute}s
			 * 
			 * @param additionalAttributes Liste mit den enthaltenen {@link AdditionalAttribute}s
			 */
			private void setAdditionalAttributes(List additionalAttributes) {
				this.additionalAttributes = additionalAttributes;
			}

			/**
			 * Liefert die Liste mit den enthaltenen {@link AdditionalAttribute}s, z.B. um sie
			 * zu "modifizieren".
			 * 
			 * @return Liste mit den enthaltenen {@link AdditionalAttribute}s
			 */
			public List getAdditionalAttributes() {
				return additionalAttributes;
			}

			// javadoc is inherited
			public String toString() {
				return getName();
			}

			// javadoc is inherited
			protected Object clone() {
				Name clone = new Name(getName());
				// new Name(String) already adds the five default attributes. They have to be
				// cleared before copying, or the clone would hold the defaults followed by the
				// copied attributes.
				clone.getAdditionalAttributes().clear();
				for (Iterator iter = getAdditionalAttributes().iterator(); iter.hasNext();) {
					clone.getAdditionalAttributes().add(
						((AdditionalAttribute) iter.next()).clone());
				}
				return clone;
			}

			/**
			 * Erzeugt das XML-Element für das Objekt.
			 * 
			 * @param doc Dokument, wegen der Factory-Methoden zum Erzeugen neuer Elemente, NIEMALS <code>null</code>
			 * @return das erzeugte Element für <code>doc</code>, NIEMALS <code>null</code>
			 */
			Node toXML(Document doc) {
				Element node = doc.createElement(NAME_NODE);
				node.setAttribute(NAME_ATTRIBUTE, getName());
				// AdditionalAttributes hinzufügen...
				Element additionalAttributes = doc.createElement(ATTRIBUTES_NODE);
				for (Iterator iter = getAdditionalAttributes().iterator(); iter.hasNext();) {
					additionalAttributes.appendChild(((AdditionalAttribute) iter.next()).toXML(doc));
				}
				node.appendChild(additionalAttributes);
				return node;
			}

			/**
			 * Liefert ein neues {@link Name} zum übergebenen XML-Element.
			 * 
			 * @param node {@link Node}, darf <code>null</code> sein
			 * @return {@link Name} oder <code>null</code>, wenn der {@link Name} nicht erzeugt
			 *         werden konnte
			 */
			static Name fromXML(Node node) {
				if (node != null && NAME_NODE.equals(node.getNodeName())) {
					// Knotennamen sind in Ordnung
					Node nameNode = node.getAttributes().getNamedItem(NAME_ATTRIBUTE);
					// Prüfen, ob der Node einen Namen hat
					if (nameNode != null) {
						NodeList children = node.getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							Node child = children.item(i);
							if (child != null && ATTRIBUTES_NODE.equals(child.getNodeName())) {
								List list = new LinkedList();
								AdditionalAttribute att;
								NodeList grandChildren = child.getChildNodes();
								for (int ii = 0; ii < grandChildren.getLength(); ii++) {
									att = AdditionalAttribute.fromXML(grandChildren.item(ii));
									if (att != null) {
										list.add(att);
									}
								}
								// A name element without an AdditionalAttributes child returns
								// null and is left out of its group.
								return new Name(nameNode.getNodeValue(), list);
							}
						}
					}
				}
				return null;
			}
		}

		// KLASSENDEKLARATION: AdditionalAttribute
		/** Datenobjekt für eine AdditionalAttribute, z.B. um die Anzeige zu ändern */
		public static class AdditionalAttribute {

			/** Name für das XML-Element für AdditionalAttribute */
			private static final String ATTRIBUTE_NODE = "AdditionalAttribute";

			/** Name für das XML-Attribut für den AdditionalAttribute-Namen */
			private static final String NAME_NODE = "name";

			/** Name für das XML-Attribut für die Sichtbarkeit des AdditionalAttributes */
			private static final String VISIBILITY_NODE = "isVisible";

			/** Name des AdditionalAttributes */
			private String name;

			/** Gibt an, ob das AdditionalAttribute sichtbar ist */
			private boolean isVisible;

			/**
			 * Konstruktor für AdditionalAttribute.
			 * 
			 * @param name Name des AdditionalAttribute
			 * @param isVisible Gibt an, ob das AdditionalAttribute sichtbar ist
			 */
			public AdditionalAttribute(String name, boolean isVisible) {
				this.name = name;
				setVisible(isVisible);
			}

			/**
			 * Liefert den Name des AdditionalAttribute.
			 * 
			 * @return Name des AdditionalAttribute
			 */
			public String getName() {
				return name;
			}

			/**
			 * Gibt an, ob das AdditionalAttribute sichtbar sein soll.
			 * 
			 * @param isVisible <code>true</code>, wenn das AdditionalAttribute sichtbar ist
			 */
			public void setVisible(boolean isVisible) {
				this.isVisible = isVisible;
			}

			/**
			 * Gibt an, ob das AdditionalAttribute sichtbar ist.
			 * 
			 * @return <code>true</code>, wenn das AdditionalAttribute sichtbar ist
			 */
			public boolean isVisible() {
				return isVisible;
			}

			// javadoc is inherited
			protected Object clone() {
				// The copy is complete, because an attribute holds only its name and visibility.
				return new AdditionalAttribute(getName(), isVisible());
			}

			// javadoc is inherited
			public String toString() {
				return getName();
			}

			/**
			 * Erzeugt das XML-Element für das Objekt.
			 * 
			 * @param doc Dokument, wegen der Factory-Methoden zum Erzeugen neuer Elemente, NIEMALS <code>null</code>
			 * @return das erzeugte Element für <code>doc</code>, NIEMALS <code>null</code>
			 */
			Node toXML(Document doc) {
				Element node = doc.createElement(ATTRIBUTE_NODE);
				node.setAttribute(NAME_NODE, getName());
				node.setAttribute(VISIBILITY_NODE, String.valueOf(isVisible()));
				return node;
			}

			/**
			 * Liefert ein neues {@link AdditionalAttribute} zum übergebenen XML-Element.
			 * 
			 * @param node {@link Node}, darf <code>null</code> sein
			 * @return {@link AdditionalAttribute} oder <code>null</code>, wenn das {@link AdditionalAttribute} nicht erzeugt werden konnte
			 */
			public static AdditionalAttribute fromXML(Node node) {
				if (node != null && ATTRIBUTE_NODE.equals(node.getNodeName())) {
					// Knotennamen sind in Ordnung
					NamedNodeMap map = node.getAttributes();
					Node nameNode = map.getNamedItem(NAME_NODE);
					Node visibilityNode = map.getNamedItem(VISIBILITY_NODE);
					// Prüfen, ob die Werte angegeben wurden
					if (nameNode != null && visibilityNode != null) {
						String name = nameNode.getNodeValue();
						// Only the exact text "true" makes the attribute visible. "TRUE" or "yes"
						// read as hidden. toXML writes String.valueOf(boolean), which is always
						// "true" or "false".
						boolean isVisible = "true".equals(visibilityNode.getNodeValue()); 
						return new AdditionalAttribute(name, isVisible);
					}
				}
				return null;
			}
		}
	}

	// KLASSENDEKLARATION: SpecialConfiguration
	/** JDialog zur Konfiguration der anzuzeigenden AdditionalAttributes (je Gruppe/Name) */
	private class SpecialConfiguration extends JDialog implements ActionListener {

		private static final long serialVersionUID = 3740427630718079159L;

		// ###############
		// Instanzattribute
		// ###############

		/** Kopie mit allen konfigurierten Gruppen, enthält {@link Group}s */
		private List clonedGroups = new LinkedList();

    	/** Button, um den ausgewählten Gruppen-Namen umzubennen */
    	private JButton groupEditButton;

    	/** Button, um den ausgewählten Gruppen-Namen zu löschen */
    	private JButton groupRemoveButton;

    	/** Button, um den den ausgewählten Gruppen-Namen eine Position vor zu verschieben */
    	private JButton groupUpButton;

    	/** Button, um den den ausgewählten Gruppen-Namen eine Position nach hinten zu verschieben */
    	private JButton groupDownButton;
    	
		/** Button, um den ausgewählten Namen umzubennen */
		private JButton nameEditButton;

		/** Button, um den ausgewählte Namen in der Liste zu löschen */
		private JButton nameRemoveButton;

		/** Button, um den ausgewählte Namen um eine Position nach oben zu verschieben */
		private JButton nameUpButton;

		/** Button, um den ausgewählte Namen um eine Position nach unten zu verschieben */
		private JButton nameDownButton;

		/** Liste mit allen Gruppennamen der definierten Gruppen */
		JList groupList;

		/** Liste mit allen {@link Group.Name}s einer Gruppe */
		JList nameList;

		/** TableModel in dem die {@link Group.AdditionalAttribute}s stehen */
		private DefaultTableModel tableModel;

		/** Tabelle mit den anzuzeigenden {@link Group.AdditionalAttribute}s */
		JTable table;

		/** Button, um das ausgewählte AdditionalAttribute um eine Position nach oben zu verschieben */
		private JButton tableUpButton;

		/** Button, um das ausgewählte AdditionalAttribute um eine Position nach unten zu verschieben */
		private JButton tableDownButton;

		/**
		 * Button, um einer Gruppe einen Namen hinzuzufügen (nur, wenn eine
		 * Gruppe ausgewählt ist).
		 */
		private JButton nameAddButton;

		/**
		 * Konstruktor für SpecialConfiguration.
		 * 
		 * @param parent JDialog
		 * @param groups Liste mit allen konfigurierten Gruppen, enthält {@link Group}s
		 */
		public SpecialConfiguration(JDialog parent, List groups) {
			// The dialog is modal, so setVisible(true) blocks the caller until OK, cancel or ESC
			// disposes it.
			super(parent, Messages.getString("ProfilesSettingsAdditionalAttributesTitle"), true);
			// Liste ohne Referenzen auf die Objekte in der Liste<Group> klonen, damit bei Abbruch
			// die Liste unverändert bleibt...
			Group group;
			for (Iterator iter = groups.iterator(); iter.hasNext();) {
				group = (Group) iter.next();
				clonedGroups.add(group.clone());
			}
			setContentPane(createUI());
			pack();
		}

		/**
		 * Erzeugt das User-Interface.
		 * 
		 * @return {@link JPanel}, NIEMALS <code>null</code>
		 */
		private JPanel createUI() {
			JPanel result = new JPanel();
			result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
			result.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			result.add(initContentPanel());
			result.add(Box.createRigidArea(new Dimension(0, 5)));
			result.add(initButtonPanel());
			
			// Sofern mindestens eine Gruppe konfiguriert ist, wird die erste ausgewählt,
			// wodurch deren Namen in die Liste geladen werden...
			if (groupList.getModel().getSize() > 0) {
				// This runs only after all three panels exist. The selection listener fills
				// nameList and switches the group and name buttons, and those are created in
				// initNameList and initContentTable.
				groupList.setSelectedIndex(0);
			}
			return result;
		}

		/**
		 * Erzeugt das User-Interface mit den Laden/Ok/Abbrechen-Knöpfen.
		 * 
		 * @return {@link Component}, NIEMALS <code>null</code>
		 */
		private Component initButtonPanel() {
			JButton loadFromPDXButton =
				new JButton(Messages.getString("ProfilesSettingsLoad"));
			loadFromPDXButton.setName("loadButton");
			loadFromPDXButton.setActionCommand("loadButton");
			loadFromPDXButton.addActionListener(this);
			// Loading needs the renderer's current model. Without one, the button stays disabled
			// for the life of the dialog.
			loadFromPDXButton.setEnabled(Main.getInstance().getRenderer().getModel() != null);

			JButton okButton = new JButton(Messages.getString("ButtonOk"));
			okButton.setName("okButton");
			okButton.setActionCommand("okButton");
			okButton.addActionListener(this);
			JButton cancelButton = new JButton(Messages.getString("ButtonCancel"));
			cancelButton.setName("cancelButton");
			cancelButton.setActionCommand("cancelButton");
			cancelButton.addActionListener(this);

			// ESC funktioniert auch als Cancel
			cancelButton.registerKeyboardAction(
				this,
				"cancelButton",
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

			JPanel result = new JPanel();
			result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
			result.add(loadFromPDXButton);
			result.add(Box.createHorizontalGlue());
			result.add(okButton);
			result.add(Box.createRigidArea(new Dimension(5, 0)));
			result.add(cancelButton);
			return result;
		}

		/**
		 * Erzeugt das User-Interface mit den Listen und der Tabelle.
		 * 
		 * @return {@link Component}, NIEMALS <code>null</code>
		 */
		private Component initContentPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createRaisedBevelBorder());
			JPanel result = new JPanel();
			result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
			result.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			result.add(initGroupList());
			result.add(Box.createRigidArea(new Dimension(15, 0)));

			result.add(initNameList());
			result.add(Box.createRigidArea(new Dimension(15, 0)));

			result.add(initContentTable());
			panel.add(result);
			return panel;
		}

		/**
		 * Erzeugt das User-Interface mit den Buttons zum Konfigurieren der Gruppen-Namen.
		 * 
		 * @return {@link JComponent}, NIEMALS <code>null</code>
		 */
		private JComponent initGroupList() {
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel panel = new JPanel(new GridBagLayout());
			JLabel headerLabel = new JLabel(Messages.getString("ProfilesSettingsAdditionalAttributesGroup")); 
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			panel.add(headerLabel, gbc);

			// die Liste mit den Gruppennamen...
			DefaultListModel model = new DefaultListModel();
			for (int i = 0; i < clonedGroups.size(); i++) {
				model.add(i, clonedGroups.get(i));
			}
			groupList = new JList(model);
			groupList.setName("groupList");
			groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			groupList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// This also fires when the selection is cleared, for example by model.clear()
					// in loadFromPDX. getSelectedValue is then null, the name list is emptied and
					// the group buttons are disabled.
					selectionChanged((Group) groupList.getSelectedValue());
				}
			});
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			// The list spans ten grid rows, alongside the five buttons and the spacers between
			// them in column 2.
			gbc.gridheight = 10;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane pane = new JScrollPane(groupList);
			pane.setPreferredSize(new Dimension(100, 200));
			panel.add(pane, gbc);

			// Leerspalte...
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

			groupEditButton =
				new JButton(
					Util.createImageIcon(
							"images/profiles/additionalAttributes/edit.png",
							uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			groupEditButton.setName("editGroupButton");
			groupEditButton.setEnabled(false);
			groupEditButton.setActionCommand("editGroupName");
			groupEditButton.addActionListener(this);
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(groupEditButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 2;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			JButton groupAddButton =
				new JButton(
					Util.createImageIcon(
							"images/profiles/additionalAttributes/add.png",
							uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			groupAddButton.setName("addGroupButton");
			groupAddButton.setActionCommand("addGroup");
			groupAddButton.addActionListener(this);
			gbc.gridx = 2;
			gbc.gridy = 3;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(groupAddButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 4;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			groupRemoveButton =
				new JButton(
					Util.createImageIcon(
							"images/profiles/additionalAttributes/remove.png",
							uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			groupRemoveButton.setName("removeGroupButton");
			groupRemoveButton.setEnabled(false);
			groupRemoveButton.setActionCommand("removeGroup");
			groupRemoveButton.addActionListener(this);
			gbc.gridx = 2;
			gbc.gridy = 5;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(groupRemoveButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 6;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 10)), gbc);

			groupUpButton =
				new JButton(
					Util.createImageIcon(
						"images/profiles/up.png",
						uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			groupUpButton.setName("groupUpButton");
			groupUpButton.setToolTipText(Messages.getString("ProfilesSettingsUp")); 
			groupUpButton.setActionCommand("groupUpButton");
			groupUpButton.addActionListener(this);
			groupUpButton.setEnabled(false);
			gbc.gridx = 2;
			gbc.gridy = 7;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(groupUpButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 8;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			groupDownButton =
				new JButton(
					Util.createImageIcon(
						"images/profiles/down.png",
						uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			groupDownButton.setName("groupDownButton");
			groupDownButton.setToolTipText(Messages.getString("ProfilesSettingsDown")); 
			groupDownButton.setActionCommand("groupDownButton");
			groupDownButton.addActionListener(this);
			groupDownButton.setEnabled(false);
			gbc.gridx = 2;
			gbc.gridy = 9;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(groupDownButton, gbc);
			
			return panel;
		}

		/**
		 * Erzeugt das User-Interface mit den Buttons zum Konfigurieren der Namen/Untergruppen-Namen (innerhalb einer Gruppe).
		 * 
		 * @return {@link JComponent}, NIEMALS <code>null</code>
		 */
		private JComponent initNameList() {
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel panel = new JPanel(new GridBagLayout());
			JLabel headerLabel =
				new JLabel(Messages.getString("ProfilesSettingsAdditionalAttributesName"));
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			panel.add(headerLabel, gbc);

			DefaultListModel model = new DefaultListModel();
			// falls mind. eine Gruppe existiert werden die Namen der ersten Gruppe geladen
			ListModel groupListModel = groupList.getModel();
			if (groupListModel.getSize() > 0) {
				Group group = (Group) groupListModel.getElementAt(0);
				List names = group.getNames();
				for (int i = 0; i < names.size(); i++) {
					model.add(i, names.get(i));
				}
			}

			nameList = new JList(model);
			nameList.setName("nameList");
			nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			nameList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectionChanged((Group.Name) nameList.getSelectedValue());
				}
			});
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 10;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane pane = new JScrollPane(nameList);
			pane.setPreferredSize(new Dimension(100, 200));
			panel.add(pane, gbc);

			// Leerspalte...
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

			nameEditButton =
				new JButton(
					Util.createImageIcon(
							"images/profiles/additionalAttributes/edit.png",
							uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			nameEditButton.setName("editNameButton");
			nameEditButton.setEnabled(false);
			nameEditButton.setActionCommand("editNameName");
			nameEditButton.addActionListener(this);
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(nameEditButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 2;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			nameAddButton =
				new JButton(
					Util.createImageIcon(
							"images/profiles/additionalAttributes/add.png",
							uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			nameAddButton.setName("addNameButton");
			nameAddButton.setEnabled(false);
			nameAddButton.setActionCommand("addName");
			nameAddButton.addActionListener(this);
			gbc.gridx = 2;
			gbc.gridy = 3;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(nameAddButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 4;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			nameRemoveButton =
				new JButton(
					Util.createImageIcon(
							"images/profiles/additionalAttributes/remove.png",
							uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			nameRemoveButton.setName("removeNameButton");
			nameRemoveButton.setEnabled(false);
			nameRemoveButton.setActionCommand("removeName");
			nameRemoveButton.addActionListener(this);
			gbc.gridx = 2;
			gbc.gridy = 5;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(nameRemoveButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 6;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 10)), gbc);

			nameUpButton =
				new JButton(
					Util.createImageIcon(
						"images/profiles/up.png",
						uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			nameUpButton.setName("nameUpButton");
			nameUpButton.setToolTipText(Messages.getString("ProfilesSettingsUp")); 
			nameUpButton.setActionCommand("nameUpButton");
			nameUpButton.addActionListener(this);
			nameUpButton.setEnabled(false);
			gbc.gridx = 2;
			gbc.gridy = 7;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(nameUpButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 8;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			nameDownButton =
				new JButton(
					Util.createImageIcon(
						"images/profiles/down.png",
						uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			nameDownButton.setName("nameDownButton");
			nameDownButton.setToolTipText(Messages.getString("ProfilesSettingsDown")); 
			nameDownButton.setActionCommand("nameDownButton");
			nameDownButton.addActionListener(this);
			nameDownButton.setEnabled(false);
			gbc.gridx = 2;
			gbc.gridy = 9;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(nameDownButton, gbc);

			return panel;
		}

		/**
		 * Erzeugt das User-Interface mit der Tabelle für die {@link Group.AdditionalAttribute}-Liste
		 * und den Buttons zum konfigurieren der {@link Group.AdditionalAttribute}s innerhalb von Gruppen (und
		 * Untergruppen).
		 * 
		 * @return {@link JComponent}, NIEMALS <code>null</code>
		 */
		private JComponent initContentTable() {
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel panel = new JPanel(new GridBagLayout());

			table = new JTable();
			table.setName("table");

			tableModel = new DefaultTableModel() {

				private static final long serialVersionUID = 8459071353875913674L;
				

				// nur die erste ("visible"-)Spalte ist editierbar...
				public boolean isCellEditable(int row, int column) {
					return column == 0;
				}

				public Class getColumnClass(int columnIndex) {
					// The column class is taken from row 0. Column 0 holds Booleans, so JTable
					// renders and edits it as a checkbox.
					return getValueAt(0, columnIndex).getClass();
				}
			};
			tableModel.addColumn(Messages.getString("ProfilesSettingsColumnVisible"));
			tableModel.addColumn(Messages.getString("ProfilesSettingsColumnName"));
			table.setModel(tableModel);
			JTableHeader header = table.getTableHeader();
			header.setResizingAllowed(false);
			header.setReorderingAllowed(false);

			TableColumn checkboxColumn = table.getColumnModel().getColumn(0);
			TableCellRenderer headerRenderer = header.getDefaultRenderer();
			Component component =
				headerRenderer.getTableCellRendererComponent(table,
					checkboxColumn.getHeaderValue(), false, false, -1, -1);
			// Spaltenbreite auf die Breite des Spaltenkopfs plus etwas Puffer begrenzen
			int minWidth = component.getMinimumSize().width + 10;
			// Keeps the checkbox column from taking space that the name column needs. Only a
			// maximum is set, so the column can still shrink.
			checkboxColumn.setMaxWidth(minWidth);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectionChanged(table.getSelectedRow());
				}
			});

			tableModel.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					contentChanged(e.getFirstRow(), e.getColumn());
				}
			});

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridheight = 4;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane pane = new JScrollPane(table);
			pane.setPreferredSize(new Dimension(250, 200));
			panel.add(pane, gbc);

			// Leerspalte...
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.gridheight = 4;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

			tableUpButton =
				new JButton(
					Util.createImageIcon(
						"images/profiles/up.png",
						uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			tableUpButton.setName("tableUpButton");
			tableUpButton.setToolTipText(Messages.getString("ProfilesSettingsUp")); 
			tableUpButton.setActionCommand("tableUpButton");
			tableUpButton.addActionListener(this);
			tableUpButton.setEnabled(false);
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(tableUpButton, gbc);
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.VERTICAL;
			panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

			tableDownButton =
				new JButton(
					Util.createImageIcon(
						"images/profiles/down.png",
						uiConfigurationDialogClass == null ? uiConfigurationDialogClass = loadClassByName("de.alvivik.apollo.rendering.config.UIConigurationDialog"): uiConfigurationDialogClass));
			tableDownButton.setName("tableDownButton");
			tableDownButton.setToolTipText(Messages.getString("ProfilesSettingsDown")); 
			tableDownButton.setActionCommand("tableDownButton");
			tableDownButton.addActionListener(this);
			tableDownButton.setEnabled(false);
			gbc.gridx = 2;
			gbc.gridy = 2;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(tableDownButton, gbc);

			return panel;
		}

		/**
		 * Fügt eine neue Gruppe hinzu.
		 */
		private void addNewGroup() {
			String groupname = null;
			Group otherGroup;
			// The prompt repeats until the user cancels (null) or enters a name that no other
			// group uses. A duplicate resets groupname to null, which asks again.
			while (groupname == null) {
				groupname =
					JOptionPane.showInputDialog(
						this,
						Messages.getString("ProfilesSettingsAdditionalAttributesNewText"), 
						Messages.getString("ProfilesSettingsAdditionalAttributesNewTitle"), JOptionPane.INFORMATION_MESSAGE); 
				// reagieren auf CANCEL...
				if (groupname == null) {
					break;
				}
				for (int i = 0; i < clonedGroups.size(); i++) {
					otherGroup = (Group) clonedGroups.get(i);
					// Groups are compared through toString, which returns the id, so the
					// comparison is exact and case-sensitive.
					if (groupname.equals(otherGroup.toString())) {
						Util.showErrorDialog(
							this,
							Messages.getString("ProfilesSettingsAdditionalAttributesNewError", groupname), false); 
						groupname = null;
						break;
					}
				}
			}
			if (groupname != null) {
				// A new group starts without names. It appears in the table only after a name with
				// a visible attribute is added.
				Group newGroup = new Group(groupname);
				clonedGroups.add(newGroup);
				// neue Gruppe anzeigen und gleich auswählen...
				DefaultListModel model = (DefaultListModel) groupList.getModel();
				model.add(model.size(), newGroup);
				groupList.setSelectedValue(newGroup, true);
			}
		}

		/**
		 * Fügt der ausgewählten Gruppe einen neuen Namen hinzu.
		 */
		private void addNewName() {
			// Without a selected group nothing happens. nameAddButton is disabled in that state
			// anyway.
			Group selectedGroup = (Group) groupList.getSelectedValue();
			if (selectedGroup != null) {
				List otherNames = selectedGroup.getNames();
				String nameName = null;
				while (nameName == null) {
					nameName =
						JOptionPane.showInputDialog(
							this,
							Messages.getString("ProfilesSettingsAdditionalAttributesNewNameText"),
							Messages.getString("ProfilesSettingsAdditionalAttributesNewNameTitle"),
							JOptionPane.INFORMATION_MESSAGE); 
					// reagieren auf CANCEL...
					if (nameName == null) {
						break;
					}
					for (int i = 0; i < otherNames.size(); i++) {
						Group.Name otherName = (Group.Name) otherNames.get(i);
						// Names only have to be unique within the selected group. The same name
						// may appear in another group.
						if (nameName.equals(otherName.toString())) {
							Util.showErrorDialog(
								this,
								Messages.getString("ProfilesSettingsAdditionalAttributesNewNameError", nameName), false); 
							nameName = null;
							break;
						}
					}
				}
				if (nameName != null) {
					// New names start with the five default attributes, all visible.
					Group.Name newName = new Group.Name(nameName);
					otherNames.add(newName);
					// neuen Namen anzeigen und gleich auswählen...
					DefaultListModel model = (DefaultListModel) nameList.getModel();
					model.add(model.size(), newName);
					nameList.setSelectedValue(newName, true);
				}
			}
		}

		/**
		 * Diese Methode wird beim Ändern der Gruppenauswahl aufgerufen.
		 * 
		 * @param group die neue Auswahl, kann <code>null</code> sein
		 */
		void selectionChanged(Group group) {
			DefaultListModel nameModel = (DefaultListModel) nameList.getModel();
			// Namenliste auf alle Fälle löschen
			nameModel.clear();
			if (group == null) {
				groupEditButton.setEnabled(false);
				groupRemoveButton.setEnabled(false);
				groupUpButton.setEnabled(false);
				groupDownButton.setEnabled(false);
				nameAddButton.setEnabled(false);
			} else {
				groupEditButton.setEnabled(true);
				groupRemoveButton.setEnabled(true);
				
				int index = groupList.getSelectedIndex();
				// Up is enabled only from index 1 and down only up to the second-to-last entry, so
				// listTableRow never receives an index outside the list.
				groupUpButton.setEnabled(index > 0);
				groupDownButton.setEnabled(index < groupList.getModel().getSize() - 1);
				nameAddButton.setEnabled(true);
				// alle Namen eintragen...
				for (Iterator iter = group.getNames().iterator(); iter.hasNext();) {
					nameModel.addElement(iter.next());
				}
				if (nameModel.size() > 0) {
					nameList.setSelectedIndex(0);
				}
			}
		}

		/**
		 * Diese Methode wird beim Ändern der Namenauswahl aufgerufen.
		 * 
		 * @param name die neue Auswahl, kann <code>null</code> sein
		 */
		void selectionChanged(Group.Name name) {
			// Tabelle auf alle Fälle löschen. Sie zeigt nur die AdditionalAttributes
			// des ausgewählten Namens an
			for (int row = tableModel.getRowCount() - 1; row >= 0; row--) {
				tableModel.removeRow(row);
			}
			if (name == null) {
				nameEditButton.setEnabled(false);
				nameRemoveButton.setEnabled(false);
				nameUpButton.setEnabled(false);
				nameDownButton.setEnabled(false);
			} else {
				nameEditButton.setEnabled(true);
				nameRemoveButton.setEnabled(true);
				
				int index = nameList.getSelectedIndex();
				// Same range rule as for the groups: index 0 cannot move up and the last entry
				// cannot move down.
				nameUpButton.setEnabled(index > 0);
				nameDownButton.setEnabled(index < nameList.getModel().getSize() - 1);
				
				// alle AdditionalAttributes eintragen...
				for (Iterator iter = name.getAdditionalAttributes().iterator(); iter.hasNext();) {
					Group.AdditionalAttribute attribute =
						(Group.AdditionalAttribute) iter.next();
					tableModel.addRow(
						new Object[] {
							new Boolean(attribute.isVisible()), attribute.getName(),
			});
				}
				// Selecting row 0 calls selectionChanged(int) through the selection listener,
				// which sets the table arrow buttons for the new rows.
				table.getSelectionModel().setSelectionInterval(0, 0);
			}
		}

		/**
		 * Diese Methode wird beim Ändern der Tabellenauswahl aufgerufen.
		 * 
		 * @param row Tabellenindex der neuen Auswahl oder -1
		 */
		void selectionChanged(int row) {
			// Ist nichts ausgewählt, sind keine Pfeilknöpfe aktiviert
			if (row == -1) {
				tableUpButton.setEnabled(false);
				tableDownButton.setEnabled(false);
			} else {
				// Same range rule for table rows. Example: with 5 rows, row 0 can only move down
				// and row 4 can only move up.
				tableUpButton.setEnabled(row > 0);
				tableDownButton.setEnabled(row < tableModel.getRowCount() - 1);
			}
		}

		/**
		 * Muss aufgerufen werden, wenn sich (durch den Benutzer) der Inhalt in der Tabelle
		 * geändert hat.
		 * 
		 * @param row Zeile
		 * @param column Spalte
		 */
		void contentChanged(int row, int column) {
			// addRow and removeRow report TableModelEvent.ALL_COLUMNS (-1) as the column, so
			// filling or clearing the table never reaches the update below. Only cell edits do,
			// and only column 0 is editable, so the value read is the Boolean of the checkbox.
			if (row != -1 && column != -1) {
				// The row index is also the index in the selected name's attribute list, because
				// the rows are added from that list in order and moved together with it.
				Boolean visibility = (Boolean) tableModel.getValueAt(row, column);
				// geänderten Wert in der internen Datenstruktur nachführen
				((Group.AdditionalAttribute) ((Group.Name) nameList.getSelectedValue()).getAdditionalAttributes().get(row)).setVisible(visibility.booleanValue()); 
			}
		}

		/**
		 * Verschiebt ein AdditionalAttribute um eine Zeile nach oben.
		 */
		private void tableUpButton() {
			int index = table.getSelectedRow();
			moveTableRow(index, index - 1);
		}

		/**
		 * Verschiebt ein AdditionalAttribute um eine Zeile nach unten.
		 */
		private void tableDownButton() {
			int index = table.getSelectedRow();
			moveTableRow(index, index + 1);
		}

		/**
		 * Verschiebt eine Zeile innerhalb der Tabelle.
		 * 
		 * @param oldIndex alte Zeilennummer
		 * @param newIndex neue Zeilennummer
		 */
		private void moveTableRow(int oldIndex, int newIndex) {
			// in der Liste (wohin das XML übertragen wird) verschieben
			List list =
				((Group.Name) nameList.getSelectedValue()).getAdditionalAttributes();
			// Swaps two neighbouring entries. The entry at newIndex is removed and put back at
			// oldIndex. With [a, b, c], oldIndex 1 and newIndex 0 give remove(0) = a and then
			// add(1, a) = [b, a, c], so b has moved up one place. Moving down works the same way:
			// oldIndex 1 and newIndex 2 give [a, c, b]. This only acts as a move for neighbouring
			// indices. The arrow buttons are enabled only where newIndex stays inside the list.
			list.add(oldIndex, list.remove(newIndex));
			// und im TableModel/Tabelle
			tableModel.moveRow(oldIndex, oldIndex, newIndex);
			table.getSelectionModel().setSelectionInterval(newIndex, newIndex);
			table.scrollRectToVisible(table.getCellRect(newIndex, 0, true));
		}

		/**
		 * Verschiebt einen Eintrag innerhalb der Liste.
		 * 
		 * @param list Liste, in der die Verschiebung durchgeführt wird
		 * @param listComponent Anzeige der Liste, in der die Verschiebung durchgeführt wird
		 * @param oldIndex alte Position
		 * @param newIndex neue Position
		 */
		private void listTableRow(List list, JList listComponent, int oldIndex, int newIndex) {
			// in der Liste (wohin das XML übertragen wird) verschieben
			list.add(oldIndex, list.remove(newIndex));
			// und im ListModel/Liste
			DefaultListModel model = (DefaultListModel) listComponent.getModel();
			// Same neighbour swap as in the list above, applied to the list model, so entry i in
			// the JList stays the same object as entry i in the list.
			model.insertElementAt(model.remove(newIndex), oldIndex);
			listComponent.setSelectedIndex(newIndex);
			listComponent.scrollRectToVisible(
				listComponent.getCellBounds(newIndex, newIndex));
		}

		/**
		 * Verschiebt eine AdditionalAttribute-Gruppe eine Position nach oben.
		 */
		private void groupUpButton() {
			int index = groupList.getSelectedIndex();
			listTableRow(clonedGroups, groupList, index, index - 1);
		}

		/**
		 * Verschiebt eine AdditionalAttribute-Gruppe eine Position nach unten.
		 */
		private void groupDownButton() {
			int index = groupList.getSelectedIndex();
			listTableRow(clonedGroups, groupList, index, index + 1);
		}

		/**
		 * Verschiebt einen Namen in einer AdditionalAttribute-Gruppe eine Position nach oben.
		 */
		private void nameUpButton() {
			int index = nameList.getSelectedIndex();
			Group group = (Group) groupList.getSelectedValue();
			listTableRow(group.getNames(), nameList, index, index - 1);
		}

		/**
		 * Verschiebt einen Namen in einer AdditionalAttribute-Gruppe eine Position nach unten.
		 */
		private void nameDownButton() {
			int index = nameList.getSelectedIndex();
			Group group = (Group) groupList.getSelectedValue();
			listTableRow(group.getNames(), nameList, index, index + 1);
		}

		/**
		 * Entfernt eine AdditionalAttribute-Gruppe aus der Liste (der eingeladenen Gruppen).
		 */
		private void removeGroup() {
			Group group = (Group) groupList.getSelectedValue();
			if (group != null) {
				if (JOptionPane.showConfirmDialog(
					this,
					Messages.getString("ProfilesSettingsAdditionalAttributesRemoveText", group),
					Messages.getString("ProfilesSettingsAdditionalAttributesRemoveTitle"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
					// Gruppe aus der Liste entfernen
					clonedGroups.remove(group);
					// und aus der Anzeige...
					DefaultListModel model = (DefaultListModel) groupList.getModel();
					// The index has to be read before removeElement, because afterwards nothing is
					// selected.
					int index = groupList.getSelectedIndex();
					model.removeElement(group);
					// ist nun kein Element ausgewählt, wird das vorhende verwendet
					if (index - 1 >= 0) {
						groupList.setSelectedIndex(index - 1);
					} else if (index < model.size()) {
						// The previous entry is preferred. Otherwise the entry that moved into the
						// removed slot is selected. Example: removing index 0 of three entries
						// selects the new index 0, which was index 1 before. Removing the only
						// entry leaves nothing selected.
						groupList.setSelectedIndex(index);
					}
				}
			}
		}

		/**
		 * Entfernt einen Namen aus der ausgewählten Gruppe.
		 */
		private void removeName() {
			Group.Name name = (Group.Name) nameList.getSelectedValue();
			Group group = (Group) groupList.getSelectedValue();
			if (group != null) {
				List names = group.getNames();
				if (name != null) {
					if (JOptionPane.showConfirmDialog(
						this,
						Messages.getString("ProfilesSettingsAdditionalAttributesRemoveNameText", name),
						Messages.getString("ProfilesSettingsAdditionalAttributesRemoveNameTitle"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
						// Name aus der Liste entfernen
						names.remove(name);
						// und aus der Anzeige...
						DefaultListModel nameModel = (DefaultListModel) nameList.getModel();
						int index = nameList.getSelectedIndex();
						nameModel.removeElement(name);
						// ist nun kein Element ausgewählt, wird das vorhende verwendet
						if (index - 1 >= 0) {
							nameList.setSelectedIndex(index - 1);
						} else if (index < nameModel.size()) {
							// Same rule for names: the previous entry, else the one that took the
							// removed slot, else nothing.
							nameList.setSelectedIndex(index);
						}
					}
				}
			}
		}

		/**
		 * Benennt eine ausgewählte AdditionalAttribute-Gruppe um.
		 */
		private void editGroupName() {
			Group group = (Group) groupList.getSelectedValue();
			String name = null;
			Group otherGroup;
			while (name == null) {
				name =
					JOptionPane.showInputDialog(
						this,
						Messages.getString("ProfilesSettingsAdditionalAttributesRenameText"), 
						Messages.getString("ProfilesSettingsAdditionalAttributesRenameTitle"), 
						JOptionPane.INFORMATION_MESSAGE);
				// reagieren auf CANCEL...
				if (name == null) {
					break;
				}
				for (int i = 0; i < clonedGroups.size(); i++) {
					otherGroup = (Group) clonedGroups.get(i);
					// The group being renamed is left out of the check, so confirming its current
					// name is accepted.
					if (group != otherGroup && name.equals(otherGroup.toString())) {
						Util.showErrorDialog(
							this,
							Messages.getString("ProfilesSettingsAdditionalAttributesRenameError", name), false); 
						name = null;
						break;
					}
				}
			}
			if (name != null) {
				// setId goes through Util.checkObject. A value that fails that check leaves the
				// old id in place.
				group.setId(name);
				// die Liste muss nun neugezeichnet werden.
				groupList.repaint();
			}
		}

		/**
		 * Benennt ein ausgewählten Eintrag in einer AdditionalAttribute-Gruppe um.
		 */
		private void editNameName() {
			Group.Name nameToEdit = (Group.Name) nameList.getSelectedValue();
			Group group = (Group) groupList.getSelectedValue();
			if (group != null) {
				List names = group.getNames();
				String nameName = null;
				while (nameName == null) {
					nameName =
						JOptionPane.showInputDialog(
							this,
							Messages.getString("ProfilesSettingsAdditionalAttributesRenameNameText"),
							Messages.getString("ProfilesSettingsAdditionalAttributesRenameNameTitle"),
							JOptionPane.INFORMATION_MESSAGE);
					// reagieren auf CANCEL...
					if (nameName == null) {
						break;
					}
					for (int i = 0; i < names.size(); i++) {
						Group.Name otherName = (Group.Name) names.get(i);
						// The edited name is left out of the duplicate check, so keeping its
						// current text is accepted.
						if (nameToEdit != otherName && nameName.equals(otherName.toString())) {
							Util.showErrorDialog(
								this,
								Messages.getString("ProfilesSettingsAdditionalAttributesRenameNameError", nameName), false); 
							nameName = null;
							break;
						}
					}
				}
				if (nameName != null) {
					// The JList holds the same Name object, so changing it and repainting is
					// enough. The model entry does not need to be replaced.
					nameToEdit.setName(nameName);
					// die Liste muss nun neugezeichnet werden.
					nameList.repaint();
				}
			}
		}

		/**
		 * Lädt die Konfiguration mit den verfügbaren AdditionalAttributes-Gruppen aus dem
		 * aktuellen Modell.
		 */
		private void loadFromPDX() {
			String message = Messages.getString("ProfilesSettingsAdditionalAttributesLoadText");
			String title = Messages.getString("ProfilesSettingsAdditionalAttributesLoadTitle");
			// Warnmeldung, da alle bestehenden Einträge verloren gehen, sofern die Liste bereits Einträge enthält...
			if (clonedGroups.isEmpty()
				|| JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
				// alles raus...
				DefaultListModel model = (DefaultListModel) groupList.getModel();
				// Clearing the model drops the selection. Through the listeners this also empties
				// the name list and the table.
				model.clear();
				// ...und die (nun leere) Liste neu füllen
				List parents = null;
				// Without a resolver the parent list stays empty, so loading always ends with the
				// "nothing found" message.
				if (getResolver() != null) {
					parents =
						getResolver().resolveAdditionalAttributesParents(
							Main.getInstance().getRenderer().getModel());
				} else {
					parents = new LinkedList();
				}

				List list = loadAdditionalAttributeConfigDataFromAdditionalAttributeParentList(parents);
				if (list.isEmpty()) {
					clonedGroups = new LinkedList();
					JOptionPane.showMessageDialog(
						this,
						Messages.getString("ProfilesSettingsAdditionalAttributesLoadEmpty"), title, 
						JOptionPane.INFORMATION_MESSAGE);
				} else {
					Group group;
					clonedGroups = new LinkedList();
					for (int i = 0; i < list.size(); i++) {
						// Each loaded group is cloned before it is stored and shown.
						group = (Group) ((Group) list.get(i)).clone();
						// hinzufügen...
						clonedGroups.add(group);
						// und anzeigen...
						model.add(i, group);
					}
					// Selecting the first group fills the name list and the table through the
					// listeners.
					if (model.getSize() > 0) {
						groupList.setSelectedIndex(0);
					}
				}
			}
		}

		/**
		 * Lädt die Konfiguration mit den verfügbaren AdditionalAttribute-Gruppen-Namen.
		 * 
		 * @param parents Liste mit allen AdditionalAttribute-Elternknoten, enthält {@link XMLTagObject}s
		 * @return Liste mit den verfügbaren AdditionalAttribute-Gruppen, enthält {@link Group}s
		 */
		private List loadAdditionalAttributeConfigDataFromAdditionalAttributeParentList(
			List parents) {
			
			// Gruppenname -> (Spaltenname -> Menge der enthaltenen Wertnamen)
			Map groups = new HashMap();

			// für alle parents...
			Iterator iter = parents.iterator();
			List children;
			while (iter.hasNext()) {
				children = ((XMLTagObject) iter.next()).getChildObjects();
				// alle Kind-Elemente durchsuchen...
				Iterator iterChildren = children.iterator();
				while (iterChildren.hasNext()) {
					XMLTagObject child = (XMLTagObject) iterChildren.next();
					if (child.hasTagID("AdditionalAttributes")) {
						// groupName ermitteln, falls nicht vorhanden Element ignorieren...
						String groupName = (String) child.getValue("groupLabel");
						// AdditionalAttributes without a groupLabel are skipped. Elements with the
						// same label under different parents share one map entry.
						if (groupName != null) {
							Map groupData = null;
							Object groupDataObj = groups.get(groupName);
							if (groupDataObj != null) {
								groupData = (Map) groupDataObj;
							} else {
								// groupData muss neu erzeugt werden
								groupData = new HashMap();
								groups.put(groupName, groupData);
							}

							Map namesData = groupData;
							// alle (Kind-)AdditionalAttribute-Elemente ermitteln und ihre
							// Wertnamen je Spalte sammeln
							Iterator iterNames = child.getChildObjects().iterator();
							while (iterNames.hasNext()) {
								XMLTagObject name = (XMLTagObject) iterNames.next();
								Object groupValues;
								// Attributname "name"
								groupValues = name.getValue("name");
								// Children without a "name" value add nothing.
								if (groupValues != null) {
									Set values = null;
									Object namesDataObj = namesData.get(groupValues);
									if (namesDataObj != null) {
										values = (Set) namesDataObj;
									} else {
										values = new HashSet();
										namesData.put(groupValues, values);
									}
									// The keys are copied into a new set, so removing "name"
									// leaves alone whatever collection getKeys returns.
									Set keys = new HashSet(name.getKeys());
									// der Key "name" muss entfernt werden, damit er nicht als Value gespeichert wird
									keys.remove(SECOND_HEADER_VALUE);
									// The sets merge the keys of every AdditionalAttribute with
									// the same name. This covers all parents and all
									// AdditionalAttributes elements that share the group label.
									values.addAll(keys);
								}
							}
						}
					}
				}
			}

			// aus den gesammelten Daten die Gruppen erzeugen...
			List availableGroups = new LinkedList();
			// Groups and names come out of HashMaps, so their order after loading is unrelated to
			// the order in the document.
			iter = groups.entrySet().iterator();
			Map.Entry entry;
			while (iter.hasNext()) {
				entry = (Map.Entry) iter.next();
				Group group = new Group((String) entry.getKey());

				List default01 = group.getNames();
				Iterator iterNames =
					((Map) entry.getValue()).entrySet().iterator();
				while (iterNames.hasNext()) {
					entry = (Map.Entry) iterNames.next();
					Group.Name name = new Group.Name((String) entry.getKey());
					// Zur Anzeige hinzufügen...
					default01.add(name);
					// nur die vorhandenen Wertnamen sind sichtbar
					Set valueNames = (Set) entry.getValue();
					List default02 = name.getAdditionalAttributes();					
					Iterator iter02 = default02.iterator();
					while (iter02.hasNext()) {
						Group.AdditionalAttribute attribute = (Group.AdditionalAttribute) iter02.next();
						// Of the five default attributes, only those whose name occurs as a key in
						// the document stay visible. Example: an AdditionalAttribute with the keys
						// name, value and dimension leaves value and dimension visible, and hides
						// dataType, dataTypeOther and description. Keys outside the five defaults
						// get no entry at all.
						attribute.setVisible(valueNames.contains(attribute.getName()));
					}
				}
				availableGroups.add(group);
			}
			return availableGroups;
		}

		// EREIGNISBEHANDLUNG
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The commands must match the strings given to setActionCommand, and to
			// registerKeyboardAction for ESC. Unknown commands are ignored.
			String action = e.getActionCommand();
			if ("loadButton".equals(action)) {
				loadFromPDX();
			} else if ("okButton".equals(action)) {
				// This assigns the provider's groups field, not the constructor parameter. From
				// now on the provider works with the dialog's copies. Cancel and ESC only dispose
				// the dialog, so their edits are dropped.
				groups = clonedGroups;
				dispose();
			} else if ("cancelButton".equals(action)) {
				dispose();
			} else if ("addGroup".equals(action)) {
				addNewGroup();
			} else if ("removeGroup".equals(action)) {
				removeGroup();
			} else if ("tableUpButton".equals(action)) {
				tableUpButton();
			} else if ("tableDownButton".equals(action)) {
				tableDownButton();
			} else if ("groupUpButton".equals(action)) {
				groupUpButton();
			} else if ("groupDownButton".equals(action)) {
				groupDownButton();
			} else if ("editGroupName".equals(action)) {
				editGroupName();
			} else if ("addName".equals(action)) {
				addNewName();
			} else if ("removeName".equals(action)) {
				removeName();
			} else if ("nameUpButton".equals(action)) {
				nameUpButton();
			} else if ("nameDownButton".equals(action)) {
				nameDownButton();
			} else if ("editNameName".equals(action)) {
				editNameName();
			}
		}
	}

	
	/**
	 * Looks up a class by name. The checked ClassNotFoundException is wrapped in an unchecked
	 * NoClassDefFoundError, with the original kept as cause, so the call can sit inside the icon
	 * expressions without try/catch.
	 */
	static Class loadClassByName(String name) {
		try  {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			 throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
