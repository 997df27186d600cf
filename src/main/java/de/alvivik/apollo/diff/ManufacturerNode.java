/*
 * Represents one manufacturer of a part, combining the manufacturer's own XML node with an
 * optional approved-manufacturer-list entry. Its content tables start with the manufacturer's
 * general, manufacturer-contact, owner-contact and additional-attribute tables. The list entry
 * then adds its own tables under the ApprovedManufacturerData name, leaving out identifier values
 * that only repeat the general table. Each manufacturer gets fixed Suppliers, Attachments and
 * History children, and its display string prefers the manufacturer name with the part identifier,
 * falling back to fields of the list entry.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ManufacturerNode extends HLSNode
{

    /**
     * Approved-manufacturer-list entry for this manufacturer. It may be null, and the XML node may
     * be null too, so getContentTables checks each source on its own.
     */
    private XMLTagObject fApprovedManufacturerListItem;

    public ManufacturerNode(HLSNode parent, XMLTagObject node, XMLTagObject approvedManufacturerListItem)
    {
        super(Type.Manufacturer, parent, node);
        fApprovedManufacturerListItem = approvedManufacturerListItem;
    }

    /**
     * Always the same three containers, in this order.
     */
    protected List createChildren()
    {
        List ret = new LinkedList();
        ret.add(new SuppliersNode(this));
        ret.add(new AttachmentsNode(this));
        ret.add(new HistoryNode(this));
        return ret;
    }

    public List getContentTables()
    {
        List ret = new LinkedList();
        // Holds the general table's key/value pairs so that the list entry can skip values equal
        // to them.
        Map mainKeyValueMap = new HashMap();
        XMLTagObject xmlNode = getXMLNode();
        if(xmlNode != null)
        {
            de.alvivik.apollo.diff.HLSNode.ContentTable table = createContentTable(xmlNode, new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            if(table != null)
            {
                String keyValue[];
                for(Iterator i = table.getRows().iterator(); i.hasNext();)
                {
                    keyValue = (String[])i.next();
                    // Only rows with at least two cells are recorded as pairs.
                    if(keyValue.length >= 2)
                        mainKeyValueMap.put(keyValue[0], keyValue[1]);
                }

                ret.add(table);
            }
            String uniqueIdentifier = (String)xmlNode.getValue("manufacturerContactUniqueIdentifier");
            if(uniqueIdentifier != null)
            {
                de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier identifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelManufacturerContactTitle"));
                table = createContactContentTable(uniqueIdentifier, xmlNode.getPDXModel(), identifier);
                if(table != null)
                    ret.add(table);
            }
            uniqueIdentifier = (String)xmlNode.getValue("ownerContactUniqueIdentifier");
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
        // Tables from the list entry use identifiers rooted at the ApprovedManufacturerData name,
        // so they stay apart from the manufacturer's own tables.
        if(fApprovedManufacturerListItem != null)
        {
            String listType = Messages.getString("ApprovedManufacturerData");
            de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier identifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(listType);
            identifier.setChild(new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            String contactUniqueIdentifier = null;
            List rows = new LinkedList();
            Iterator i = fApprovedManufacturerListItem.getKeys().iterator();
            do
            {
                if(!i.hasNext())
                    break;
                String key = (String)i.next();
                String value = (String)fApprovedManufacturerListItem.getValue(key);
                // Example: if both the manufacturer and the entry have manufacturerPartIdentifier
                // ABC-1, the entry's row is dropped, while a differing value is kept. Only these
                // three keys are filtered, and a skipped manufacturerContactUniqueIdentifier also
                // suppresses the contact table below.
                if(("manufacturerPartIdentifier".equals(key) || "manufacturerPartUniqueIdentifier".equals(key) || "manufacturerContactUniqueIdentifier".equals(key)) && value.equals(mainKeyValueMap.get(key)))
                    continue;
                if("manufacturerContactUniqueIdentifier".equals(key))
                    contactUniqueIdentifier = value;
                rows.add(new String[] {
                    key, value
                });
            } while(true);
            // Unlike createContentTable, this table is added only when at least one row survived
            // the filtering.
            if(rows.size() > 0)
                ret.add(new de.alvivik.apollo.diff.HLSNode.ContentTable(identifier, rows));
            if(contactUniqueIdentifier != null)
            {
                de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier contactIdentifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(listType);
                contactIdentifier.setChild(new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(Messages.getString("PanelManufacturerContactTitle")));
                // The contact is resolved through the list entry's model rather than the
                // manufacturer's model.
                de.alvivik.apollo.diff.HLSNode.ContentTable table = createContactContentTable(contactUniqueIdentifier, fApprovedManufacturerListItem.getPDXModel(), contactIdentifier);
                if(table != null)
                    ret.add(table);
            }
            // Group tables from the entry become ApprovedManufacturerData with the groupLabel as
            // child.
            List tableList = createAdditionalAttributesContentTables(fApprovedManufacturerListItem, new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(listType));
            if(tableList != null)
                ret.addAll(tableList);
        }
        return ret;
    }

    /**
     * Example: manufacturerName Acme with part identifier X-9 shows "Acme (X-9)", while an
     * identifier that starts with "(" after trimming, such as "(old)", is wrapped in braces: "Acme
     * {(old)}". Only when this yields null does it fall back to the list entry's manufacturedBy,
     * then description, then manufacturerPartIdentifier.
     */
    public String getDisplayString()
    {
        String ret = null;
        XMLTagObject xmlNode = getXMLNode();
        if(xmlNode != null)
        {
            ret = (String)xmlNode.getValue("manufacturerName");
            String manufacturerPartIdentifier = (String)xmlNode.getValue("manufacturerPartIdentifier");
            if(manufacturerPartIdentifier != null)
                if(manufacturerPartIdentifier.trim().startsWith("("))
                    ret = (new StringBuffer()).append(ret).append(" {").append(xmlNode.getValue("manufacturerPartIdentifier")).append("}").toString();
                else
                    ret = (new StringBuffer()).append(ret).append(" (").append(xmlNode.getValue("manufacturerPartIdentifier")).append(")").toString();
        }
        if(ret == null && fApprovedManufacturerListItem != null)
        {
            ret = (String)fApprovedManufacturerListItem.getValue("manufacturedBy");
            if(ret == null)
            {
                ret = (String)fApprovedManufacturerListItem.getValue("description");
                if(ret == null)
                    ret = (String)fApprovedManufacturerListItem.getValue("manufacturerPartIdentifier");
            }
        }
        return ret;
    }
}
