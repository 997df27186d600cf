/*
 * Groups the History entries of its parent's XML node. It has no XML node of its own and creates
 * one HistoryItemNode per child of the parent's History object, in XML order, with no content
 * tables. The list is empty when the parent has no XML node or no History child.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HistoryNode extends HLSNode
{

    public HistoryNode(HLSNode parent)
    {
        super(Type.History, parent, null);
    }

    protected List createChildren()
    {
        List ret = new LinkedList();
        // Reads from the parent because this node was built with a null XML node, so it needs a
        // non-null parent.
        XMLTagObject parentNode = getParent().getXMLNode();
        if(parentNode != null)
        {
            XMLTagObject historyNode = XMLTagObject.getObject(parentNode.getChildObjects(), "History");
            if(historyNode != null)
            {
                Iterator i = historyNode.getChildObjects().iterator();
                do
                {
                    if(!i.hasNext())
                        break;
                    XMLTagObject currentNode = (XMLTagObject)i.next();
                    HistoryItemNode node = new HistoryItemNode(this, currentNode);
                    ret.add(node);
                } while(true);
            }
        }
        return ret;
    }

    public List getContentTables()
    {
        return null;
    }

    public String getDisplayString()
    {
        return Messages.getString("HistoryName");
    }
}
