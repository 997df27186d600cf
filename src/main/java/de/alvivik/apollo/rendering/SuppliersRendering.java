package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Renders the approved supplier list of a part, both as one table and as one SupplierRendering
 * child per list item.
 */
public class SuppliersRendering extends RenderingObject
{
    
    /** the list of approved supplier list items */
    private java.util.List approvedSupplierListItems = null;
    
    /** 
     * Creates a new instance of SuppliersRendering
     * @param theData The {@link de.alvivik.apollo.XMLTagObject} which is used to generate the multiple-view rendering.
     */
    public SuppliersRendering(XMLTagObject theData)
    {
        super(theData);
    }
    
    /**
     * Overwritten to add new elements.
     */
    protected void addNodeChildsImpl(PDXTreeNode theNode)
    {
        // Both entry points fill the list first, because either one may run before the other.
        createApprovedSupplierList();
        
        PDXModel model = getMyXMLTagObject().getPDXModel();
        
        for (int i = 0; i < getApprovedSupplierListItems().size(); i++)      
        {
            XMLTagObject approvedSupplierListItem = (XMLTagObject)getApprovedSupplierListItems().get(i);
            
            // in case of an invalid PDX model, the supplier part might be null
            XMLTagObject supplierPart = model.getSupplierPartForApprovedSupplierListItem(approvedSupplierListItem);
           
            // make sure not to add nodes without any data
            if ((approvedSupplierListItem != null) || (supplierPart != null))
            {
                // Each child pairs the list item with its resolved supplier part, and one of the
                // two may be null.
                RenderingObject ado = new SupplierRendering(approvedSupplierListItem, supplierPart);
                theNode.add(new PDXTreeNode(ado, false, 20, theNode.getTree()));
            }
        }
    }
    
    /**
     * Creates the display component showing the table of approved supplier list items.
     */
    protected JComponent createDisplayContent()
    {
        createApprovedSupplierList();
        
        java.util.List approvedSupplierList = getApprovedSupplierListItems();
        
        if ((approvedSupplierList != null) && (!approvedSupplierList.isEmpty()))
        {
            java.util.List guiElements = new LinkedList();  
            
            // The same identifier selects the columns for the table and for its panel. It is also
            // the id that TableConfiguration.fromXML maps to SuppliersTableConfiguration.
            String columnGroupIdentifier = "suppliers";
            
            JTable table = UIConfigurationManager.getInstance().getSelectedProfile()
                    .createTable(this, columnGroupIdentifier, approvedSupplierList);
            
            generateCompleteTablePanelAndAddToList(guiElements, Messages.getString("PanelSupplierListTitle"),
                    table, columnGroupIdentifier);
            
            JComponent panel = generateListedPanel(guiElements);
            return panel;
        }
        else
        {
            // Without list items, an empty panel is shown instead of an empty table.
            return new javax.swing.JPanel();
        }
    }
    
    /**
     * Lazily fills the approved supplier list items with the children of the child object "ApprovedSupplierList".
     */
    private void createApprovedSupplierList()
    {
        if (getApprovedSupplierListItems() == null)
        {
            // The list is installed before it is filled, so later calls skip this block and the
            // items are read from the part only once.
            setApprovedSupplierListItems(new LinkedList());
            
            // resolve the approved supplier list from part
            XMLTagObject supplierPart = getMyXMLTagObject();
            
            // A part without an ApprovedSupplierList child leaves the list empty rather than null.
            XMLTagObject approvedSupplierList = (XMLTagObject) XMLTagObject.getObject(supplierPart.getChildObjects(), "ApprovedSupplierList");
            if (approvedSupplierList != null)
            {
                getApprovedSupplierListItems().addAll(approvedSupplierList.getChildObjects());       
            }
        }
    }   
    
    public String toString()
    {
        return Messages.getString("SuppliersName");
    }
    
    private java.util.List getApprovedSupplierListItems()
    {
        return approvedSupplierListItems;
    }
    
    private void setApprovedSupplierListItems(java.util.List approvedSupplierListItems)
    {
        // The list is only stored when Util.checkObject accepts it; otherwise the field keeps its
        // previous value.
        if (Util.checkObject(approvedSupplierListItems))
        {
            this.approvedSupplierListItems = approvedSupplierListItems;
        }
    }
}
