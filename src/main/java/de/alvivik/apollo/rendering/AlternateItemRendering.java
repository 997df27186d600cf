package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.TitledSeparator;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * Renders an alternate part. The tag object is the alternate part and fItem is the item it belongs
 * to. Tree children, toolbar, foreground colour and label all come from fItem.
 */
public class AlternateItemRendering extends PartRendering
{

	private XMLTagObject fItem;

	/**
	 * Create the rendering for a specific xml tag object.
	 * 
	 * @param theTagObject
	 *            the xml tag object to be rendered.
	 * @param theItem
	 *            the item this alternate part belongs to.
	 */
	public AlternateItemRendering(XMLTagObject theTagObject, XMLTagObject theItem)
	{
		super(null, theTagObject);
		fItem = theItem;
	}

	/**
	 * Add the child pdxtreenodes of this pdxtreenode to a tree.
	 * 
	 * @param theNode
	 *            the node in the tree where the children should be added.
	 */
	protected void addNodeChildsImpl(PDXTreeNode theNode)
	{
		addNodeChildsImpl(theNode, fItem);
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
		// The item's panels come first and the alternate part's panels follow them.
		createItemDisplayContent(tVector, fItem);

		createAlternateItemDisplayContent(tVector);

		return generateListedPanel(tVector);
	}

	/**
	 * Appends the panels for the attributes of the alternate part to the list.
	 * 
	 * @param theVector
	 *            the list the panels are added to.
	 */
	private void createAlternateItemDisplayContent(List theVector)
	{
		// The alternate part's panels are collected separately so a separator can be put in front
		// of them.
		List tVector = new LinkedList();
		XMLTagObject tOtherPart = getMyXMLTagObject();
		if (tOtherPart != null)
		{
			DefaultTableModel tDescriptionModel = generateNewTableModel(true);

			Set tKeys = tOtherPart.getKeys();
			for (Iterator iterator = tKeys.iterator(); iterator.hasNext();)
			{
				String tKey = null;
				tKey = (String) iterator.next();
				tDescriptionModel.addRow(new Object[] { tKey, tOtherPart.getValue(tKey) });
			}
			generateCompleteTablePanelAndAddToList(tVector, Messages.getString("PanelGeneralTitle"), tDescriptionModel);

			appendAdditionalAttributePanels(tVector, tOtherPart, Messages.getString("PanelGeneralTitle"));
		}

		// The separator is added only when both sides have panels, so it never stands first or
		// alone at the end.
		if (theVector.size() > 0 && tVector.size() > 0)
			theVector.add(new TitledSeparator(Messages.getString("AlternatePartData")));

		theVector.addAll(tVector);

	}

	protected List getCustomToolbarButtons()
	{
		return getCustomToolbarButtonsImpl(fItem);
	}

	public Color getForeground()
	{
		return getForegroundImpl(fItem);
	}
	
	/**
	 * The toString method is used to describe a node.
	 * 
	 * @return a translated display string for this node.
	 */
	public String toString()
	{
		return toStringImpl(fItem);
	}
}
