/*
 * Models one document item in the comparison tree. Its children are one AttachmentNode per entry
 * under the item's Attachments child, followed by a ChangeHistoryNode. Its content tables come
 * from the item's own XML node and, when the document was reached through a bill of material, also
 * from that bill-of-material entry. The display string joins the item identifier with the revision
 * identifier when the nearest ProductDataeXchangePackageNode ancestor asks for revisions.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DocumentNode extends HLSNode
{

    /**
     * Bill-of-material entry that linked this document to its parent. It is null when the document
     * was listed directly, as top-level items are, and then no list-data tables are produced.
     */
    private XMLTagObject fBillOfMaterialNode;

    public DocumentNode(HLSNode parent, XMLTagObject node, XMLTagObject billOfMaterialNode)
    {
        super(Type.Document, parent, node);
        fBillOfMaterialNode = billOfMaterialNode;
    }

    /**
     * Attachments come first, in XML order, and the ChangeHistoryNode is always appended last,
     * even when the XML node is null, so the returned list is never empty.
     */
    protected List createChildren()
    {
        List ret = new LinkedList();
        XMLTagObject node = getXMLNode();
        if(node != null)
        {
            XMLTagObject attachmentsNode = XMLTagObject.getObject(node.getChildObjects(), "Attachments");
            if(attachmentsNode != null)
            {
                Iterator i = attachmentsNode.getChildObjects().iterator();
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
        ChangeHistoryNode hlsNode = new ChangeHistoryNode(this);
        ret.add(hlsNode);
        return ret;
    }

    public List getContentTables()
    {
        List ret = new LinkedList();
        XMLTagObject xmlNode = getXMLNode();
        if(xmlNode != null)
        {
            // The general table comes first; createContentTable returns null for a node without
            // keys, and such a table is skipped.
            de.alvivik.apollo.diff.HLSNode.ContentTable table = createContentTable(xmlNode, new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            if(table != null)
                ret.add(table);
            String uniqueIdentifier = (String)xmlNode.getValue("ownerContactUniqueIdentifier");
            // An owner contact table is only attempted when the item names an owner contact, and a
            // lookup that finds no contact yields null, which is left out.
            if(uniqueIdentifier != null)
            {
                de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier identifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelOwnerContactTitle"));
                table = createContactContentTable(uniqueIdentifier, xmlNode.getPDXModel(), identifier);
                if(table != null)
                    ret.add(table);
            }
            List tableList = createAdditionalAttributesContentTables(xmlNode);
            if(tableList != null)
                ret.addAll(tableList);
        }
        // Bill-of-material tables get a two-level identifier, the DocumentListData name with a
        // PanelGeneralTitle child, so it differs from the item's own general table, which carries
        // PanelGeneralTitle alone.
        if(fBillOfMaterialNode != null)
        {
            String listType = Messages.getString("DocumentListData");
            de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier identifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(listType);
            identifier.setChild(new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            ret.add(createContentTable(fBillOfMaterialNode, identifier));
            // The entry's additional-attribute groups are nested under the list-data name as well,
            // so a group labelled X gets the identifier DocumentListData with child X.
            List tableList = createAdditionalAttributesContentTables(fBillOfMaterialNode, new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(listType));
            if(tableList != null)
                ret.addAll(tableList);
        }
        return ret;
    }

    public String getDisplayString()
    {
        XMLTagObject xmlNode = getXMLNode();
        StringBuffer ret = new StringBuffer();
        ret.append(xmlNode.getValue("itemIdentifier"));
        HLSNode parent;
        // Walks up the parent chain to the nearest ProductDataeXchangePackageNode. The loop has an
        // empty body, and parent ends as null when no such ancestor exists, in which case no
        // revision is appended.
        for(parent = getParent(); parent != null && !(parent instanceof ProductDataeXchangePackageNode); parent = parent.getParent());
        if(parent != null)
        {
            ProductDataeXchangePackageNode node = (ProductDataeXchangePackageNode)parent;
            if(node.includeDocumentRevision())
            {
                // Example: itemIdentifier 4711 with revisionIdentifier B gives "4711 B"; without a
                // revision identifier the string stays "4711".
                String revisionIdentifier = (String)xmlNode.getValue("revisionIdentifier");
                if(revisionIdentifier != null)
                {
                    ret.append(" ");
                    ret.append(revisionIdentifier);
                }
            }
        }
        return ret.toString();
    }
}
