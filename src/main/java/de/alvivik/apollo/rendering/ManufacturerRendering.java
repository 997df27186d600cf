/*
 * Renders a manufacturer part together with the approved manufacturer list entry that referenced
 * it. When the part tag exists, it gets suppliers, attachments and history holders as tree
 * children. The display first shows panels built from the part's attributes and contacts. It then
 * shows panels from the list entry, which omit identifier fields repeated from the part. A titled
 * separator divides the two groups when both have content. A map of the part's values links the
 * two halves.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.TitledSeparator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

public class ManufacturerRendering extends RenderingObject {

	/**
	 * Approved manufacturer list entry shown after the part's own data and used as the label
	 * fallback; the part tag itself may be null.
	 */
	private XMLTagObject fApprovedManufacturerListItem;

	public ManufacturerRendering(XMLTagObject fApprovedManufacturerListItem, XMLTagObject myTag) {
		super(myTag, true);

		this.fApprovedManufacturerListItem = fApprovedManufacturerListItem;
	}

	protected void addNodeChildsImpl(PDXTreeNode parentNode) {
		XMLTagObject myTag = getMyXMLTagObject();
		// Without a part tag no children are added.
		if (myTag != null) {
			SuppliersRendering supplierHolder = new SuppliersRendering(myTag);
			PDXTreeNode suppliers =
					new PDXTreeNode(supplierHolder, true, 21,
						22, parentNode.getTree());
			parentNode.add(suppliers);

			AttachmentsRendering attachmentsHolder = new AttachmentsRendering(myTag);
			PDXTreeNode attachments =
					new PDXTreeNode(attachmentsHolder, true, 5,
						6, parentNode.getTree());
			parentNode.add(attachments);

			HistoryRendering historyHolder = new HistoryRendering(myTag);
			PDXTreeNode history =
					new PDXTreeNode(historyHolder, false, 36, 37,
						parentNode.getTree());
			parentNode.add(history);
		}
	}

	protected JComponent createDisplayContent() {
		List myPanelList = new LinkedList();
		// Holds every key and value of the part so the list-entry table below can drop identifier
		// fields whose values are identical.
		Map generalData = new HashMap();

		XMLTagObject myTag = getMyXMLTagObject();
		if (myTag != null) {
			DefaultTableModel model;
			Set keys;
			Object value;

			model = generateNewTableModel(true);
			String manContactUID = null;
			String ownerContactUID = null;
			keys = myTag.getKeys();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				// Contact keys are still listed as rows; their values are also kept so the contact
				// panels can be built after the table.
				if ("manufacturerContactUniqueIdentifier".equals(key)) {
					manContactUID = (String) myTag.getValue(key);
				} else if ("ownerContactUniqueIdentifier".equals(key)) {
					ownerContactUID = (String) myTag.getValue(key);
				}
				value = myTag.getValue(key);
				model.addRow(new Object[] { key, value });
				generalData.put(key, value);
			}
			generateCompleteTablePanelAndAddToList(myPanelList, Messages.getString("PanelGeneralTitle"),
				model);
			if (manContactUID != null) {
				generateCompleteContactsTablesAndAddToList(myPanelList, manContactUID,
					Messages.getString("PanelManufacturerContactTitle"));
			}
			if (ownerContactUID != null) {
				generateCompleteContactsTablesAndAddToList(myPanelList, ownerContactUID,
					Messages.getString("PanelOwnerContactTitle"));
			}
			appendAdditionalAttributePanels(myPanelList, Messages.getString("PanelGeneralTitle"));
		}

		List approvedManuList = new LinkedList();
		if (fApprovedManufacturerListItem != null) {
			DefaultTableModel model;
			Set keys;

			model = generateNewTableModel(true);
			String manContactUID = null;
			keys = fApprovedManufacturerListItem.getKeys();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				Object value = fApprovedManufacturerListItem.getValue(key);
				// Because && binds tighter than ||, a row is skipped only when the key is one of
				// the three identifiers and its value equals the part's value. For example,
				// manufacturerPartIdentifier "X1" in both is skipped, while "X2" against the
				// part's "X1" is shown. Any other key is always shown.
				if ((!"manufacturerPartIdentifier".equals(key))
						&& (!"manufacturerPartUniqueIdentifier".equals(key))
						&& (!"manufacturerContactUniqueIdentifier".equals(key))
						|| (!value.equals(generalData.get(key)))) {
					// The contact is captured only when its row survives the filter, so a contact
					// identical to the part's does not produce a second contact panel.
					if ("manufacturerContactUniqueIdentifier".equals(key)) {
						manContactUID = (String) fApprovedManufacturerListItem.getValue(key);
					}
					model.addRow(new Object[] { key, value });
				}
			}
			// The general table is added only when at least one row survived the filter.
			if (model.getRowCount() > 0) {
				generateCompleteTablePanelAndAddToList(approvedManuList, Messages.getString("PanelGeneralTitle"),
					model);
			}
			if (manContactUID != null) {
				generateCompleteContactsTablesAndAddToList(approvedManuList, manContactUID,
					Messages.getString("PanelManufacturerContactTitle"));
			}
			// These additional attribute panels are built from the list entry tag, not from the
			// part.
			appendAdditionalAttributePanels(approvedManuList, fApprovedManufacturerListItem,
				Messages.getString("PanelGeneralTitle"));
		}

		// The separator is added only when both groups have panels, so it never sits first or
		// last.
		if ((myPanelList.size() > 0) && (approvedManuList.size() > 0)) {
			myPanelList.add(new TitledSeparator(Messages.getString("ApprovedManufacturerData")));
		}
		myPanelList.addAll(approvedManuList);

		return generateListedPanel(myPanelList);
	}

	public String toString() {
		String retStr = null;

		XMLTagObject myTag = getMyXMLTagObject();

		if (myTag != null) {
			retStr = (String) myTag.getValue("manufacturerName");
		}

		// Fallback order is the part's manufacturerName, then the entry's manufacturedBy,
		// description and manufacturerPartIdentifier. If all are missing, null is returned.
		if (retStr == null) {
			retStr = (String) fApprovedManufacturerListItem.getValue("manufacturedBy");
			if (retStr == null) {
				retStr = (String) fApprovedManufacturerListItem.getValue("description");
				if (retStr == null) {
					retStr = (String) fApprovedManufacturerListItem.getValue("manufacturerPartIdentifier");
				}
			}
		}

		return retStr;
	}

}
