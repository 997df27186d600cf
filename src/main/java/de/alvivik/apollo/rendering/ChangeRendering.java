/*
 * Renders one change in the tree and in the display. Its node gets four child nodes, for affected
 * items, attachments, approvers and history, and each is built from this same change tag object.
 * The display lists every attribute in a general table, then adds originator and owner contact
 * tables when their identifier keys are present, then any additional attribute panels. All panels
 * are stacked into one listed panel. The label is the change number, followed by the revision
 * identifier when one exists.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * The rendering capsle for one change
 */
public class ChangeRendering extends RenderingObject {

    public ChangeRendering(XMLTagObject myXMLTagObject) {
	super(myXMLTagObject, true);
    }

    /**
     * {@inheritDoc}
     */
    protected void addNodeChildsImpl(PDXTreeNode curNode) {
	// AffectedItems
	AffectedItemsRendering affItems = new AffectedItemsRendering(getMyXMLTagObject());
	// Each child rendering wraps the same change tag object; only the rendering type and the node
	// arguments differ.
	curNode.add(new PDXTreeNode(affItems, true, 24, 25, curNode.getTree()));

	// Attachments
	AttachmentsRendering attachments = new AttachmentsRendering(getMyXMLTagObject());
	curNode.add(new PDXTreeNode(attachments, true, 5, 6, curNode.getTree()));

	// Approvers
	ApproversRendering approvers = new ApproversRendering(getMyXMLTagObject());
	curNode.add(new PDXTreeNode(approvers, true, 27, 28, curNode.getTree()));

	// History
	HistoryRendering history = new HistoryRendering(getMyXMLTagObject());
	curNode.add(new PDXTreeNode(history, false, 36, 37, curNode.getTree()));

    }

    /**
     * {@inheritDoc}
     */
    protected JComponent createDisplayContent() {
	List distPanelList = new LinkedList();

	DefaultTableModel tableModel = generateNewTableModel(true);
	Iterator it = getMyXMLTagObject().getKeys().iterator();

	String originator = null;
	String owner = null;

	// A single pass both fills the table and picks out the two contact references, so the contact
	// identifiers still appear as ordinary rows.
	while (it.hasNext()) {
	    String key = (String) it.next();

	    if ("changeOriginatedByContactUniqueIdentifier".equals(key)) {
		// The value is cast to String, so a contact identifier stored as any other type makes this
		// cast fail.
		originator = (String) getMyXMLTagObject().getValue(key);
	    } else if ("changeOwnerContactUniqueIdentifier".equals(key)) {
		owner = (String) getMyXMLTagObject().getValue(key);
	    }

	    tableModel.addRow(new Object[] { key, getMyXMLTagObject().getValue(key) });
	}

	generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelGeneralTitle"), tableModel);

	// Contact panels follow the general table, originator before owner; a key that is absent
	// leaves its panel out.
	if (originator != null) {
	    generateCompleteContactsTablesAndAddToList(distPanelList, originator, Messages
		    .getString("PanelOriginatedByContactTitle"));
	}

	if (owner != null) {
	    generateCompleteContactsTablesAndAddToList(distPanelList, owner, Messages
		    .getString("PanelOwnerContactTitle"));
	}
	appendAdditionalAttributePanels(distPanelList, Messages.getString("PanelGeneralTitle"));

	return generateListedPanel(distPanelList);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	Object changeNumber = getMyXMLTagObject().getValue("changeNumber");
	// A missing change number becomes an empty string, so a change with only revision "B" is
	// labelled " B", with a leading space.
	sb.append(changeNumber != null ? changeNumber : "");

	Object revIdent = getMyXMLTagObject().getValue("revisionIdentifier");
	if (revIdent != null) {
	    sb.append(" ");
	    sb.append(revIdent);
	}

	return sb.toString();
    }

}
// EOF
