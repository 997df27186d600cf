/*
 * Builds the grouping node for the sub-parts of the parent part. For each entry of the
 * BillOfMaterial child of the parent's XML node, it asks the PDXModel for the referenced item and
 * creates a PartNode that holds both the item and the BOM entry. Entries whose item cannot be
 * resolved are skipped, and so are items that the DocumentDetector classifies as documents.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PartsNode extends HLSNode
{
    public PartsNode(HLSNode parent)
    {
        super("Parts", parent, null);
    }

    protected List createChildren()
    {
        List result = new LinkedList();
        XMLTagObject anode = getParent().getXMLNode();
        if(anode != null)
        {
            PDXModel pdxmodel = anode.getPDXModel();
            XMLTagObject abomparent = XMLTagObject.getObject(anode.getChildObjects(), "BillOfMaterial");
            if(abomparent != null)
            {
                for(Iterator iter = abomparent.getChildObjects().iterator(); iter.hasNext();)
                {
                    XMLTagObject abomitem = (XMLTagObject) iter.next();
                    XMLTagObject aitem = pdxmodel.getItemForBillOfMaterialItem(abomitem);
                    if(aitem != null && DocumentDetector.isDocumentTag(aitem) == false)
                        result.add(new PartNode(this, aitem, abomitem));
                }

            }
        }
        // Empty when the parent has no XML node or no BillOfMaterial child.
        return result;
    }

    public List getContentTables()
    {
        return null;
    }

    public String getDisplayString()
    {
        return Messages.getString("PartsName");
    }
}
