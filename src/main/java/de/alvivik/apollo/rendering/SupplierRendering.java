/*
 * Shows one supplier entry built from a supplier part object, which is handed to the superclass,
 * and an approved supplier list item. Either of the two may be null. Tree children (attachments
 * and history) come only from the supplier part. The display first lists every supplier part value
 * and records it in a map, then lists the list item's values, skipping those that repeat the
 * part's values. The two groups are joined by a titled separator only when both are non-empty.
 * toString takes its label from the part first and falls back to the list item.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.TitledSeparator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

public class SupplierRendering extends RenderingObject
{

    /**
     * May be null. Then only supplier part data is shown, and toString can only use supplierName.
     */
    private XMLTagObject fApprovedSupplierListItem;
    
    /** 
     * Creates a new instance of SupplierRendering
     * @param approvedSupplierListItem The {@link de.alvivik.apollo.XMLTagObject} used to generate the multiple-view rendering.
     * @param supplierPart The {@link de.alvivik.apollo.XMLTagObject} used to generate the multiple-view rendering.
     */
    public SupplierRendering(XMLTagObject approvedSupplierListItem, XMLTagObject supplierPart)
    {
        // The supplier part becomes the superclass object, so getMyXMLTagObject returns it.
        super(supplierPart);
        fApprovedSupplierListItem = approvedSupplierListItem;
    }
    
    /**
     * Overwritten to add new elements.
     */
    protected void addNodeChildsImpl(PDXTreeNode theNode)
    {
        XMLTagObject supplierPart = getMyXMLTagObject();
        // With no supplier part, the node gets no children at all, even when an approved supplier
        // list item exists.
        if (supplierPart != null)
        {
            RenderingObject attachments = new AttachmentsRendering(supplierPart);
            // Attachments is added before history, so it is the first child node.
            theNode.add(new PDXTreeNode(attachments, true, 5, 6, theNode.getTree()));
            
            RenderingObject history = new HistoryRendering(supplierPart);
            theNode.add(new PDXTreeNode(history, false, 36, 37, theNode.getTree()));
        }
    }

    
    
    /**
     * Called when a multiple-view rendering is to be displayed. This methods generates
     * the display contents. 
     */
    protected JComponent createDisplayContent()
    {
        // Collects the panels in display order; the approved supplier panels are appended at the
        // end.
        List guiElements = new LinkedList();  
        
        // define a Map for those values which are defined on both objects
        Map commonData = new HashMap();
        
        // Display general supplier part data
        XMLTagObject supplierPart = getMyXMLTagObject();
        if (supplierPart != null)
        {       
            DefaultTableModel tableModel = generateNewTableModel(true);
            
            // for less maintenance we simply add all child objects
            Iterator supplierPartKeys = supplierPart.getKeys().iterator();
            
            String supplierContactUniqueIdentifier = null;
            String ownerContactUniqueIdentifier = null;
            
            // Every key becomes a row, including the two contact identifiers, and every value goes
            // into commonData so the second section can drop duplicates.
            while (supplierPartKeys.hasNext())
            {
                
                String key = (String)supplierPartKeys.next();
                if ("supplierContactUniqueIdentifier".equals(key))
                {
                    // The cast requires a String value; any other type throws ClassCastException.
                    supplierContactUniqueIdentifier = (String) supplierPart.getValue(key);
                }
                else if ("ownerContactUniqueIdentifier".equals(key))
                {
                    ownerContactUniqueIdentifier = (String) supplierPart.getValue(key);
                }
                
                Object value = supplierPart.getValue(key);                             
                tableModel.addRow(new Object[] {key,value});              
                commonData.put(key, value);
            }
            
            generateCompleteTablePanelAndAddToList(guiElements, Messages.getString("PanelGeneralTitle"),
                    tableModel);
            
            // A contact table is added only when its identifier was found, with the supplier
            // contact placed before the owner contact.
            if (supplierContactUniqueIdentifier != null)
                generateCompleteContactsTablesAndAddToList(guiElements, supplierContactUniqueIdentifier, Messages.getString("PanelSupplierContactTitle"));
            
            if (ownerContactUniqueIdentifier != null)
                generateCompleteContactsTablesAndAddToList(guiElements, ownerContactUniqueIdentifier, Messages.getString("PanelOwnerContactTitle"));            
            
            appendAdditionalAttributePanels(guiElements, Messages.getString("PanelGeneralTitle"));
        }    
        
        
        // display approved supplier data
        List approvedSupplierGuiElements = new LinkedList();
        
        // Uses a separate list so that the separator can be inserted only when this section
        // produced something.
        if (fApprovedSupplierListItem != null)
        {
            DefaultTableModel tableModel = generateNewTableModel(true);
            
            // for less maintenance we simply add all child objects
            Iterator approvedSupplierKeys = fApprovedSupplierListItem.getKeys().iterator();
            
            String supplierPartContactId = null;
            while (approvedSupplierKeys.hasNext())
            {
                String key = (String)approvedSupplierKeys.next();
                Object value = fApprovedSupplierListItem.getValue(key);
                
                // These three keys are dropped when their value equals the supplier part's value
                // under the same key. For example, supplierPartIdentifier "A" on both objects
                // gives no row, while "A" against "B" shows the row. With no supplier part,
                // commonData is empty and nothing is dropped.
                if ("supplierPartIdentifier".equals(key) || "supplierPartUniqueIdentifier".equals(key) || "globalSupplierPartStatusCode".equals(key))
                {
                    if (value.equals(commonData.get(key)))
                        continue;
                }
                
                // exclude from supplier part display
                if ("supplierPartContactUniqueIdentifier".equals(key))
                {
                    if (value.equals(commonData.get("supplierContactUniqueIdentifier")))
                    {
                        continue;
                    }
                }
           
                if ("supplierPartContactUniqueIdentifier".equals(key))
                {
                    supplierPartContactId = (String) fApprovedSupplierListItem.getValue(key);
                }   
                
                tableModel.addRow(new Object[] {key,value});                             
            }
            
            // The panel is left out when every key was dropped as a duplicate.
            if (tableModel.getRowCount() > 0)
            {
                generateCompleteTablePanelAndAddToList(approvedSupplierGuiElements, Messages.getString("PanelGeneralTitle"), tableModel);
            }
            
            if (supplierPartContactId != null)
            {
                generateCompleteContactsTablesAndAddToList(approvedSupplierGuiElements, supplierPartContactId, Messages.getString("PanelSupplierContactTitle"));
            }
            
            // This overload names the list item explicitly, unlike the earlier call, which works
            // on the superclass object.
            appendAdditionalAttributePanels(approvedSupplierGuiElements, fApprovedSupplierListItem, Messages.getString("PanelGeneralTitle"));
        }
     
        // Example: with no supplier part, guiElements is empty, so the approved supplier panels
        // appear without a separator.
        if ((guiElements.size() > 0) && (approvedSupplierGuiElements.size() > 0))
        {
            guiElements.add(new TitledSeparator(Messages.getString("ApprovedSupplierData")));
        }
        
        guiElements.addAll(approvedSupplierGuiElements);
        
        JComponent panel = generateListedPanel(guiElements);        
        
        return panel;
    }
    
    /**
     * Falls back in order: supplierName, suppliedBy, comments, supplierPartIdentifier. Returns
     * null when none is set.
     */
    public String toString()
    {
        // the name of the supplier is the most expected to be queried label
        String label = null;
        XMLTagObject supplierPart = getMyXMLTagObject();
        if (supplierPart != null)
        {
            label = (String)supplierPart.getValue("supplierName");
        }
            
        // the name of the supplier list item is the secondly expected to be queried label
        if ((label == null) && (fApprovedSupplierListItem != null))
        {
            label = (String)fApprovedSupplierListItem.getValue("suppliedBy");
            if (label == null)
            {
                // this should be only used if no supplier name is given
                label = (String)fApprovedSupplierListItem.getValue("comments");
                if (label == null)
                {
                    label = (String)fApprovedSupplierListItem.getValue("supplierPartIdentifier");
                }
            }
        }
        return label;
    }
    
}
