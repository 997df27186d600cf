/*
 * Leaf node for one entry of a History list. It has no children and shows its action value as its
 * display string. Its tables are the entry's general attributes, the contact named by
 * userContactUniqueIdentifier and its additional-attribute groups, in that order.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.LinkedList;
import java.util.List;

public class HistoryItemNode extends HLSNode
{

    public HistoryItemNode(HLSNode parent, XMLTagObject node)
    {
        super(Type.HistoryItem, parent, node);
    }

    /**
     * Returning null is allowed here, since getChildren turns it into an empty list.
     */
    protected List createChildren()
    {
        return null;
    }

    public List getContentTables()
    {
        List ret = new LinkedList();
        XMLTagObject xmlNode = getXMLNode();
        if(xmlNode != null)
        {
            de.alvivik.apollo.diff.HLSNode.ContentTable table = createContentTable(xmlNode, new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            if(table != null)
                ret.add(table);
            // The user contact table is only attempted when the entry names a contact, and it is
            // left out when no matching contact is found.
            String uniqueIdentifier = (String)xmlNode.getValue("userContactUniqueIdentifier");
            if(uniqueIdentifier != null)
            {
                de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier identifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelUserContactTitle"));
                table = createContactContentTable(uniqueIdentifier, xmlNode.getPDXModel(), identifier);
                if(table != null)
                    ret.add(table);
            }
            List tableList = createAdditionalAttributesContentTables(xmlNode);
            if(tableList != null)
                ret.addAll(tableList);
        }
        return ret;
    }

    public String getDisplayString()
    {
        return (String)Util.notNull(getXMLNode().getValue("action"));
    }
}
