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
 * Lists the affected items taken from the "AffectedItems" child of this object, as tree children
 * and as one table.
 */
public class AffectedItemsRendering extends RenderingObject
{

	/**
	 * Variable affectedItems
	 */
	private List affectedItems = null;

	/**
	 * Create the rendering for a specific xml tag object.
	 * 
	 * @param theTagObject
	 *            the xml tag object to be rendered.
	 */
	public AffectedItemsRendering(XMLTagObject theTagObject)
	{
		super(theTagObject);
	}

	/**
	 * Add the child pdxtreenodes of this pdxtreenode to a tree.
	 * 
	 * @param theNode
	 *            the node in the tree where the children should be added.
	 */
	protected void addNodeChildsImpl(PDXTreeNode theNode)
	{
		// The list is built on first use. Tree building and display both call this first, because
		// the field stays null until then.
		createAffectedItemsList();
		for(int i = 0; i < getAffectedItems().size(); i++)
		{
			AffectedItemRendering tRO = new AffectedItemRendering((XMLTagObject) getAffectedItems().get(i));
			PDXTreeNode tNode = new PDXTreeNode(tRO, false, 23, theNode.getTree());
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
		// Create the table for the standard attributes of this object.
		createAffectedItemsList();
		List tVector = new LinkedList();
		List tAffectedItems = getAffectedItems();
		// No affected items gives an empty panel instead of a table.
		if (tAffectedItems != null && !tAffectedItems.isEmpty())
		{
			String tTableIdentifier = "affectedItems";
			// The same identifier selects the profile's table definition and names the panel's
			// table.
			JTable tTable = UIConfigurationManager.getInstance().getSelectedProfile().createTable(this, "affectedItems", tAffectedItems);
			generateCompleteTablePanelAndAddToList(tVector, Messages.getString("PanelAffectedItemListTitle"), tTable, tTableIdentifier);
			return generateListedPanel(tVector);
		}
		else
			return new JPanel();
	}

	/**
	 * Wenn noch nicnt geschehen wird hier die Liste der AffectedItem-Kinder
	 * erzeugt.
	 */
	private void createAffectedItemsList()
	{
		// Null means not yet built. Once built the list is kept, even when empty because no
		// "AffectedItems" child exists.
		if (getAffectedItems() == null)
		{
			setAffectedItems(new LinkedList());
			XMLTagObject tAI = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "AffectedItems");
			if (tAI != null)
				getAffectedItems().addAll(tAI.getChildObjects());
		}
	}

	/**
	 * The toString method is used to describe a node.
	 * 
	 * @return a translated display string for this node.
	 */
	public String toString()
	{
		return Messages.getString("AffectedItemsName");
	}

	/**
	 * Field affectedItems
	 */
	private List getAffectedItems()
	{
		return affectedItems;
	}

	/**
	 * Field affectedItems
	 */
	private void setAffectedItems(List theAffectedItems)
	{
		// The list is stored only if Util.checkObject accepts it.
		if (Util.checkObject(theAffectedItems))
			affectedItems = theAffectedItems;
	}
}
