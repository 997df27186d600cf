/*
 * Renders one change-history entry as a leaf with no child nodes. Its display shows every
 * key/value pair of its tag object as a row in a general table, followed by any additional
 * attribute panels. Its label is the change number, plus the revision identifier when one exists.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * The rendering capsle for a change history item
 */
public class ChangeHistoryItemRendering extends RenderingObject {

    public ChangeHistoryItemRendering(XMLTagObject myXMLTagObject) {
	super(myXMLTagObject, true);
    }

    /**
     * {@inheritDoc}
     */
    protected void addNodeChildsImpl(PDXTreeNode curNode) {
	// no child nodes
    }

    /**
     * {@inheritDoc}
     */
    protected JComponent createDisplayContent() {
	List distPanelList = new LinkedList();

	// setup the content table
	DefaultTableModel tableModel = generateNewTableModel(true);
	// One row is added per key, in the key set's iteration order, pairing the key with its stored
	// value.
	Iterator it = getMyXMLTagObject().getKeys().iterator();
	while (it.hasNext()) {
	    String key = (String) it.next();
	    tableModel.addRow(new Object[] { key, getMyXMLTagObject().getValue(key) });
	}

	generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelGeneralTitle"), tableModel);
	appendAdditionalAttributePanels(distPanelList, Messages.getString("PanelGeneralTitle"));

	return generateListedPanel(distPanelList);
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(Util.notNull(getMyXMLTagObject().getValue("changeNumber")));

	// The revision identifier is appended after a single space only when present, so change number
	// "C12" with revision "B" gives "C12 B", and without a revision just "C12".
	Object revIdent = getMyXMLTagObject().getValue("revisionIdentifier");
	if (revIdent != null) {
	    sb.append(" ");
	    sb.append(revIdent);
	}

	return sb.toString();
    }
}
// EOF
