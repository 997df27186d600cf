/*
 * Groups the documents below a node, as a container with no XML node of its own that reads
 * everything from its parent's XML node. In top-level mode it lists the Items entries flagged
 * isTopLevel that DocumentDetector accepts. Otherwise it resolves each BillOfMaterial entry to its
 * item through the PDXModel, keeps the items accepted as documents and passes the entry along. In
 * both modes the parent's attachments are appended after the documents.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DocumentsNode extends HLSNode
{

    /**
     * Chooses where documents come from: Items entries with isTopLevel Yes when true, or
     * BillOfMaterial entries when false, which is the default of the one-argument constructor.
     */
    private boolean fIsTopLevel;

    public DocumentsNode(HLSNode parent)
    {
        this(parent, false);
    }

    public DocumentsNode(HLSNode parent, boolean isTopLevel)
    {
        super(Type.Documents, parent, null);
        fIsTopLevel = isTopLevel;
    }

    protected List createChildren()
    {
        List ret = new LinkedList();
        XMLTagObject parentNode = getParent().getXMLNode();
        if(parentNode != null)
        {
            Iterator i;
            if(fIsTopLevel)
            {
                XMLTagObject itemsNode = XMLTagObject.getObject(parentNode.getChildObjects(), "Items");
                if(itemsNode != null)
                {
                    i = itemsNode.getChildObjects().iterator();
                    do
                    {
                        if(!i.hasNext())
                            break;
                        XMLTagObject childNode = (XMLTagObject)i.next();
                        // The comparison is case-sensitive, so only the exact value Yes counts.
                        // Top-level documents get no bill-of-material entry.
                        if("Yes".equals(childNode.getValue("isTopLevel")) && DocumentDetector.isDocumentTag(childNode))
                            ret.add(new DocumentNode(this, childNode, null));
                    } while(true);
                }
            } else
            {
                PDXModel model = parentNode.getPDXModel();
                XMLTagObject billOfMaterialNode = XMLTagObject.getObject(parentNode.getChildObjects(), "BillOfMaterial");
                if(billOfMaterialNode != null)
                {
                    i = billOfMaterialNode.getChildObjects().iterator();
                    do
                    {
                        if(!i.hasNext())
                            break;
                        XMLTagObject childNode = (XMLTagObject)i.next();
                        // An entry whose item cannot be resolved, or resolves to something that is
                        // not a document, is skipped. The entry itself is kept on the DocumentNode
                        // for its list-data tables.
                        XMLTagObject itemNode = model.getItemForBillOfMaterialItem(childNode);
                        if(itemNode != null && DocumentDetector.isDocumentTag(itemNode))
                            ret.add(new DocumentNode(this, itemNode, childNode));
                    } while(true);
                }
            }
            // Attachments follow all documents in the children list.
            XMLTagObject attachmentsNode = XMLTagObject.getObject(parentNode.getChildObjects(), "Attachments");
            if(attachmentsNode != null)
            {
                i = attachmentsNode.getChildObjects().iterator();
                do
                {
                    if(!i.hasNext())
                        break;
                    XMLTagObject currentNode = (XMLTagObject)i.next();
                    AttachmentNode hlsNode = new AttachmentNode(this, currentNode);
                    ret.add(hlsNode);
                } while(true);
            }
        }
        return ret;
    }

    /**
     * Returns null because this grouping node has no tables of its own.
     */
    public List getContentTables()
    {
        return null;
    }

    public String getDisplayString()
    {
        return Messages.getString("DocumentsName");
    }
}
