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

/**
 * Renders one approver. It is created branchable but adds no tree children.
 */
public class ApproverRendering extends RenderingObject
{

	/**
	 * Create the rendering for a specific xml tag object. The rendering is
	 * branchable, so it can become a parent in a tree.
	 * 
	 * @param theTagObject
	 *            the xml tag object to be rendered.
	 */
	public ApproverRendering(XMLTagObject theTagObject)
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
		String tApproverContactUUID = null;
		String tALternateApproverContactUUID = null;
		Set tKeys = getMyXMLTagObject().getKeys();
		for (Iterator iterator = tKeys.iterator(); iterator.hasNext();)
		{
			String tKey = null;
			tKey = (String) iterator.next();
			// While every attribute is listed, the two contact identifiers are also remembered.
			// They still appear as rows in the general table.
			if ("approverContactUniqueIdentifier".equals(tKey))
				tApproverContactUUID = (String) getMyXMLTagObject().getValue(tKey);
			else if ("alternateApproverContactUniqueIdentifier".equals(tKey))
				tALternateApproverContactUUID = (String) getMyXMLTagObject().getValue(tKey);

			tDescriptions.addRow(new Object[] { tKey, getMyXMLTagObject().getValue(tKey) });
		}

		generateCompleteTablePanelAndAddToList(tVector, Messages.getString("PanelGeneralTitle"), tDescriptions);
		// Contact tables follow the general table, approver before alternate approver. Each
		// appears only when its key is present with a non-null value.
		if (tApproverContactUUID != null)
		{
			generateCompleteContactsTablesAndAddToList(tVector, tApproverContactUUID, Messages.getString("PanelApproverContactTitle"));
		}
		if (tALternateApproverContactUUID != null)
		{
			generateCompleteContactsTablesAndAddToList(tVector, tALternateApproverContactUUID, Messages.getString("PanelAlternateApproverContactTitle"));
		}
		
		appendAdditionalAttributePanels(tVector, Messages.getString("PanelGeneralTitle"));

		return generateListedPanel(tVector);
	}

	/**
	 * The toString method is used to describe a node.
	 * 
	 * @return a translated display string for this node.
	 */
	public String toString()
	{
		// The label is approverName passed through Util.notNull. The cast requires that value to
		// be a String.
		return (String) Util.notNull(getMyXMLTagObject().getValue("approverName"));
	}
}
