/*
 * Lists the children of the tag's "History" element in two forms: as tree leaf nodes, one
 * HistoryItemRendering per entry, and as one table configured by the "history" ID. The entry list
 * is built once on first use and is shared by both paths.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public class HistoryRendering extends RenderingObject {

	/**
	 * Cached list of history entry tags; null means it has not been built yet.
	 */
	private List historyItems = null;


	public HistoryRendering(XMLTagObject myTag) {
		super(myTag);
	}

	protected void addNodeChildsImpl(PDXTreeNode parentNode) {
		createHistoryItemsList();

		for (int i = 0; i < getHistoryItems().size(); i++) {
			XMLTagObject history = (XMLTagObject) getHistoryItems().get(i);
			HistoryItemRendering item = new HistoryItemRendering(history);
			PDXTreeNode chid =
					new PDXTreeNode(item, false, 35, parentNode.getTree());
			parentNode.add(chid);
		}
	}

	protected JComponent createDisplayContent() {
		createHistoryItemsList();

		List items = getHistoryItems();
		// With no entries an empty panel is returned instead of an empty table.
		if ((items == null) || (items.isEmpty())) {
			return new JPanel();
		}

		List myPanelList = new LinkedList();

		// Generate a table from the items list.
		String tableID = "history";
		JTable table =
				UIConfigurationManager.getInstance().getSelectedProfile().createTable(this, tableID, items);

		generateCompleteTablePanelAndAddToList(myPanelList, Messages.getString("PanelHistoryListTitle"), table,
			tableID);
		return generateListedPanel(myPanelList);
	}

	/**
	 * Builds the list only while it is null. When no "History" child exists, the list stays empty
	 * rather than null, so later calls do not search again.
	 */
	private void createHistoryItemsList() {

		if (getHistoryItems() == null) {
			setHistoryItems(new LinkedList());

			XMLTagObject historyTag =
					XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "History");
			if (historyTag != null) {
				// Every child is taken as an entry, with no filtering by tag ID.
				getHistoryItems().addAll(historyTag.getChildObjects());
			}
		}
	}

	public String toString() {
		return Messages.getString("HistoryName");
	}

	private List getHistoryItems() {

		return historyItems;
	}

	private void setHistoryItems(List historyItems) {

		if (Util.checkObject(historyItems)) {
			this.historyItems = historyItems;
		}
	}

}
