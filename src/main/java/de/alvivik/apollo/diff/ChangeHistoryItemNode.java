package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene eines Change History Items.
 *
 */
public class ChangeHistoryItemNode extends HLSNode {
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene eines Change History Items.
     *  
     * @param aParent
     *     Eltern-Knoten.
     *     
     * @param aXMLNode
     *     Entsprechendes Knoten-Objekt aus dem PDM-Modell.
     */
    public ChangeHistoryItemNode(HLSNode aParent, XMLTagObject aXMLNode) {
        
        super("ChangeHistoryItem", aParent, aXMLNode);
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#createChildren()
     */
    protected List createChildren() {
        
        // Returns null, so a change history item is a leaf node.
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
        
        // Without an XML node the result is an empty list, not null.
        if (node != null) {
            
            ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelGeneralTitle"));           
            ContentTable table = createContentTable(node, identifier);
            
            if (table != null) {
                
                contentTables.add(table);
            }
            
            // Additional attribute tables follow the general table.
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
        
        StringBuffer displayString = new StringBuffer();
        // Needs a non-null XML node.
        XMLTagObject node = getXMLNode();
        
        displayString.append(Util.notNull(node.getValue("changeNumber")));
        
        Object obj = node.getValue("revisionIdentifier");
        
        // The revision is appended after one space only when present. For example, change number
        // "4711" with revision "B" gives "4711 B", and without a revision it gives "4711".
        if (obj != null) {
            
            displayString.append(" ").append(obj);
        }
        
        return displayString.toString();
    }
}
