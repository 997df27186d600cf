/*
 * Builds the grouping node that lists the manufacturers of the parent's item. It reads the
 * parent's XML node, finds its ApprovedManufacturerList child and creates one ManufacturerNode per
 * list entry, pairing each entry with the manufacturer part that the PDXModel resolves for it. The
 * group itself has no content tables, only a localized label.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ManufacturersNode extends HLSNode
{

    public ManufacturersNode(HLSNode parent)
    {
        super("Manufacturers", parent, null);
    }

    protected List createChildren()
    {
        // Stays empty when the parent has no XML node or no ApprovedManufacturerList child.
        List result = new LinkedList();
        XMLTagObject anode = getParent().getXMLNode();
        if(anode != null)
        {
            PDXModel pdxmodel = anode.getPDXModel();
            XMLTagObject amanufacturerlist = XMLTagObject.getObject(anode.getChildObjects(), "ApprovedManufacturerList");
            if(amanufacturerlist != null)
            {
                for(Iterator iter = amanufacturerlist.getChildObjects().iterator(); iter.hasNext();)
                {
                    XMLTagObject amanlitem = (XMLTagObject) iter.next();
                    // The resolved part may be null, and the child is then still created with the
                    // list entry alone.
                    XMLTagObject amannode = pdxmodel.getManufacturerPartForApprovedManufacturerListItem(amanlitem);
                    if(amanlitem != null || amannode != null)
                        result.add(new ManufacturerNode(this, amannode, amanlitem));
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
        return Messages.getString("ManufacturersName");
    }
}
