package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;

import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene des Document Records (Attachment).
 *
 */
public class AttachmentNode extends HLSNode {
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene des Document Records (Attachment).
     *  
     * @param aParent
     *     Eltern-Knoten.
     *     
     * @param aXMLNode
     *     Entsprechendes Knoten-Objekt aus dem PDM-Modell.
     */
    public AttachmentNode(HLSNode aParent, XMLTagObject aXMLNode) {
        
        super("Attachment", aParent, aXMLNode);
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#createChildren()
     */
    protected List createChildren() {
        
        // Returns null, so an attachment is a leaf node.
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
        
        XMLTagObject node = getXMLNode();
        // Needs a non-null XML node. The URI attribute is only the fallback name.
        String uri = (String) Util.notNull(node.getValue("universalResourceIdentifier"));
        
        // When the attachment is found in the zip file, its entry name replaces the URI as the
        // displayed name.
        ZipEntry attachment = node.getPDXModel().searchAttachmentInZipFile(node);
        
        if (attachment != null) {
            
            uri = attachment.getName();
        }
        
        return uri;     
    }
}
