/*
 * Reads the bill-of-material markups of a PDX object into Markup entries and hands them, with
 * fixed names and identifiers, to its base class through overridden hooks. A double-click on a
 * table row jumps to the matching item in the tree by way of the row's item identifier, the PDX
 * model and the tree root.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Die Behandlung von Änderungsvorschlägen in Form von "Bill Of Material
 * Markups".
 */
public class BOMMarkupsRendering extends AbstractMarkupsRendering {

	/**
	 * Der Standardkonstruktor.
	 * 
	 * @param myXMLTagObject
	 *            das XMLTagObject, auf dem dieses Objekt basiert.
	 */
	public BOMMarkupsRendering(XMLTagObject myXMLTagObject) {
		super(myXMLTagObject);
	}

	/**
	 * A new list is built on each call; without a BillOfMaterialMarkups child it stays empty, and
	 * only children tagged BillOfMaterialMarkup become entries, so any other child is skipped.
	 */
	protected List createMarkupList() {
		List bomMarkups = new LinkedList();

		//Try to find the BillOfMaterialMarkups object
		XMLTagObject bomObject = XMLTagObject.getObject(getMyXMLTagObject()
				.getChildObjects(), "BillOfMaterialMarkups"); //$NON-NLS-1$
		if (bomObject != null) {
			//Now grab every BillOfMaterialMarkup object and read data from them
			Iterator iter = bomObject.getChildObjects().iterator();
			while (iter.hasNext()) {
				XMLTagObject markupObject = (XMLTagObject) iter.next();
				if (markupObject.hasTagID("BillOfMaterialMarkup")) { //$NON-NLS-1$
					String markupTyp = (String) markupObject
							.getValue("globalMarkupTypeCode"); //$NON-NLS-1$
					XMLTagObject oldItem = XMLTagObject.getObject(markupObject
							.getChildObjects(), "BillOfMaterialMarkupRowOld"); //$NON-NLS-1$
					// The item sits one level below the old-row tag; when that row is absent,
					// oldItem stays null and the Markup gets null for that side.
					if (oldItem != null) {
						oldItem = XMLTagObject.getObject(oldItem.getChildObjects(),
								"BillOfMaterialItem"); //$NON-NLS-1$
					}

					XMLTagObject newItem = XMLTagObject.getObject(markupObject
							.getChildObjects(), "BillOfMaterialMarkupRowNew"); //$NON-NLS-1$
					if (newItem != null) {
						newItem = XMLTagObject.getObject(newItem.getChildObjects(),
								"BillOfMaterialItem"); //$NON-NLS-1$
					}

					//Everything read, now create an markup instance
					Markup markup = new Markup(markupTyp, oldItem, newItem);

					//And finally add the markup
					bomMarkups.add(markup);
				}
			}
		}

		return bomMarkups;
	}

	protected String getTreeDisplayName() {
		return Messages.getString("BOMMarkupsName"); //$NON-NLS-1$
	}

	protected String getTableConfigurationID() {
		return "bomMarkups"; //$NON-NLS-1$
	}

	protected String getTableDisplayName() {
		return Messages.getString("PanelBomMarkupsTitle"); //$NON-NLS-1$
	}

	protected String getTableIdentifierName() {
		return "billOfMaterialMarkups"; //$NON-NLS-1$
	}
	
	/**
	 * The table's model must be a DefaultTableModel, or the cast fails; if no column named
	 * billOfMaterialItemUniqueIdentifier exists, or the model has no item for the value, nothing
	 * happens.
	 */
	protected void mouseDoubleClicked(JTable table, int selectedRow) {
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		int columnAt = -1;
		TableModel model = table.getModel();
		// The scan stops at the first column with that name, so a second column of that name is
		// ignored.
		for (int i = 0;i < model.getColumnCount();i++) {
			if (model.getColumnName(i).equals("billOfMaterialItemUniqueIdentifier")) {
				columnAt = i;
				break;
			}
		}
		if (columnAt != -1) {
			String item = tableModel.getValueAt(selectedRow, columnAt).toString();
			if (item != null) {
				XMLTagObject find = 
					getMyXMLTagObject().getPDXModel().getItemForItemUniqueIdentifier(item);
				if (find != null) {
					// The search starts at the tree root, so the item is found wherever it sits in
					// the tree.
					PDXTreeNode node = findFirstItem(
							(PDXTreeNode)getTreeNode().getRoot(), 
							find.getUniqueID());
					if (node != null) {
						// The node is selected first, then scrolled into view, so the selected row
						// is visible.
						TreePath path = new TreePath(node.getPath());
						node.getTree().setSelectionPath(path);
						node.getTree().scrollPathToVisible(path);
					}
				}
			}
		}
	}
	
}
