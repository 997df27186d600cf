/*
 * Collects the change history entries of the parent's XML element under one tree node. It has no
 * XML node of its own; createChildren looks up the parent's child tag named ChangeHistory and
 * wraps each child object of that tag in a ChangeHistoryItemNode whose parent is this node. It
 * provides no content tables, and its label comes from the message bundle.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene der Change History.
 *
 */
public class ChangeHistoryNode extends HLSNode {
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene der Change History.
     *  
     * @param aParent
     *     Eltern-Knoten.
     */
    public ChangeHistoryNode(HLSNode aParent) {
        
        // Passes null as XML node, since the entries are found through the parent's element when
        // children are built.
        super("ChangeHistory", aParent, null);
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#createChildren()
     */
    protected List createChildren() {
        
        List children = new LinkedList();
        
        XMLTagObject parentNode = getParent().getXMLNode();
        
        // If the parent has no XML node or no ChangeHistory tag, an empty list is returned rather
        // than null.
        if (parentNode != null) {
            
            XMLTagObject changeHistoryNode = XMLTagObject.getObject(parentNode.getChildObjects(), "ChangeHistory");
            
            if (changeHistoryNode != null) {
                
                Iterator iter = changeHistoryNode.getChildObjects().iterator();
                
                while (iter.hasNext()) {
                    
                    XMLTagObject node = (XMLTagObject) iter.next();
                    
                    // Every child object under ChangeHistory becomes one ChangeHistoryItemNode in
                    // iteration order, whatever its tag ID.
                    children.add(new ChangeHistoryItemNode(this, node));
                }
            }
        }
        
        return children;
    }
    
    
    /**
     * Liefert null.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getContentTables()
     */
    public List getContentTables() {
        
        // Null instead of an empty list, because this grouping node shows no attribute tables of
        // its own.
        return null;
    }
    
    
    /**
     * Liefert den anzuzeigenden Namen.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getDisplayString()
     */
    public String getDisplayString() {
        
        return Messages.getString("ChangeHistoryName");
    }
}
