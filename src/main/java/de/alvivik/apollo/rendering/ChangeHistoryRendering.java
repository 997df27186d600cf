package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Tree node and table view for the ChangeHistory child category of a tag object; each entry of
 * that category becomes one item node.
 */
public class ChangeHistoryRendering extends RenderingObject {


    public ChangeHistoryRendering(XMLTagObject myXMLTagObject) {
	super(myXMLTagObject);
    }

    /**
     * {@inheritDoc}
     */
    protected void addNodeChildsImpl(PDXTreeNode curNode) {
	// Change history items
	createChangeList();
	// createChangeList assigns the field only through setChangeHistory, which stores the list only
	// when Util.checkObject accepts it, so the field can still be null here.
	if (getChangeHistory() != null) {
	    Iterator it = getChangeHistory().iterator();
	    while (it.hasNext()) {
		XMLTagObject chngHistItem = (XMLTagObject) it.next();

		// The cast assumes every child of the ChangeHistory category is an XMLTagObject.
		ChangeHistoryItemRendering histItem = new ChangeHistoryItemRendering(chngHistItem);
		curNode.add(new PDXTreeNode(histItem, false, 38, curNode
			.getTree()));
	    }
	}
    }

    /**
     * {@inheritDoc}
     */
    protected JComponent createDisplayContent() {
	createChangeList();

	// An empty history shows a blank panel instead of an empty table.
	if (getChangeHistory() != null && !getChangeHistory().isEmpty()) {
	    List distPanelList = new LinkedList();
	    
	    // The same identifier is passed to createTable and to the panel builder, so both refer to
	    // one column setup.
	    String columnIdentifier = "changeHistory";

	    // setup the content table
	    JTable table = UIConfigurationManager.getInstance().getSelectedProfile()
		    .createTable(this, columnIdentifier, getChangeHistory());
	    generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelChangeHistoryTitle"),
		    table, columnIdentifier);

	    return generateListedPanel(distPanelList);
	} else {
	    return new JPanel();
	}
    }



    /**
     * Creates the list of the referenced change XMLTagObjects from the main change package object If no change history
     * is available, an empty list is created.
     */
    private void createChangeList() {
	// The list is built once and cached; later calls reuse it even if the tag object changes
	// afterwards.
	if (getChangeHistory() == null) {
	    List changeList = new LinkedList();
	    XMLTagObject changeHistoryCategory = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(),
		    "ChangeHistory");
	    if (changeHistoryCategory != null) {
		// The children are copied into a new list, so the cache is separate from the tag object's
		// own child list. Without a ChangeHistory child, the list stays empty rather than null.
		changeList.addAll(changeHistoryCategory.getChildObjects());
	    }
	    setChangeHistory(changeList);
	}
    }

    /**
     * Liefert die Liste der Kind-Changes.
     * @return die Liste der Kind-Changes.
     */
    private List getChangeHistory() {
        return changeHistory;
    }

    /**
     * Setzt die Liste der Kind-Changes.
     * @param pHistory die gesetzte Liste der Kind-Changes.
     */
    private void setChangeHistory(List pHistory) {
	if (Util.checkObject(pHistory)) {
	    changeHistory = pHistory;
	}
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	return Messages.getString("ChangeHistoryName");
    }

    private List changeHistory = null;


}
// EOF
