package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.TreeIcons;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;
import de.alvivik.tools.PDXTreeNodeMenuItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Shows the attachment markups of an object. A double click on a row jumps to the attachment it
 * matches in the tree.
 */
public class AttachmentMarkupsRendering extends AbstractMarkupsRendering
{
	
	/**
	 * Create the rendering for a specific xml tag object. 
	 * @param theTagObject the xml tag object to be rendered.
	 */
	public AttachmentMarkupsRendering(XMLTagObject theTagObject)
	{
		super(theTagObject);
	}

	/**
	 * Diese Methode erzeugt eine Liste mit <code>Markup</code> Objekten.
	 * @return die Liste der Markups.
	 */
	protected List createMarkupList()
	{
		List tResult = new LinkedList();
		// Only "AttachmentMarkup" children become Markup entries. Other tags are skipped.
		XMLTagObject tMarkups = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "AttachmentMarkups");
		if (tMarkups != null)
		{
			List tMarkupChilds = tMarkups.getChildObjects();
			for (Iterator iterator = tMarkupChilds.iterator(); iterator.hasNext();)
			{
				XMLTagObject tTag = (XMLTagObject) iterator.next();
				if (tTag.hasTagID("AttachmentMarkup"))
				{
					String tModifictaion = (String) tTag.getValue("globalMarkupTypeCode");
					// Old and new rows are each unwrapped to their inner "Attachment" tag. Either
					// side stays null when the row or the Attachment inside it is absent.
					XMLTagObject tOldRow = XMLTagObject.getObject(tTag.getChildObjects(), "AttachmentMarkupRowOld");
					if (tOldRow != null)
						tOldRow = XMLTagObject.getObject(tOldRow.getChildObjects(), "Attachment");
					
					XMLTagObject tNewRow = XMLTagObject.getObject(tTag.getChildObjects(), "AttachmentMarkupRowNew");
					if (tNewRow != null)
						tNewRow = XMLTagObject.getObject(tNewRow.getChildObjects(), "Attachment");
					
					tResult.add(new Markup(tModifictaion, tOldRow, tNewRow));
				}
				
			}
		}
		return tResult;
	}

	 
	 /**
	  * Liefert den Namen unter dem die Liste in einem Baum angezeigt wird.
	  * @return der Name.
	  */
	protected String getTreeDisplayName()
	{
		return Messages.getString("AttachmentMarkupsName");
	}

	/**
	 * Liefert die ID unter der die Definitionen der Tabellen für die Anzeige verwendet werden.
	 * @return die ID.
	 */
	protected String getTableConfigurationID()
	{
		return "attachmentMarkups";
	}
	
	/**
	 * Liefert den Namen unter dem die Tabelle auf dieser Seite angezeigt wird.
	 * @return der Name;
	 */
	protected String getTableDisplayName()
	{
		return Messages.getString("PanelAttachmentMarkupsTitle");
	}
	
	/**
	 * Diese Methode reagiert auf einen Doppelklick in einer Tabelle.<p>
	 * Hier muss entschieden werden auf welches Doppelklick welche Aktion durch geführt werden soll.
	 * @param theTable die Tabelle in der der Doppelklick erfolgte.
	 * @param theRow die Zeilennummer in der der Doppelklick erfolgte.
	 */
	protected void mouseDoubleClicked(JTable theTable, int theRow)
	{
		// Match criteria come only from the identifying columns this table actually shows. With
		// fewer columns the matching is looser.
		DefaultTableModel tModel = (DefaultTableModel)theTable.getModel();
		
		Map tSelection = new HashMap();
		TableModel tTModel = theTable.getModel();
		for (int i = 0; i < tTModel.getColumnCount(); i++)
		{
			String tColumnName = tTModel.getColumnName(i);
			if (tColumnName.equals("universalResourceIdentifier"))
			{
				Object tValue = tModel.getValueAt(theRow, i);
				if (tValue != null)
					tSelection.put("universalResourceIdentifier", tValue.toString());
			}
			else if (tColumnName.equals("referenceName"))
			{
				Object tValue = tModel.getValueAt(theRow, i);
				if (tValue != null)
					tSelection.put("referenceName", tValue.toString());
			}
			else if (tColumnName.equals("fileIdentifier"))
			{
				Object tValue = tModel.getValueAt(theRow, i);
				if (tValue != null)
					tSelection.put("fileIdentifier", tValue.toString());
			}
			else if (tColumnName.equals("versionIdentifier"))
			{
				Object tValue = tModel.getValueAt(theRow, i);
				if (tValue != null)
					tSelection.put("versionIdentifier", tValue.toString());
			}
		}
		
		// A row without any identifying column does nothing.
		if (tSelection.size() > 0)
		{
			List tResults = new LinkedList();
			// The whole model is searched, starting at its main object.
			findMatchingAttachments(getMyXMLTagObject().getPDXModel().getMainObject(), tSelection, tResults);
			// A single match is selected and scrolled into view. Several matches open a popup, and
			// no match does nothing.
			if (tResults.size() == 1)
			{ // genau ein match.
				XMLTagObject tResult = (XMLTagObject) tResults.get(0);
				PDXTreeNode tNode = findFirstItem((PDXTreeNode)getTreeNode().getRoot(), tResult.getUniqueID());
				if (tNode != null)
				{
					TreePath tPath = new TreePath(tNode.getPath());
					tNode.getTree().setSelectionPath(tPath);
					tNode.getTree().scrollPathToVisible(tPath);
				}
			}
			else if (tResults.size() > 1)
			{ // mehrere Matches 
				JPopupMenu tPopupMenu = new JPopupMenu();
				for (Iterator iterator = tResults.iterator(); iterator.hasNext();)
				{
					XMLTagObject tMatch = (XMLTagObject) iterator.next();
					PDXTreeNode tRelat = null;
					tRelat = findFirstItem((PDXTreeNode)getTreeNode().getRoot(), tMatch.getUniqueID());
					
					// Das Item suchen, zu dem das Attachment gehört.
					XMLTagObject tOwner = tMatch;
					// Climbs to the nearest "Item" ancestor that is not a document tag. If there
					// is none, the attachment's grandparent is used as the owner.
					while (!tOwner.hasTagID("Item") || DocumentDetector.isDocumentTag(tOwner))
					{
						tOwner = tOwner.getParent();
						if (tOwner == null)
							break;
					}
					if (tOwner == null)
					{
						tOwner = tMatch.getParent().getParent();
					}
					
					PDXTreeNode tRoot = (PDXTreeNode)getTreeNode().getRoot();
					long tOwnerID = tOwner.getUniqueID();
					PDXTreeNode tItem = null;
					// The root is compared first, so an owner equal to the root's object maps to
					// the root node itself.
					if (((RenderingObject) tRoot.getUserObject()).getMyXMLTagObject().getUniqueID() == tOwnerID)
					{
						tItem = tRoot;
					}
					else
					{
						tItem = findFirstItem(tRoot, tOwnerID);
					}

					if (tItem != null)
					{
						PDXTreeNodeMenuItem tMenuItem = null;
						// The menu entry shows the owner's label and icon but navigates to the
						// attachment's own node, tRelat.
						tMenuItem = new PDXTreeNodeMenuItem(tItem.toString(), TreeIcons.getIcon(tItem.getCurrentIconID()), tRelat);
						tPopupMenu.add(tMenuItem);
					}
				}
				// The y offset sums the heights of rows 0 to theRow. For example, rows of 16 px
				// with theRow 2 give 48, so the popup opens just below the clicked row.
				int tRowOffset = 0;
				for (int i = 0; i <= theRow; i++)
				{
					tRowOffset += theTable.getRowHeight(i);
				}
				tPopupMenu.show(theTable, 0, tRowOffset);
			}
		}
	}
	
	/**
	 * Sammelt alle Attachments, die auf die Suchkriterien passen.
	 * @param theOT das Objekt worin gesucht werden soll.
	 * @param theSelectionMap ein Map mit den Suchkriterien für die Attachments.
	 * @param theResult die Liste worin die gefundenen Attachments gespeichert werden sollen.
	 */
	private void findMatchingAttachments(XMLTagObject theOT, Map theSelectionMap, List theResult)
	{
		// Depth-first search. An Attachment matches when every criterion equals its attribute of
		// the same name. Attachments are searched inside as well, but "Changes" subtrees are never
		// entered.
		List tChilds = theOT.getChildObjects();
		for (Iterator iterator = tChilds.iterator(); iterator.hasNext();)
		{
			XMLTagObject tChild = (XMLTagObject) iterator.next();
			if (tChild.hasTagID("Attachment"))
			{
				boolean tAllEqual = true;
				Set tSelEntrySet = theSelectionMap.entrySet();
				for (Iterator tIter = tSelEntrySet.iterator(); tIter.hasNext();)
				{
					Map.Entry tEntry = (Map.Entry) tIter.next();
						
					Object tKey = tEntry.getKey();
					// equals is called on the criterion value, so a missing attribute simply fails
					// the match.
					if (! tEntry.getValue().equals(tChild.getValue(tKey)))
					{
						tAllEqual = false;
						break;
					}
				}
				
				if (tAllEqual)
					theResult.add(tChild);
			}
			if (! tChild.hasTagID("Changes"))
				findMatchingAttachments(tChild, theSelectionMap, theResult);
		}
	}

	/**
	 * Liefert den Bezeichner der Tabelle.
	 * @return der Bezeichner.
	 */
	protected String getTableIdentifierName()
	{
		return "attachmentMarkups";
	}
}
