/*
 * Renders one part node of the tree: a part tag object paired with the bill of material item that
 * references it, which is null for top-level parts. When the part object is present,
 * addNodeChildsImpl hangs eight fixed child renderings under the node, all built on the part
 * except local alternates, which are built on the bill of material item. createDisplayContent
 * lists the part's attributes first and the bill of material item's attributes second, joined by a
 * titled separator only when both sections produced components. toString prefers the selected UI
 * profile's part name and otherwise falls back to identifier plus revision.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.apollo.rendering.config.UIProfile;
import de.alvivik.tools.Messages;
import de.alvivik.tools.TitledSeparator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * Part (right bill of material item) tab entry.
 */
public class PartRendering extends AbstractItemRendering {
	
	/**
	 * Bill of material item that points at this part; the package root passes null for its
	 * top-level parts, so those show no bill of material section.
	 */
	private XMLTagObject fBillOfMaterialItem;
	
	/**
	 * Constructor with parent tag object.
	 *
	 * @param billOfMaterialItem
	 * 		Bill of material item referencing the part, may be null.
	 * @param parentTagObject
	 * 		Left part object.
	 */
	public PartRendering(XMLTagObject billOfMaterialItem, XMLTagObject parentTagObject) {
		super(parentTagObject);
		fBillOfMaterialItem = billOfMaterialItem;
	}
	
	/**
	 * Add child nodes to a left or right part node.
	 *
	 * @param node
	 * 		PDXTreeNode of any type.
	 */
	protected void addNodeChildsImpl(PDXTreeNode node) {
		// Delegates with this node's own tag object; the two-argument form lets the same child set
		// be built for any item object.
		addNodeChildsImpl(node, getMyXMLTagObject());
	}
	
	/**
	 * Add child nodes to a left or right part node.
	 *
	 * @param node
	 * 		PDXTreeNode of any type.
	 * @param itemObject
	 * 		tag object of part.
	 */
	protected void addNodeChildsImpl(PDXTreeNode node, XMLTagObject itemObject) {
		// With a null item object no children are added at all.
		if (itemObject != null) {
			GlobalAlternateItemsRendering globalAlternates = new GlobalAlternateItemsRendering(itemObject);
			node.add(new PDXTreeNode(globalAlternates, true, 42, 43, node.getTree()));
			
			// Built from the bill of material item rather than the part, so it receives null for
			// top-level parts.
			LocalAlternateItemsRendering localAlternates = new LocalAlternateItemsRendering(fBillOfMaterialItem);
			node.add(new PDXTreeNode(localAlternates, true, 44, 45, node.getTree()));
			
			PartsRendering rightBillOfMaterialItems = new PartsRendering(itemObject);
			node.add(new PDXTreeNode(rightBillOfMaterialItems, true, 11, 12, node.getTree()));
			
			DocumentsRendering documents = new DocumentsRendering(false, itemObject);
			node.add(new PDXTreeNode(documents, true, 5, 6, node.getTree()));
			
			ManufacturersRendering manufacturers = new ManufacturersRendering(itemObject);
			node.add(new PDXTreeNode(manufacturers, true, 8, 9, node.getTree()));
			
			CharacteristicsRendering characteristics = new CharacteristicsRendering(itemObject);
			node.add(new PDXTreeNode(characteristics, false, 14, 15, node.getTree()));
			
			HistoryRendering history = new HistoryRendering(itemObject);
			node.add(new PDXTreeNode(history, false, 36, 37, node.getTree()));
			
			ChangeHistoryRendering changeHistory = new ChangeHistoryRendering(itemObject);
			node.add(new PDXTreeNode(changeHistory, true, 39, 40, node.getTree()));
		}
	}
	
	/**
	 * Generate display info panel with general part data.
	 *
	 * @return JComponent with general part data displayed.
	 */
	@Override
	protected JComponent createDisplayContent() {
		List componentList = new LinkedList();
		
		// Item content must come first: the separator in the next call is only inserted when
		// componentList already holds components.
		createItemDisplayContent(componentList, getMyXMLTagObject());
		createBillOfMaterialItemDisplayContent(componentList);
		
		return generateListedPanel(componentList);
	}
	
	protected void createItemDisplayContent(List componentList, XMLTagObject itemObject) {
		if (itemObject != null) {
			DefaultTableModel model = generateNewTableModel(true);
			
			String originatorContactID = null;
			
			Set all = itemObject.getKeys();
			String key = null;
			
			for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
				key = (String) iterator.next();
				
				// The owner contact key is still listed as an ordinary row; its value is just
				// remembered for the contact tables below.
				if ("ownerContactUniqueIdentifier".equals(key)) {
					originatorContactID = (String) itemObject.getValue(key);
				}
				
				model.addRow(new Object[] {
						key,
						itemObject.getValue(key)
				});
			}
			
			generateCompleteTablePanelAndAddToList(componentList, Messages.getString("PanelGeneralTitle"), model);
			
			// Skipped when the key is absent or its value is null.
			if (originatorContactID != null) {
				generateCompleteContactsTablesAndAddToList(componentList, originatorContactID,
						Messages.getString("PanelOwnerContactTitle"));
			}
			
			appendAdditionalAttributePanels(componentList, Messages.getString("PanelGeneralTitle"));
		}
	}
	
	protected void createBillOfMaterialItemDisplayContent(List componentList) {
		// Bill of material panels are collected separately so the separator can be placed in front
		// of them before they join componentList.
		List displayList = new LinkedList();
		
		if (fBillOfMaterialItem != null) {
			DefaultTableModel model = generateNewTableModel(true);
			
			Set all = fBillOfMaterialItem.getKeys();
			String key = null;
			
			for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
				key = (String) iterator.next();
				
				model.addRow(new Object[] {
						key,
						fBillOfMaterialItem.getValue(key)
				});
			}
			
			String refDesignators = PDXModel.createReferenceDesignatorsString(fBillOfMaterialItem);
			// Appended as an extra row only for a non-empty string, so items without reference
			// designators get no empty row.
			if (refDesignators != null && refDesignators.length() > 0) {
				model.addRow(new Object[] {
						"referenceDesignatorNames",
						refDesignators
				});
			}
			
			generateCompleteTablePanelAndAddToList(displayList, Messages.getString("PanelGeneralTitle"), model);
			
			appendAdditionalAttributePanels(displayList, fBillOfMaterialItem, Messages.getString("PanelGeneralTitle"));
		}
		
		// Example: a top-level part has no bill of material item, so displayList stays empty and
		// no separator appears; a null part with a bill of material item leaves componentList
		// empty, so the bill of material panels appear alone.
		if (componentList.size() > 0 && displayList.size() > 0) {
			componentList.add(new TitledSeparator(Messages.getString("BOMData")));
		}
		componentList.addAll(displayList);
	}
	
	/**
	 * Generate string representation for part node.
	 */
	@Override
	public String toString() {
		return toStringImpl(getMyXMLTagObject());
	}
	
	public String toStringImpl(XMLTagObject itemObject) {
		UIProfile activeProfile = UIConfigurationManager.getInstance().getSelectedProfile();
		
		// A selected profile always decides the name; the fallback below only runs without one.
		if (activeProfile != null) {
			return activeProfile.generatePartName(itemObject);
		}
		
		StringBuffer name = new StringBuffer();
		
		// Fallback example: itemIdentifier "A100" with revisionIdentifier "B" gives "A100 B";
		// without a revision it gives "A100".
		name.append(itemObject.getValue("itemIdentifier"));
		
		String revID = (String) itemObject.getValue("revisionIdentifier");
		
		if (revID != null) {
			name.append(" ");
			name.append(revID);
		}
		
		return name.toString();
	}
	
}
