/*
 * Shows a single history entry. Every key and value of its tag goes into one general table. If a
 * "userContactUniqueIdentifier" key is present, its contact tables follow, then the additional
 * attribute panels. The tree label is the entry's "action" value.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

public class HistoryItemRendering extends RenderingObject {

	public HistoryItemRendering(XMLTagObject historyItemTag) {
		super(historyItemTag, true);
	}

	/**
	 * History entries are leaves, so no child nodes are added.
	 */
	protected void addNodeChildsImpl(PDXTreeNode parentNode) {
		// nothing to do
	}

	protected JComponent createDisplayContent() {
		List myPanelList = new LinkedList();
		DefaultTableModel model = generateNewTableModel(true);
		String userUID = null;

		Set keys = getMyXMLTagObject().getKeys();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			// The key is still added as a row below; its value is also kept so the contact panels
			// can be built after the table.
			if ("userContactUniqueIdentifier".equals(key)) {
				userUID = (String) getMyXMLTagObject().getValue(key);
			}
			model.addRow(new Object[] { key, getMyXMLTagObject().getValue(key) });
		}
		generateCompleteTablePanelAndAddToList(myPanelList, Messages.getString("PanelGeneralTitle"), model);

		if (userUID != null) {
			generateCompleteContactsTablesAndAddToList(myPanelList, userUID, Messages.getString("PanelUserContactTitle"));
		}

		appendAdditionalAttributePanels(myPanelList, Messages.getString("PanelGeneralTitle"));

		return generateListedPanel(myPanelList);
	}

	public String toString() {
		return (String) Util.notNull(getMyXMLTagObject().getValue("action"));
	}

}
