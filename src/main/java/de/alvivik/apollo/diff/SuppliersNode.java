/*
 * Builds the grouping node for a parent's approved suppliers. It reads the ApprovedSupplierList
 * child of the parent's XML node and creates one SupplierNode per entry, together with the
 * supplier part that the PDXModel resolves for that entry. A child is still created when no
 * supplier part is found, and it then carries only the list entry. The group has no content tables
 * and shows a localized label.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SuppliersNode extends HLSNode
{
    public SuppliersNode(HLSNode parent)
    {
        super("Suppliers", parent, null);
    }

    protected List createChildren()
    {
        List result = new LinkedList();
        XMLTagObject anode = getParent().getXMLNode();
        if(anode != null)
        {
            PDXModel pdxmodel = anode.getPDXModel();
            XMLTagObject aasl = XMLTagObject.getObject(anode.getChildObjects(), "ApprovedSupplierList");
            if(aasl != null)
            {
                for(Iterator iter = aasl.getChildObjects().iterator(); iter.hasNext();)
                {
                    XMLTagObject asl = (XMLTagObject) iter.next();
                    XMLTagObject aspnode = pdxmodel.getSupplierPartForApprovedSupplierListItem(asl);
                    if(asl != null || aspnode != null)
                        result.add(new SupplierNode(this, aspnode, asl));
                }

            }
        }
        return result;
    }

    public List getContentTables()
    {
        return null;
    }

    public String getDisplayString()
    {
        return Messages.getString("SuppliersName");
    }
}
