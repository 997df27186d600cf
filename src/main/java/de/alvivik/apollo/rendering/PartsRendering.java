package de.alvivik.apollo.rendering;

import de.alvivik.apollo.Main;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.apollo.rendering.config.partsTable.BOMTreeTableListener;
import de.alvivik.apollo.rendering.config.partsTable.PartsTableConfiguration;
import de.alvivik.apollo.rendering.config.partsTable.treeTable.JTreeTable;
import de.alvivik.apollo.rendering.config.partsTable.treeTable.TreeTableModelAdapter;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * Part (right bill of material items) tab entry.
 */
public class PartsRendering extends RenderingObject {
	
	/**
	 * List with right bill of material items of current left tag object.
	 */
	private List rightBillOfMaterialItems;
	
	/**
	 * Index of the last selected tab, restored when the display content is created again.
	 */
	int selectedTab = 0;
	
	/**
	 * Constructor with parent tag object.
	 *
	 * @param parentTagObject
	 * 		Left part object.
	 */
	public PartsRendering(XMLTagObject parentTagObject) {
		super(parentTagObject);
	}
	
	/**
	 * Add child nodes to a left or right part node.
	 *
	 * @param node
	 * 		PDXTreeNode of any type.
	 */
	@Override
	protected void addNodeChildsImpl(PDXTreeNode node) {
		// The list is filled once. Items whose part is unresolved or is a document are already
		// left out.
		createRightBillOfMaterialList();
		
		PDXModel pdxModel = getMyXMLTagObject().getPDXModel();
		
		for (int i = 0; i < getRightBillOfMaterialItems().size(); i++) {
			XMLTagObject billOfMaterialItem = (XMLTagObject) getRightBillOfMaterialItems().get(i);
			
			XMLTagObject itemObject = pdxModel.getItemForBillOfMaterialItem(billOfMaterialItem);
			
			if (billOfMaterialItem != null || itemObject != null) {
				// The BOM item goes first and the resolved part second, matching the PartRendering
				// constructor.
				PartRendering singlePart = new PartRendering(billOfMaterialItem, itemObject);
				
				node.add(new PDXTreeNode(singlePart, false, 10, node.getTree()));
			}
		}
	}
	
	/**
	 * Generate right bill of material panel.
	 *
	 * @return JComponent with list of right parts displayed.
	 */
	@Override
	protected JComponent createDisplayContent() {
		createRightBillOfMaterialList();
		
		List data = getRightBillOfMaterialItems();
		
		// Null covers a list the setter refused to store. With no BOM items, an empty panel is
		// shown instead of the tabs.
		if (data == null || data.isEmpty()) {
			return new JPanel();
		}
		
		JTabbedPane tabs = new JTabbedPane();
		
		tabs.addTab(Messages.getString("PanelBomTab"), createNormalBOMTab(data));
		tabs.addTab(Messages.getString("PanelTreeBomTab"), createTreeBOMTab());
		
		// Records the user's choice so the next call to this method reopens the same tab.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				selectedTab = tabs.getSelectedIndex();
			}
		});
		
		// The range check keeps a stale index from making setSelectedIndex throw.
		if (selectedTab >= 0 && selectedTab < tabs.getTabCount()) {
			tabs.setSelectedIndex(selectedTab);
		}
		
		return tabs;
	}
	
	/**
	 * Flat table of the direct BOM items, built from the selected profile's parts table.
	 */
	private JComponent createNormalBOMTab(List data) {
		List componentList = new LinkedList();
		
		String tableID = "parts";
		JTable partList = UIConfigurationManager
				.getInstance()
				.getSelectedProfile()
				.createTable(this, tableID, data);
		
		generateCompleteTablePanelAndAddToList(componentList, Messages.getString("PanelBomTitle"), partList, tableID);
		
		return generateListedPanel(componentList);
	}
	
	/**
	 * Tree view of the BOM built from the parts table configuration. Without such a configuration
	 * the tab holds an empty listed panel.
	 */
	private JComponent createTreeBOMTab() {
		List componentList = new LinkedList();
		
		String tableID = "parts";
		
		PartsTableConfiguration currentConfig
				= (PartsTableConfiguration) UIConfigurationManager
				.getInstance()
				.getSelectedProfile()
				.getTableConfigurationForID(tableID);
		
		if (currentConfig != null) {
			// A double click selects the first matching node under this tree node and scrolls to
			// it. A wait cursor is shown during the search.
			BOMTreeTableListener listener = new BOMTreeTableListener() {
				public void doubleClicked(JTreeTable treeTable, XMLTagObject item) {
					Container rootComponent = Main.getInstance().getRenderer().getCursorComponent();
					Cursor oldCursor = rootComponent.getCursor();
					rootComponent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					
					PDXTreeNode node = findFirstItem(getTreeNode(), item.getUniqueID());
					
					if (node != null) {
						TreePath path = new TreePath(node.getPath());
						node.getTree().setSelectionPath(path);
						node.getTree().scrollPathToVisible(path);
					}
					
					rootComponent.setCursor(oldCursor);
				}
			};
			// Declared final because the row color provider below reads it.
			final JTreeTable treeTable = currentConfig.createBOMTreeTable(this, getMyXMLTagObject(), listener);
			TableRowColorProvider rowColorProvider = new TableRowColorProvider() {
				public Color getForeground(JTable table, int row) {
					// Rows shift when tree nodes expand or collapse, so each row is mapped back to
					// its tree node before asking for a color.
					TreeTableModelAdapter model = (TreeTableModelAdapter) treeTable.getModel();
					
					Object treeObject = model.nodeForRow(row);
					
					return model.getTreeTableModel().getForeground(treeObject);
				}
			};
			
			// Own width key: the tree table, laid out in its hidden tab too, would else overwrite the
			// widths the flat BOM table stores under the same column identifiers.
			generateCompleteTablePanelAndAddToList(componentList, Messages.getString("PanelBomTitle"), treeTable,
					tableID + "Tree", rowColorProvider);
		}
		
		return generateListedPanel(componentList);
	}
	
	/**
	 * Extract right items list for tab panel display.
	 */
	private void createRightBillOfMaterialList() {
		// Keeps only BOM items from the BillOfMaterial child whose referenced item resolves and is
		// not a document. The list is built once and never rebuilt.
		if (getRightBillOfMaterialItems() == null) {
			setRightBillOfMaterialItems(new LinkedList());
			
			XMLTagObject rightBillOfMaterial = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(),
					"BillOfMaterial");
			
			if (rightBillOfMaterial != null) {
				// Items that fail either test are skipped, so they get neither a child node nor a
				// table row.
				for (int i = 0; i < rightBillOfMaterial.getChildObjects().size(); i++) {
					XMLTagObject rightBillOfMaterialItem = (XMLTagObject) rightBillOfMaterial.getChildObjects().get(i);
					
					XMLTagObject itemObject = rightBillOfMaterialItem.getPDXModel()
							.getItemForBillOfMaterialItem(rightBillOfMaterialItem);
					
					if (itemObject == null || DocumentDetector.isDocumentTag(itemObject)) {
						continue;
					}
					
					getRightBillOfMaterialItems().add(rightBillOfMaterialItem);
				}
			}
		}
	}
	
	/**
	 * String representation of parts node.
	 *
	 * @return Name of parts node.
	 */
	@Override
	public String toString() {
		return Messages.getString("PartsName");
	}
	
	/**
	 * Get list with right bill of material items.
	 *
	 * @return List with right bill of material items.
	 */
	private List getRightBillOfMaterialItems() {
		return rightBillOfMaterialItems;
	}
	
	/**
	 * Set right bill of material items.
	 *
	 * @param rightBillOfMaterialItems
	 * 		List.
	 */
	private void setRightBillOfMaterialItems(List rightBillOfMaterialItems) {
		if (Util.checkObject(rightBillOfMaterialItems)) {
			this.rightBillOfMaterialItems = rightBillOfMaterialItems;
		}
	}
	
}
