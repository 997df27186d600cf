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

/**
 * Lists the approvers taken from the "Approvers" child of this object, as tree children and as one
 * table.
 */
public class ApproversRendering extends RenderingObject
{
	
	/**
	 * Variable approverItems
	 */
	private List approverItems = null;

	/**
	 * Create the rendering for a specific xml tag object. 
	 * @param theTagObject the xml tag object to be rendered.
	 */
	public ApproversRendering(XMLTagObject theTagObject)
	{
		super(theTagObject);
	}
	
	/**
	 * Add the child pdxtreenodes of this pdxtreenode to a tree.
	 * @param theNode the node in the tree where the children should be added.
	 */
	protected void addNodeChildsImpl(PDXTreeNode theNode)
	{
		// The list is built on first use. Tree building and display both call this first, because
		// the field stays null until then.
		createApproverItemList();
		for(int i = 0; i < getApproverItems().size(); i++)
		{
			ApproverRendering tRO = new ApproverRendering((XMLTagObject) getApproverItems().get(i));
			PDXTreeNode tNode = new PDXTreeNode(tRO, true, 26, theNode.getTree());
			theNode.add(tNode);
		}
	}

	/**
	 * Creates the swing component containing a user friendly rendering of this object.
	 * @return the swing component for this object.
 	*/
	protected JComponent createDisplayContent()
	{
		// Create the table for the standard attributes of this object.
		createApproverItemList();
		List tVector = new LinkedList();
		List tApprovers = getApproverItems();
		// No approvers gives an empty panel instead of a table.
		if (tApprovers != null && ! tApprovers.isEmpty())
		{
			String tTableIdentifier = "approvers";
			JTable tTable = UIConfigurationManager.getInstance().getSelectedProfile().createTable(this, tTableIdentifier, tApprovers);
			generateCompleteTablePanelAndAddToList(tVector, Messages.getString("PanelApproverListTitle"), tTable, tTableIdentifier);
			return generateListedPanel(tVector);
		}
		else
			return new JPanel();
	}

	/**
	 * Wenn noch nicnt geschehen wird hier die Liste der ApproverItem-Kinder erzeugt.
	 */
	private void createApproverItemList()
	{
		// Null means not yet built. Once built the list is kept, even when empty because no
		// "Approvers" child exists.
		if (getApproverItems() == null)
		{
			setApproverItems(new LinkedList());
			XMLTagObject tAI = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "Approvers");
			if (tAI != null)
				getApproverItems().addAll(tAI.getChildObjects());
		}
	}

	/**
	 * The toString method is used to describe a node.
	 * @return a translated display string for this node.
	 */
	public String toString()
	{
		return Messages.getString("ApproversName");
	}
	
	
	/**
	 * Field approverItems
	 */
	private List getApproverItems()
	{
		return approverItems;
	}

	
	/**
	 * Field approverItems
	 */
	private void setApproverItems(List theApproverItems)
	{
		// The list is stored only if Util.checkObject accepts it.
		if (Util.checkObject(theApproverItems))
			approverItems = theApproverItems;
	}
}
