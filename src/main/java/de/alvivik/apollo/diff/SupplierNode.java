/*
 * Represents one approved supplier of a part. It pairs the supplier-part XML node that the model
 * resolved, which can be null, with the approved supplier list entry it came from. Content tables
 * show the supplier part's attributes and contacts first, then the list entry's own data, leaving
 * out list entry values that only repeat the supplier part. The supplier part's General table is
 * copied into a map for that comparison, so it must be built before the list entry is scanned.
 * Children are fixed attachment and history nodes.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SupplierNode extends HLSNode
{
    /**
     * Approved supplier list entry. getDisplayString reads it whenever the supplier part gives no
     * supplierName.
     */
    private XMLTagObject fApprovedSupplierListItem;

    public SupplierNode(HLSNode parent, XMLTagObject suppliernode, XMLTagObject approvedsupplierlistitem)
    {
        super("Supplier", parent, suppliernode);
        fApprovedSupplierListItem = approvedsupplierlistitem;
    }

    protected List createChildren()
    {
        List result = new LinkedList();
        result.add(new AttachmentsNode(this));
        result.add(new HistoryNode(this));
        return result;
    }

    public List getContentTables()
    {
        List result = new LinkedList();
        // Maps key to value for the supplier part's General rows and is used later to drop
        // duplicates from the list entry table. It stays empty when there is no supplier part.
        Map suppliertabledata = new HashMap();
        XMLTagObject anode = getXMLNode();
        if(anode != null)
        {
            ContentTable suppliertable = createContentTable(anode, new ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            if(suppliertable != null)
            {
                for(Iterator iter = suppliertable.getRows().iterator(); iter.hasNext();)
                {
                    String arow[] = (String[]) iter.next();
                    // Rows with fewer than two cells carry no value and are ignored.
                    if(arow.length >= 2)
                        suppliertabledata.put(arow[0], arow[1]);
                }

                result.add(suppliertable);
            }
            String ucid = (String) anode.getValue("supplierContactUniqueIdentifier");
            if(ucid != null)
            {
                ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelSupplierContactTitle"));
                ContentTable contacttable = createContactContentTable(ucid, anode.getPDXModel(), identifier);
                if(contacttable != null)
                    result.add(contacttable);
            }
            ucid = (String) anode.getValue("ownerContactUniqueIdentifier");
            if(ucid != null)
            {
                ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelOwnerContactTitle"));
                ContentTable owercontacttable = createContactContentTable(ucid, anode.getPDXModel(), identifier);
                if(owercontacttable != null)
                    result.add(owercontacttable);
            }
            List additionaltables = createAdditionalAttributesContentTables(anode);
            if(additionaltables != null)
                result.addAll(additionaltables);
        }
        if(fApprovedSupplierListItem != null)
        {
            String sapprovedsupplierdata = Messages.getString("ApprovedSupplierData");
            ContentTable.Identifier identifier = new ContentTable.Identifier(sapprovedsupplierdata);
            identifier.setChild(new ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            String supplierpartucid = null;
            java.util.List partdata = new LinkedList();
            for(Iterator iter = fApprovedSupplierListItem.getKeys().iterator(); iter.hasNext();)
            {
                String key = (String) iter.next();
                String value = (String) fApprovedSupplierListItem.getValue(key);
                // The three part identity keys are skipped when the list entry holds the same
                // value as the supplier part. For example, supplierPartIdentifier X1 on both sides
                // gives no row, while X1 against X2 keeps the row.
                if(("supplierPartIdentifier".equals(key) || "supplierPartUniqueIdentifier".equals(key) || "globalSupplierPartStatusCode".equals(key)) && value.equals(suppliertabledata.get(key)))
                    continue;
                // The part contact is compared against the supplier part's
                // supplierContactUniqueIdentifier, which is a different key. When the two are
                // equal, that contact is already shown above, so neither the row nor a second
                // contact table is produced.
                if("supplierPartContactUniqueIdentifier".equals(key) && value.equals(suppliertabledata.get("supplierContactUniqueIdentifier")))
                    continue;
                if("supplierPartContactUniqueIdentifier".equals(key))
                    supplierpartucid = value;
                partdata.add(new String[] {
                    key, value
                });
            }

            if(partdata.size() > 0)
                result.add(new ContentTable(identifier, partdata));
            // A contact table for the list entry is built only when its part contact got past the
            // duplicate check above.
            if(supplierpartucid != null)
            {
                ContentTable.Identifier identifier1 = new ContentTable.Identifier(sapprovedsupplierdata);
                identifier1.setChild(new ContentTable.Identifier(Messages.getString("PanelSupplierContactTitle")));
                ContentTable contacttable = createContactContentTable(supplierpartucid, fApprovedSupplierListItem.getPDXModel(), identifier1);
                if(contacttable != null)
                    result.add(contacttable);
            }
            java.util.List asliadditionaltables = createAdditionalAttributesContentTables(fApprovedSupplierListItem, new ContentTable.Identifier(sapprovedsupplierdata));
            if(asliadditionaltables != null)
                result.addAll(asliadditionaltables);
        }
        return result;
    }

    public String getDisplayString()
    {
        String supplier = null;
        XMLTagObject anode = getXMLNode();
        if(anode != null)
            supplier = (String) anode.getValue("supplierName");
        // Label fallback order: supplierName of the supplier part, then suppliedBy, comments and
        // supplierPartIdentifier of the list entry. The result is null when all four are missing.
        if(supplier == null)
        {
            supplier = (String) fApprovedSupplierListItem.getValue("suppliedBy");
            if(supplier == null)
            {
                supplier = (String) fApprovedSupplierListItem.getValue("comments");
                if(supplier == null)
                    supplier = (String) fApprovedSupplierListItem.getValue("supplierPartIdentifier");
            }
        }
        return supplier;
    }
}
