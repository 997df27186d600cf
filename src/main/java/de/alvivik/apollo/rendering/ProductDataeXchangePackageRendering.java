/*
 * Renders the root node of a loaded package: it builds the root's subtree, a toolbar of shortcut
 * buttons to those children, and the package's general data panel. addNodeChildsImpl reads the
 * "Items" child and adds a part node for each top-level item that is not a document, followed by
 * documents, changes and history nodes, filling each new node's children right after attaching it;
 * without an Items child it only logs an error. createToolbar walks the root's children through
 * the tree model, gathering all part nodes behind a single button and giving every other child its
 * own button. createDisplayContent splits the package attributes between a general table and a
 * generated-by table.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.TreeIcons;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;
import de.alvivik.tools.PDXTreeNodeMenuItem;
import de.alvivik.tools.PopupListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class ProductDataeXchangePackageRendering extends RenderingObject {
	
	/**
	 * Use log4j.
	 */
	private static final Logger logger = Logger.getLogger(ProductDataeXchangePackageRendering.class);
	
	/**
	 * Constructor with parent tag object.
	 *
	 * @param parentTagObject
	 * 		tag object.
	 */
	public ProductDataeXchangePackageRendering(XMLTagObject parentTagObject) {
		super(parentTagObject, true);
	}
	
	/**
	 * Add child nodes to root node of a document.
	 *
	 * @param node
	 * 		PDXTreeNode of any type.
	 */
	@Override
	protected void addNodeChildsImpl(PDXTreeNode node) {
		// Null when the package has no Items child, which is handled by the else branch.
		XMLTagObject itemsList = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "Items");
		
		if (itemsList != null) {
			/*
			 * Add top level parts that are no documents to the root document node.
			 */
			PartRendering part = null;
			
			for (int i = 0; i < itemsList.getChildObjects().size(); i++) {
				XMLTagObject item = (XMLTagObject) itemsList.getChildObjects().get(i);
				
				// The value must be exactly "Yes"; a missing attribute or any other spelling skips
				// the item, and documents are left to the documents node instead.
				if (!"Yes".equals(item.getValue("isTopLevel")) || DocumentDetector.isDocumentTag(item)) {
					continue;
				}
				
				// No bill of material item references a top-level part, hence null.
				part = new PartRendering(null, item);
				
				PDXTreeNode nodePart
						= new PDXTreeNode(part, false, 10, node.getTree());
				
				node.add(nodePart);
				
				// Fills the part node's children immediately after it is attached to the root.
				part.addNodeChilds(nodePart);
			}
			
			/*
			 * Generate documents node.
			 */
			DocumentsRendering documents
					= new DocumentsRendering(true, getMyXMLTagObject());
			
			PDXTreeNode nodeDocuments
					= new PDXTreeNode(documents, true, 5, 6, node.getTree());
			
			node.add(nodeDocuments);
			
			documents.addNodeChilds(nodeDocuments);
			
			/*
			 * Generate changes node.
			 */
			ChangesRendering changes
					= new ChangesRendering(getMyXMLTagObject());
			
			PDXTreeNode nodeChanges
					= new PDXTreeNode(changes, true, 2, 3, node.getTree());
			
			node.add(nodeChanges);
			
			changes.addNodeChilds(nodeChanges);
			
			/*
			 * Generate history node.
			 */
			HistoryRendering history
					= new HistoryRendering(getMyXMLTagObject());
			
			PDXTreeNode nodeHistory
					= new PDXTreeNode(history, false, 36, 37, node.getTree());
			
			node.add(nodeHistory);
			
			history.addNodeChilds(nodeHistory);
		}
		else {
			// The Throwable only records a stack trace in the log; the root then gets no children,
			// and the toolbar gets no buttons.
			logger.error("ProductDataeXchangePackage doesn't contain an items object", new Throwable());
		}
	}
	
	/**
	 * Generate toolbar for tree.
	 *
	 * @param expandCollapseButtonsList
	 * 		List to place expand and collapse buttons to.
	 * @return JToolBar for tree.
	 */
	@Override
	protected JToolBar createToolbar(List expandCollapseButtonsList) {
		JToolBar toolbar = new JToolBar();
		
		toolbar.setFloatable(false);
		// Well-known Swing client property asking look-and-feels that honor it to draw the buttons
		// in rollover style.
		toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		
		// Leading glue pushes every button to the right end of the toolbar.
		toolbar.add(Box.createHorizontalGlue());
		
		/*
		 * Generate toolbar with node shortcut buttons.
		 */
		Dimension separatorSize = new Dimension(10, 0);
		
		JButton partsButton = null;
		
		// Stays null until the first part child is seen, so non-null later means at least one part
		// exists.
		List rightParts = null;
		
		if (getTreeNode() != null) {
			// Children are read through the tree model so the buttons follow the order shown in
			// the tree.
			TreeModel treeModel = getTreeNode().getTree().getModel();
			
			PDXTreeNode cNode;
			
			int nChilds = treeModel.getChildCount(getTreeNode());
			
			for (int i = 0; i < nChilds; i++) {
				cNode = (PDXTreeNode) treeModel.getChild(getTreeNode(), i);
				
				if ((RenderingObject) cNode.getUserObject() instanceof PartRendering) {
					// Only the first part child creates the shared parts button, using that node's
					// big icon; later parts just join rightParts.
					if (partsButton == null) {
						rightParts = new LinkedList();
						
						partsButton
								= new JButton(TreeIcons.getIconBig(cNode.getCurrentIconID()));
						
						partsButton.setFocusable(false);
						
						toolbar.add(partsButton);
						
						// A separator follows each button except after the last child; e.g. with
						// three children, separators follow indexes 0 and 1.
						if (i < nChilds - 1) {
							toolbar.addSeparator(separatorSize);
						}
					}
					
					if (rightParts != null) {
						rightParts.add(cNode);
					}
				}
				else {
					// Every non-part child (documents, changes, history) gets its own button that
					// selects that node directly.
					toolbar.add(createRootToolbarButton(cNode));
					
					if (i < nChilds - 1) {
						toolbar.addSeparator(separatorSize);
					}
				}
			}
		}
		
		if (rightParts != null) {
			// A single part behaves like the other buttons; two or more get a popup menu listing
			// each part, with the generic parts name as tooltip.
			if (rightParts.size() == 1) {
				addTooltipAndAction(partsButton, (PDXTreeNode) rightParts.get(0));
			}
			else {
				JPopupMenu partsPopupMenu = new JPopupMenu();
				
				PDXTreeNode cPart;
				
				for (Iterator iterator = rightParts.iterator(); iterator.hasNext(); ) {
					cPart = (PDXTreeNode) iterator.next();
					
					partsPopupMenu.add(new PDXTreeNodeMenuItem(cPart));
				}
				
				if (partsButton != null) {
					partsButton.addMouseListener(new PopupListener(partsPopupMenu));
					partsButton.setToolTipText(Messages.getString("PartsName"));
				}
			}
		}
		
		return toolbar;
	}
	
	/**
	 * Generate tool bar button with node icon and node name as tooltip.
	 *
	 * @param sourceNode
	 * 		PDXTreeNode node to target with button activation.
	 * @return JButton for button bar.
	 */
	private JButton createRootToolbarButton(PDXTreeNode sourceNode) {
		((RenderingObject) sourceNode.getUserObject()).addNodeChilds(sourceNode);
		
		JButton button
				= new JButton(TreeIcons.getIconBig(sourceNode.getCurrentIconID()));
		
		button.setFocusable(false);
		
		addTooltipAndAction(button, sourceNode);
		
		return button;
	}
	
	/**
	 * Set tooltip and action to button.
	 *
	 * @param button
	 * 		JButton.
	 * @param node
	 * 		PDXTreeNode to search at activation.
	 */
	private void addTooltipAndAction(JButton button, PDXTreeNode node) {
		// Tooltip is the node's string form, i.e. the name shown in the tree.
		button.setToolTipText(node.toString());
		
		button.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						// Selects the captured node in its tree and scrolls it into view.
						TreePath path = new TreePath(node.getPath());
						node.getTree().setSelectionPath(path);
						node.getTree().scrollPathToVisible(path);
					}
				}
		);
	}
	
	/**
	 * Generate display info panel with general document data.
	 *
	 * @return JComponent with document general data displayed.
	 */
	@Override
	protected JComponent createDisplayContent() {
		List componentList = new LinkedList();
		
		DefaultTableModel model = generateNewTableModel(true);
		
		String orginatedByContactID = null;
		
		DefaultTableModel generatedByModel = generateNewTableModel(true);
		// These four keys go to the generated-by table; all other keys go to the general table.
		List generatedByKeys = new LinkedList();
		generatedByKeys.add("SoftwareVendor");
		generatedByKeys.add("SoftwareName");
		generatedByKeys.add("Version");
		generatedByKeys.add("BuildNumber");
		
		Set all = getMyXMLTagObject().getKeys();
		String key = null;
		
		for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
			key = (String) iterator.next();
			
			if (generatedByKeys.contains(key)) {
				generatedByModel.addRow(new Object[] {
						key,
						getMyXMLTagObject().getValue(key)
				});
			}
			else {
				// Besides becoming a row of the general table, the originating contact id is
				// remembered for the contact tables added below it.
				if ("originatedByContactUniqueIdentifier".equals(key)) {
					orginatedByContactID = (String) getMyXMLTagObject().getValue(key);
				}
				
				model.addRow(new Object[] {
						key,
						getMyXMLTagObject().getValue(key)
				});
			}
		}
		
		// Panel order: general table, originating contact tables if any, generated-by table, then
		// additional attribute panels.
		generateCompleteTablePanelAndAddToList(componentList, Messages.getString("PanelGeneralTitle"), model);
		
		if (orginatedByContactID != null) {
			generateCompleteContactsTablesAndAddToList(componentList, orginatedByContactID,
					Messages.getString("PanelOriginatedByContactTitle"));
		}
		
		generateCompleteTablePanelAndAddToList(componentList, Messages.getString("PanelGeneratedByTitle"),
				generatedByModel);
		
		appendAdditionalAttributePanels(componentList, Messages.getString("PanelGeneralTitle"));
		
		return generateListedPanel(componentList);
	}
	
	/**
	 * String representation for document node.
	 *
	 * @return Name of document node.
	 */
	@Override
	public String toString() {
		// Fixed localized label, independent of the package data.
		return Messages.getString("PDXPackageName");
	}
	
}
