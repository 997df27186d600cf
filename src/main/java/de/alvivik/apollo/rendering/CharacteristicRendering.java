/*
 * Shows one kind of characteristic as a table with one column per distinct attribute key across
 * the given items and one row per item. The node has no children and is labelled with the name
 * passed in. Table and panel title come from the constructor, not from the tag object.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * The rendering capsle for one kind of characteristic
 */
public class CharacteristicRendering extends RenderingObject {

    private String name;
    private String tableTitle;
    private XMLTagObject[] items;

    public CharacteristicRendering(XMLTagObject myXMLTagObject, XMLTagObject[] items, String name, String tableTitle) {
	super(myXMLTagObject);
	this.items = items;
	this.name = name;
	this.tableTitle = tableTitle;
    }

    /**
     * {@inheritDoc}
     */
    protected void addNodeChildsImpl(PDXTreeNode curNode) {
    }

    /**
     * {@inheritDoc}
     */
    protected JComponent createDisplayContent() {
	List distPanelList = new LinkedList();

	// With no items, no table is built and the listed panel is generated from an empty list.
	if (items.length > 0) {
	    // setup the content table
	    DefaultTableModel tableModel = generateNewTableModel(false);

	    // Columns are the union of all items' keys in first-seen order with duplicates skipped;
	    // for example, keys {a, b} and {b, c} give columns a, b, c.
	    List columnNameList = new LinkedList();
	    for (int cnt = 0; cnt < items.length; cnt++) {
		Set keys = items[cnt].getKeys();
		Iterator it = keys.iterator();

		while (it.hasNext()) {
		    Object key = it.next();
		    if (!columnNameList.contains(key)) {
			columnNameList.add(key);
		    }
		}
	    }

	    addColumns(tableModel, columnNameList);

	    for (int cnt = 0; cnt < items.length; cnt++) {
		Object key = null;
		Object value = null;

		Object[] rowContent = new Object[columnNameList.size()];
		for (int idx = 0; idx < columnNameList.size(); idx++) {
		    value = items[cnt].getValue(columnNameList.get(idx));
		    // An item lacking a column's key gets an empty string; with columns a, b, c, an item
		    // holding only a and b shows "" under c.
		    if (value == null) {
			value = "";
		    }
		    rowContent[idx] = value; 
		}

		tableModel.addRow(rowContent);
	    }

	    generateCompleteTablePanelAndAddToList(distPanelList, tableTitle, tableModel);
	}

	return generateListedPanel(distPanelList);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	return name;
    }
}
// EOF
