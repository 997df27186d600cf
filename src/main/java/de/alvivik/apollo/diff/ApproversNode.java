/*
 * Groups the approvers of the parent's XML element under one tree node. It has no XML node of its
 * own: createChildren looks up the parent's child tag named Approvers and wraps each of that tag's
 * child objects in an ApproverNode whose parent is this node. It offers no content tables and
 * takes its label from the message bundle.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene der Approvers.
 *
 */
public class ApproversNode extends HLSNode {
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene der Approvers.
     *  
     * @param aParent
     *     Eltern-Knoten.
     */
    public ApproversNode(HLSNode aParent) {
        
        // Null as XML node, since the approver data sits in the parent's element and
        // createChildren reads it from there.
        super("Approvers", aParent, null);
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#createChildren()
     */
    protected List createChildren() {
        
        List children = new LinkedList();
        
        // A parent without an XML node, or one without an Approvers tag, yields an empty list
        // rather than null.
        XMLTagObject parentNode = getParent().getXMLNode();
        
        if (parentNode != null) {
            
            XMLTagObject approversNode = XMLTagObject.getObject(parentNode.getChildObjects(), "Approvers");
            
            if (approversNode != null) {
                
                Iterator iter = approversNode.getChildObjects().iterator();
                
                while (iter.hasNext()) {
                    
                    XMLTagObject node = (XMLTagObject) iter.next();
                    
                    // Each child object of the Approvers tag becomes one ApproverNode, in the
                    // order getChildObjects iterates them, with no check of its tag ID.
                    children.add(new ApproverNode(this, node));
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
        
        // Null rather than an empty list, because this grouping node carries no attribute tables
        // itself.
        return null;
    }
    
    
    /**
     * Liefert den anzuzeigenden Namen.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getDisplayString()
     */
    public String getDisplayString() {
        
        return Messages.getString("ApproversName");
    }
}
