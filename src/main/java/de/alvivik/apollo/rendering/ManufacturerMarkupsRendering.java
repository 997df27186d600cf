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
 * Used to display markups for manufacturer
 */
public class ManufacturerMarkupsRendering extends AbstractMarkupsRendering {

	public ManufacturerMarkupsRendering(XMLTagObject myTag) {
		super(myTag);
	}

	/**
	 * Builds one Markup per "ApprovedManufacturerListMarkup" child; other children are ignored.
	 * The old and new rows are unwrapped to their inner "ApprovedManufacturerListItem", so either
	 * side is null when the row or its item is absent. With no "ApprovedManufacturerListMarkups"
	 * child the list is empty.
	 */
	protected List createMarkupList() {
		List markupList = new LinkedList();

		XMLTagObject mlTag =
				XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "ApprovedManufacturerListMarkups");
		if (mlTag != null) {
			for (Iterator iter = mlTag.getChildObjects().iterator(); iter.hasNext();) {
				XMLTagObject mkpTag = (XMLTagObject) iter.next();
				if (mkpTag.hasTagID("ApprovedManufacturerListMarkup")) {
					String type = (String) mkpTag.getValue("globalMarkupTypeCode");
					XMLTagObject oldItem =
							XMLTagObject.getObject(mkpTag.getChildObjects(), "ApprovedManufacturerListMarkupRowOld");
					if (oldItem != null) {
						oldItem = XMLTagObject.getObject(oldItem.getChildObjects(), "ApprovedManufacturerListItem");
					}
					XMLTagObject newItem =
							XMLTagObject.getObject(mkpTag.getChildObjects(), "ApprovedManufacturerListMarkupRowNew");
					if (newItem != null) {
						newItem = XMLTagObject.getObject(newItem.getChildObjects(), "ApprovedManufacturerListItem");
					}

					markupList.add(new Markup(type, oldItem, newItem));
				}
			}
		}

		return markupList;
	}

	protected String getTreeDisplayName() {
		return Messages.getString("ManufacturerMarkupsName");
	}

	protected String getTableConfigurationID() {
		return "amlMarkups";
	}

	/**
	 * Returns the display name of the markups table.
	 * 
	 * @return the name of the markups table
	 */
	protected String getTableDisplayName() {
		return Messages.getString("PanelManufacturerMarkupsTitle");
	}

	/**
	 * Returns the name of the identifier used in the table model.
	 * 
	 * @return the name of the unique identifier of the table
	 */
	protected String getTableIdentifierName() {
		return "manufacturerMarkups";
	}

	/**
	 * Moves in the tree view to the part node that was double clicked
	 * 
	 * @param table the table with the displayed tags
	 * @param selectedRow the selected row which was double clicked
	 */
	protected void mouseDoubleClicked(JTable table, int selectedRow) {
		int supUIDColumn = -1;
		// The table must use a DefaultTableModel; any other model makes this cast throw.
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		TableModel model = table.getModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			if (model.getColumnName(i).equals("manufacturerPartUniqueIdentifier")) {
				supUIDColumn = i;
				break;
			}
		}

		if (supUIDColumn != -1) {
			Object cellValue = tableModel.getValueAt(selectedRow, supUIDColumn);
			String supplierUID = cellValue != null ? cellValue.toString() : null;
			if (supplierUID != null) {
				XMLTagObject tag =
						getMyXMLTagObject().getPDXModel().getManufacturerPartForManufacturerPartUniqueIdentifier(
							supplierUID);
				if (tag != null) {
					PDXTreeNode item = findFirstItem((PDXTreeNode) getTreeNode().getRoot(), tag.getUniqueID());
					if (item != null) {
						TreePath path = new TreePath(item.getPath());
						item.getTree().setSelectionPath(path);
						item.getTree().scrollPathToVisible(path);
					}
				}
			}
		}
	}

}
