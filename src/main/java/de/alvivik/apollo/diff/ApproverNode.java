package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene eines Approvers.
 *
 */
public class ApproverNode extends HLSNode {
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene des Approvers.
     *  
     * @param aParent
     *     Eltern-Knoten.
     *     
     * @param aXMLNode
     *     Entsprechendes Knoten-Objekt aus dem PDM-Modell.
     */
    public ApproverNode(HLSNode aParent, XMLTagObject aXMLNode) {
        
        super("Approver", aParent, aXMLNode);
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#createChildren()
     */
    protected List createChildren() {
        
        // Returns null rather than an empty list, so an approver is a leaf and callers of
        // createChildren must handle null.
        return null;
    }
    
    
    /**
     * Erzeugt alle Inhaltstabellen.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getContentTables()
     */
    public List getContentTables() {
        
        List contentTables = new LinkedList();
        
        XMLTagObject node = getXMLNode();
        
        // Without an XML node the result is an empty list, never null.
        if (node != null) {
            
            /*
             * Einschränkung auf Attribute, Gruppe 'General'.
             */
            ContentTable generalPane = createContentTable(node, new ContentTable.Identifier(Messages.getString("PanelGeneralTitle")));
            
            if (generalPane != null) {
                
                contentTables.add(generalPane);
            }
            
            /*
             * Für die KontaktIDs in der Gruppe General müssen wir weiter graben, um
             * die tatsächlichen Kontakt-Daten zu erhalten.
             */
            String approverContactIUID = (String) node.getValue("approverContactUniqueIdentifier");
            
            // The contact table is added only when the approver names a contact identifier. The
            // contact itself is resolved through the PDX model of this node.
            if (approverContactIUID != null) {
                
                ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelApproverContactTitle"));
                ContentTable table = createContactContentTable(approverContactIUID, node.getPDXModel(), identifier);
                
                if (table != null) {
                    
                    contentTables.add(table);
                }
            }
            
            /*
             * Für die KontaktIDs in der Gruppe General müssen wir weiter graben, um
             * die tatsächlichen Kontakt-Daten zu erhalten.
             */
            String alternateApproverContactIUID = (String) node.getValue("alternateApproverContactUniqueIdentifier");
            
            // The alternate contact is handled independently, so either contact table can appear
            // without the other.
            if (alternateApproverContactIUID != null) {
                
                ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelAlternateApproverContactTitle"));
                ContentTable table = createContactContentTable(alternateApproverContactIUID, node.getPDXModel(), identifier);
                
                if (table != null) {
                    
                    contentTables.add(table);
                }
            }
            
            // Additional attribute tables always come last. The resulting order is general,
            // approver contact, alternate contact, then additional tables.
            List tables = createAdditionalAttributesContentTables(node);
            
            if (tables != null) {
                
                contentTables.addAll(tables);
            }
        }
        
        return contentTables;
    }
    
    
    /**
     * Liefert den anzuzeigenden Namen.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getDisplayString()
     */
    public String getDisplayString() {
        
        // Assumes an XML node is present. Unlike getContentTables, there is no null check here.
        return (String) Util.notNull(getXMLNode().getValue("approverName"));
    }
}
