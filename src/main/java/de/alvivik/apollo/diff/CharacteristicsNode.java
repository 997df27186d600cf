package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene des Tags Characteristics.
 *
 */
public class CharacteristicsNode extends HLSNode {
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene des Tags Characteristics.
     *  
     * @param aParent
     *     Eltern-Knoten.
     *     
     * @param aXMLNode
     *     Entsprechendes Knoten-Objekt aus dem PDM-Modell.
     */
    public CharacteristicsNode(HLSNode aParent, XMLTagObject aXMLNode) {
        
        super("Characteristics", aParent, aXMLNode);
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#createChildren()
     */
    protected List createChildren() {
        
        // The groups are built in the fixed order measured, ranged, enumerated, textual. A group
        // without matching children is left out, so the list holds between zero and four nodes.
        LinkedList subCharacteristics = new LinkedList();
        
        // Each call scans all child objects again, once per group.
        createCharacteristic("MeasuredCharacteristic", Messages.getString("PanelMeasuredCharacteristicTitle"), Messages.getString("MeasuredCharacteristicName"), subCharacteristics);
        createCharacteristic("RangedCharacteristic", Messages.getString("PanelRangedCharacteristicTitle"), Messages.getString("RangedCharacteristicName"), subCharacteristics);
        createCharacteristic("EnumeratedCharacteristic", Messages.getString("PanelEnumeratedCharacteristicTitle"), Messages.getString("EnumeratedCharacteristicName"), subCharacteristics);
        createCharacteristic("TextualCharacteristic", Messages.getString("PanelTextualCharacteristicTitle"), Messages.getString("TextualCharacteristicName"), subCharacteristics);
        
        return subCharacteristics;
    }
    
    
    /**
     * Erzeugt einen Node für eine spezifische Characteristic-Gruppe und fügt diesen
     * der Liste aller Knoten hinzu.
     *
     * @param aTagId
     *     Id des Tags, das gruppiert werden soll.
     *     
     * @param aTitle
     *     Titel für die Inhaltstabelle (wird angezeigt).
     *     
     * @param aName
     *     Name des Knotens (wird angezeigt).
     *     
     * @param aGroupedCharacteristics
     *     Liste aller vorhandenen Knoten. 
     */
    private void createCharacteristic(String aTagId, String aTitle, String aName, List aGroupedCharacteristics) {
        
        List charList = new LinkedList();
        XMLTagObject char_node = getXMLNode();
        
        // Without an XML node no group is added.
        if (char_node != null) {
            
            Iterator iter = char_node.getChildObjects().iterator(); 
            
            while (iter.hasNext()) {
                
                XMLTagObject node = (XMLTagObject) iter.next();
                
                // Children whose tag matches none of the four group ids appear in no group.
                if (node.hasTagID(aTagId)) {
                    
                    charList.add(node);
                }
            }
            
            // An empty group yields no node, so no empty table appears.
            if (charList.size() > 0) {
                
                // Each group node gets its own table identifier built from the title and displays
                // the given name.
                aGroupedCharacteristics.add(new CharacteristicNode(this, charList, new ContentTable.Identifier(aTitle), aName));
            }
        }
    }
    
    
    /**
     * Erzeugt alle Inhaltstabellen.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getContentTables()
     */
    public List getContentTables() {
        
        List contentTables = new LinkedList();
        
        XMLTagObject node = getXMLNode();
        
        if (node != null) {
            
            // Only the general table is shown here. Unlike the other item nodes, no additional
            // attribute tables are appended, and the characteristics themselves appear as child
            // nodes.
            ContentTable.Identifier identifier = new ContentTable.Identifier(Messages.getString("PanelGeneralTitle"));           
            ContentTable table = createContentTable(node, identifier);
            
            if (table != null) {
                
                contentTables.add(table);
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
        
        return Messages.getString("CharacteristicsName");
    }
}
