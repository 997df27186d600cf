/*
 * Root of the diff tree, wrapping the package's top XML node with no parent. Its children are the
 * top-level parts, meaning items under Items that are marked isTopLevel "Yes" and are not
 * documents, followed by a documents node and a history node. It holds two revision flags that
 * descendants read by walking up to this node, as PartNode does for part revisions. Its content
 * tables split the package's own attributes into a general table, an originator contact table and
 * a generating-software table, followed by additional attribute tables.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProductDataeXchangePackageNode extends HLSNode
{
    /**
     * Both flags are fixed at construction. PartNode reads the part flag to decide whether its
     * label carries the revision identifier.
     */
    private boolean fIncludePartRevision;
    private boolean fIncludeDocumentRevision;

    public ProductDataeXchangePackageNode(XMLTagObject node, boolean includepartrevision, boolean includedocumentrevision)
    {
        super("ProductDataeXchangePackage", null, node);
        fIncludePartRevision = includepartrevision;
        fIncludeDocumentRevision = includedocumentrevision;
    }

    protected boolean includePartRevision()
    {
        return fIncludePartRevision;
    }

    protected boolean includeDocumentRevision()
    {
        return fIncludeDocumentRevision;
    }

    protected List createChildren()
    {
        List result = new LinkedList();
        XMLTagObject anode = getXMLNode();
        if(anode == null)
            return result;
        XMLTagObject aitemsparent = XMLTagObject.getObject(anode.getChildObjects(), "Items");
        if(aitemsparent == null)
            return result;
        for(Iterator iter = aitemsparent.getChildObjects().iterator(); iter.hasNext();)
        {
            XMLTagObject aitemnode = (XMLTagObject) iter.next();
            Object stoplevel = aitemnode.getValue("isTopLevel");
            // The check is written as "Yes".equals, so a missing isTopLevel value counts as not
            // top level.
            if("Yes".equals(stoplevel) && DocumentDetector.isDocumentTag(aitemnode) == false)
                result.add(new PartNode(this, aitemnode, null));
        }

        result.add(new DocumentsNode(this, true));
        result.add(new HistoryNode(this));
        return result;
    }

    public List getContentTables()
    {
        List result = new LinkedList();
        XMLTagObject anode = getXMLNode();
        if(anode == null)
            return result;
        List reltables = new LinkedList();
        List softwaretables = new LinkedList();
        ContentTable owercontacttable = null;
        // Attributes with these four keys go into the Generated-by table instead of the General
        // table.
        List softwaretagnames = new LinkedList();
        softwaretagnames.add("SoftwareVendor");
        softwaretagnames.add("SoftwareName");
        softwaretagnames.add("Version");
        softwaretagnames.add("BuildNumber");
        for(Iterator iter = anode.getKeys().iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            String value = (String) anode.getValue(key);
            if(softwaretagnames.contains(key))
            {
                softwaretables.add(new String[] {
                    key, value
                });
                continue;
            }
            // The originator key still stays in the General table as a row; the contact table is
            // built in addition to that row.
            if("originatedByContactUniqueIdentifier".equals(key))
            {
                ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelOriginatedByContactTitle"));
                owercontacttable = createContactContentTable((String) anode.getValue(key), anode.getPDXModel(), identifier);
            }
            reltables.add(new String[] {
                key, value
            });
        }

        // Tables are added in a fixed order: general, originator contact, generating software,
        // then additional attributes. Empty groups are left out.
        if(reltables.size() > 0)
            result.add(new ContentTable(new ContentTable.Identifier(Messages.getString("PanelGeneralTitle")), reltables));
        if(owercontacttable != null)
            result.add(owercontacttable);
        if(softwaretables.size() > 0)
            result.add(new ContentTable(new ContentTable.Identifier(Messages.getString("PanelGeneratedByTitle")), softwaretables));
        List additionaltables = createAdditionalAttributesContentTables(anode);
        if(additionaltables.size() > 0)
            result.addAll(additionaltables);
        return result;
    }

    protected List getAdditionalContentTables()
    {
        return null;
    }

    public String getDisplayString()
    {
        return Messages.getString("PDXPackageName");
    }
}
