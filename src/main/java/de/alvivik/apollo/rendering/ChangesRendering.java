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
 * Capsles all data for the changes
 */
public class ChangesRendering extends RenderingObject {

	public ChangesRendering(XMLTagObject myXMLTagObject) {
		super(myXMLTagObject);
	}

	/**
	 * Creates the nodes for this element
	 * @param curNode the base node
	 */
	protected void addNodeChildsImpl(PDXTreeNode curNode) {
		// Changes
		createChangeList();
		// createChangeList can leave the field null when setChanges rejects the list, so this
		// check is still needed.
		if (getChanges() != null) {
		    Iterator it = getChanges().iterator();
		    while (it.hasNext()) {
		        // The cast assumes every child of the Changes category is an XMLTagObject.
		        XMLTagObject change = (XMLTagObject) it.next();
		        
		        ChangeRendering changeRendering = new ChangeRendering(change); 
		        // Each entry becomes one ChangeRendering node, added in list order.
		        curNode.add(new PDXTreeNode(changeRendering, false, 1, curNode.getTree()));
		    }
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected JComponent createDisplayContent() {
		createChangeList();

		// When there are no changes, an empty panel is returned instead of an empty table.
		if (getChanges() != null && !getChanges().isEmpty()) {
		    List distPanelList = new LinkedList();
		    
		    // The same identifier selects the column setup in createTable and is passed on to the
		    // panel builder.
		    String columnIdentifier = "changes";
		    
		    // setup the content table
			JTable table = UIConfigurationManager.getInstance().getSelectedProfile()
				.createTable(this, columnIdentifier, getChanges());
			generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelChangeListTitle"), table,
				columnIdentifier);
			
			return generateListedPanel(distPanelList);
		} else {
			return new JPanel();
		}

	}

    /**
     * Creates the list of the referenced change XMLTagObjects from the main change package object If no list of changes
     * is available, an empty list is created.
     */
    private void createChangeList() {
		// The list is built lazily and only once. Both addNodeChildsImpl and createDisplayContent
		// call this first, so whichever runs first fills the cache.
		if (getChanges() == null) {
		    List changeList = new LinkedList();
		    XMLTagObject changesCategory = XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "Changes");
		    if (changesCategory != null) {
		        // The children are copied by reference into a new list, so the cache is separate
		        // from the category's own child list.
		        changeList.addAll(changesCategory.getChildObjects());
		    }
		    setChanges(changeList);
		}
    }

    /**
     * Liefert die Liste der Kind-Changes.
     * @return die Liste der Kind-Changes.
     */
    private List getChanges() {
        return changes;
    }

    /**
     * Setzt die Liste der Kind-Changes.
     * @param pChanges die gesetzte Liste der Kind-Changes.
     */
    private void setChanges(List pChanges) {
	if (Util.checkObject(pChanges)) {
	    changes = pChanges;
	}
    }

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return Messages.getString("ChangesName");
	}

	private List changes = null;

}
// EOF
