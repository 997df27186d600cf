package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXModel;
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

/**
 * Template and manufacturer part tab pane entry.
 */
public class ManufacturersRendering extends RenderingObject {
	
	/**
	 * List with approved manufacturer list items of the current tag object.
	 */
	private List approvedManufacturerListItems = null;
	
	/**
	 * Constructor with parent tag object.
	 *
	 * @param parentTagObject
	 * 		Template or manufacturer part object.
	 */
	public ManufacturersRendering(XMLTagObject parentTagObject) {
		super(parentTagObject);
	}
	
	/**
	 * Add child nodes to a node (template or manufacturer part object).
	 *
	 * @param node
	 * 		PDXTreeNode of any type.
	 */
	@Override
	protected void addNodeChildsImpl(PDXTreeNode node) {
		// This builds the cached item list on first use. Both this method and createDisplayContent
		// call it, so whichever runs first fills it.
		createApprovedManufacturerListItems();
		
		PDXModel pdxModel = getMyXMLTagObject().getPDXModel();
		
		// Each list item gets one child node. An item is skipped only when neither it nor its
		// resolved manufacturer part exists.
		for (int i = 0; i < getApprovedManufacturerListItems().size(); i++) {
			XMLTagObject approvedManufacturerListItem = (XMLTagObject) getApprovedManufacturerListItems().get(i);
			
			XMLTagObject manufacturerPart = pdxModel
					.getManufacturerPartForApprovedManufacturerListItem(approvedManufacturerListItem);
			
			if (approvedManufacturerListItem != null || manufacturerPart != null) {
				ManufacturerRendering rendering = new ManufacturerRendering(approvedManufacturerListItem,
						manufacturerPart);
				node.add(new PDXTreeNode(rendering, false, 7, node.getTree()));
			}
		}
	}
	
	/**
	 * Generate panel with the table of approved manufacturers.
	 *
	 * @return JComponent with data, or an empty JPanel if there are no approved manufacturers.
	 */
	@Override
	protected JComponent createDisplayContent() {
		createApprovedManufacturerListItems();
		
		List data = getApprovedManufacturerListItems();
		
		// The null test covers a list the setter refused to store. With no items, a blank panel is
		// shown instead of an empty table.
		if (data == null || data.isEmpty()) {
			return new JPanel();
		}
		
		List componentList = new LinkedList();
		
		String tableID = "manufacturers";
		JTable manuList = UIConfigurationManager
				.getInstance()
				.getSelectedProfile()
				.createTable(this, tableID, data);
		
		generateCompleteTablePanelAndAddToList(componentList, Messages.getString("PanelManufacturerListTitle"),
				manuList, tableID);
		
		return generateListedPanel(componentList);
	}
	
	/**
	 * Fills the list once from the children of the ApprovedManufacturerList child. Without that
	 * child the list stays empty, and it is never rebuilt.
	 */
	private void createApprovedManufacturerListItems() {
		if (getApprovedManufacturerListItems() == null) {
			setApprovedManufacturerListItems(new LinkedList());
			
			XMLTagObject approvedManufacturerList = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(),
					"ApprovedManufacturerList");
			
			if (approvedManufacturerList != null) {
				getApprovedManufacturerListItems().addAll(approvedManufacturerList.getChildObjects());
			}
		}
	}
	
	/**
	 * String representation for manufacturer node.
	 *
	 * @return Name of manufacturer node.
	 */
	@Override
	public String toString() {
		return Messages.getString("ManufacturersName");
	}
	
	/**
	 * List with approved manufacturer list items of the current tag object.
	 *
	 * @return List with approved manufacturer list items.
	 */
	private List getApprovedManufacturerListItems() {
		return approvedManufacturerListItems;
	}
	
	/**
	 * Set list of approved manufacturer list items.
	 *
	 * @param approvedManufacturerListItems
	 * 		List with approved manufacturers.
	 */
	private void setApprovedManufacturerListItems(List approvedManufacturerListItems) {
		// The field is left unchanged when Util.checkObject rejects the argument.
		if (Util.checkObject(approvedManufacturerListItems)) {
			this.approvedManufacturerListItems = approvedManufacturerListItems;
		}
	}
	
}
