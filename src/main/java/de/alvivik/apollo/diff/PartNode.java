/*
 * Represents one part in the diff tree. It wraps the part's item XML node and, when the part is
 * reached through a bill of material, the BOM entry that pointed to it. Its children are fixed
 * grouping nodes for sub-parts, documents, manufacturers, characteristics, history and change
 * history, and the grouping nodes shown here build their own children from this node's XML node.
 * Content tables come from the item first and then from the BOM entry. The label combines the item
 * identifier with the revision when the enclosing package node asks for it.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.LinkedList;
import java.util.List;

public class PartNode extends HLSNode
{
    /**
     * BOM entry that linked the parent part to this part; null for the top-level parts the package
     * node creates.
     */
    private XMLTagObject fBillOfMaterialNode;

    public PartNode(HLSNode parent, XMLTagObject partnode, XMLTagObject billofmaterialnode)
    {
        super("Part", parent, partnode);
        fBillOfMaterialNode = billofmaterialnode;
    }

    protected List createChildren()
    {
        List result = new LinkedList();
        // This order fixes the order of the children. The characteristics node is added only when
        // this part has an XML node.
        result.add(new PartsNode(this));
        result.add(new DocumentsNode(this));
        result.add(new ManufacturersNode(this));
        XMLTagObject anode = getXMLNode();
        if(anode != null)
        {
            result.add(new CharacteristicsNode(this, XMLTagObject.getObject(anode.getChildObjects(), "Characteristics")));
        }
        result.add(new HistoryNode(this));
        result.add(new ChangeHistoryNode(this));
        return result;
    }

    public List getContentTables()
    {
        List result = new LinkedList();
        XMLTagObject anode = getXMLNode();
        if(anode != null)
        {
            ContentTable generaltable = createContentTable(anode, new ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            if(generaltable != null)
                result.add(generaltable);
            // The owner contact is looked up in the model by its unique identifier and shown as a
            // separate table.
            String ucid = (String) anode.getValue("ownerContactUniqueIdentifier");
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
        if(fBillOfMaterialNode != null)
        {
            // BOM tables use a two-level identifier, BOM data above General, so they stay apart
            // from the item's own General table.
            String sbomdata = Messages.getString("BOMData");
            ContentTable.Identifier identifier = new ContentTable.Identifier(sbomdata);
            identifier.setChild(new ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            ContentTable bomtable = createContentTable(fBillOfMaterialNode, identifier);
            // The reference designators of the BOM entry are appended as one extra row only when
            // the table exists and the string is non-empty. The row goes straight into the table's
            // own row list.
            String refrsignators = PDXModel.createReferenceDesignatorsString(fBillOfMaterialNode);
            if(bomtable != null && refrsignators != null && refrsignators.length() > 0)
            {
                java.util.List rows = bomtable.getRows();
                rows.add(new String[] {
                    "referenceDesignatorNames", refrsignators
                });
            }
            if(bomtable != null)
                result.add(bomtable);
            List bomadditionaltables = createAdditionalAttributesContentTables(fBillOfMaterialNode, new ContentTable.Identifier(sbomdata));
            if(bomadditionaltables != null)
                result.addAll(bomadditionaltables);
        }
        return result;
    }

    public String getDisplayString()
    {
        XMLTagObject partnode = getXMLNode();
        StringBuffer result = new StringBuffer();
        // Assumes that the part has an XML node. The revision is appended after a space only when
        // the nearest package ancestor has part revisions turned on; for example, identifier A100
        // with revision B gives "A100 B".
        result.append(partnode.getValue("itemIdentifier"));
        // walk up to the enclosing package node
        HLSNode parent = getParent();
        for(; parent != null && (parent instanceof ProductDataeXchangePackageNode) == false; parent = parent.getParent());
        if(parent != null && ((ProductDataeXchangePackageNode) parent).includePartRevision())
        {
            String revid = (String) partnode.getValue("revisionIdentifier");
            if(revid != null)
            {
                result.append(" ");
                result.append(revid);
            }
        }
        return result.toString();
    }
}
