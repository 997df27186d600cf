package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.PDXTreeNodeMenuItem;
import de.alvivik.tools.PopupListener;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;

/**
 * Renders one affected item. Its tree children are the part it refers to, when the model resolves
 * one, followed by three markup lists.
 */
public class AffectedItemRendering extends RenderingObject
{

	/**
	 * Create the rendering for a specific xml tag object. The rendering is
	 * branchable, so it can become a parent in a tree.
	 * 
	 * @param theTagObject
	 *            the xml tag object to be rendered.
	 */
	public AffectedItemRendering(XMLTagObject theTagObject)
	{
		super(theTagObject, true);
	}

	/**
	 * Add the child pdxtreenodes of this pdxtreenode to a tree.
	 * 
	 * @param theNode
	 *            the node in the tree where the children should be added.
	 */
	protected void addNodeChildsImpl(PDXTreeNode theNode)
	{
		XMLTagObject tAffectedItemXMLTagObject = getMyXMLTagObject();
		// The model maps this affected item to the item it refers to. On null no part node is
		// added, but the three markup nodes are still added.
		XMLTagObject tItem = tAffectedItemXMLTagObject.getPDXModel().getItemForAffectedItem(tAffectedItemXMLTagObject);
		if (tItem != null)
		{
			PartRendering tRO = new PartRendering(null, tItem);
			PDXTreeNode tNode = new PDXTreeNode(tRO, false, 10, theNode.getTree());
			theNode.add(tNode);
		}
		
		{
			// Markups
			BOMMarkupsRendering tRO = new BOMMarkupsRendering(tAffectedItemXMLTagObject);
			// All three markup renderings get the same affected-item tag object. The order of the
			// adds fixes the child order in the tree: BOM, manufacturer, attachment.
			PDXTreeNode tNode = new AbstractMarkupsRendering.MarkupPDXTreeNode(tRO, true, 31, 32, theNode.getTree());
			theNode.add(tNode);
		}
		
		{
			// Markups
			ManufacturerMarkupsRendering tRO = new ManufacturerMarkupsRendering(tAffectedItemXMLTagObject);
			PDXTreeNode tNode = new AbstractMarkupsRendering.MarkupPDXTreeNode(tRO, true, 33, 34, theNode.getTree());
			theNode.add(tNode);
		}
		
		{
			// Markups
			AttachmentMarkupsRendering tRO = new AttachmentMarkupsRendering(tAffectedItemXMLTagObject);
			PDXTreeNode tNode = new AbstractMarkupsRendering.MarkupPDXTreeNode(tRO, true, 29, 30, theNode.getTree());
			theNode.add(tNode);
		}
	}

	/**
	 * Creates the swing component containing a user friendly rendering of this
	 * object.
	 * 
	 * @return the swing component for this object.
	 */
	protected JComponent createDisplayContent()
	{
		List tVector = new LinkedList();

		// Create the table for the standard attributes of this object.
		DefaultTableModel tDescriptions = generateNewTableModel(true);

		Set tKeys = getMyXMLTagObject().getKeys();
		for (Iterator iterator = tKeys.iterator(); iterator.hasNext();)
		{
			String tKey = null;
			tKey = (String) iterator.next();
			tDescriptions.addRow(new Object[] { tKey, getMyXMLTagObject().getValue(tKey) });
		}
		generateCompleteTablePanelAndAddToList(tVector, Messages.getString("PanelGeneralTitle"), tDescriptions);

		appendAdditionalAttributePanels(tVector, Messages.getString("PanelGeneralTitle"));

		return generateListedPanel(tVector);
	}
	
	/**
	 * Adds a "go to part" control when the referenced item occurs in the tree. One match gives a
	 * direct button, several give a button with a popup menu of the nodes, and none adds nothing.
	 */
	protected List getCustomToolbarButtons()
	{
		List tResult = super.getCustomToolbarButtons();
		XMLTagObject tAffectedItemXMLTagObject = getMyXMLTagObject();
		XMLTagObject tItem = tAffectedItemXMLTagObject.getPDXModel().getItemForAffectedItem(tAffectedItemXMLTagObject);
		if (tItem != null)
		{
			long tUniqueID = tItem.getUniqueID();
			PDXTreeNode tTreeRoot = (PDXTreeNode) getTreeNode().getRoot();
			// The search starts at the tree root. A null result adds no button.
			PDXTreeNode[] tParts = getTopLevelPartNodes(tTreeRoot);
			if (tParts != null)
			{
				List tValidParts = new LinkedList();
				for (int i = 0; i < tParts.length; i++)
				{
					RenderingObject tRO = (RenderingObject) tParts[i].getUserObject();
					XMLTagObject tPartObject = tRO.getMyXMLTagObject();
					// A top-level part counts if its own tag object has the item's unique ID.
					// Matching nodes beneath it also count, so one part can add several entries.
					if (tPartObject != null)
					{
						long tPartID = tPartObject.getUniqueID();
						if (tPartID == tUniqueID)
							tValidParts.add(tParts[i]);
					}

					PDXTreeNode[] tPartItems = findItems(tParts[i], tUniqueID);
					// The loop relies on findItems returning an array, possibly empty, and never
					// null.
					for (int j = 0; j < tPartItems.length; j++)
					{
						tValidParts.add(tPartItems[j]);
					}
				}
				if (tValidParts.size() > 0)
				{
					if (tValidParts.size() == 1)
					{
						tResult.add(createToolbarButton((PDXTreeNode) tValidParts.get(0), Util.createImageIcon("images/goto/part.png", getClass())));
					}
					else
					{
						JButton tButton = new JButton(Util.createImageIcon("images/goto/part.png", getClass()));
						tButton.setFocusable(false);
						JPopupMenu tPopup = new JPopupMenu();
						for (int i = 0; i < tValidParts.size(); i++)
						{
							PDXTreeNode tNode = (PDXTreeNode) tValidParts.get(i);
							tPopup.add(new PDXTreeNodeMenuItem(tNode));
						}
						tButton.addMouseListener(new PopupListener(tPopup));
						tButton.setToolTipText(Messages.getString("PartsName"));
						tResult.add(tButton);
					}
				}
			}
		}
		return tResult;
	}

	/**
	 * The toString method is used to describe a node.
	 * 
	 * @return a translated display string for this node.
	 */
	public String toString()
	{
		// Builds the label from itemIdentifier, plus a space and newRevision when one is set. For
		// example, "4711" with revision "B" gives "4711 B", and without a revision just "4711".
		StringBuffer tResult = new StringBuffer();
		Object tTag = null;
		tTag = getMyXMLTagObject().getValue("itemIdentifier");
		tTag = Util.notNull(tTag);
		tResult.append(tTag);

		String tNewRevision = null;
		tNewRevision = (String) getMyXMLTagObject().getValue("newRevision");
		if (tNewRevision != null)
		{
			tResult.append(" ");
			tResult.append(tNewRevision);
		}

		return tResult.toString();
	}

	
}
