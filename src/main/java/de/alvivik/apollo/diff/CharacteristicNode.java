package de.alvivik.apollo.diff;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * HLS-Knoten auf Ebene einer Characteristic Informationsgruppe.
 *
 */
public class CharacteristicNode extends HLSNode {
    
    /**
     * Die direkten, XML-Kinder dieses Knotens.
     */
    private List fCharacteristics;
    
    /**
     * Identifier-Objekt der Inhaltstabelle.
     */
    private ContentTable.Identifier fContentTableIdentifier;
    
    /**
     * Name dieses Knotens, da er nicht dem Knoteneintrag entsprechen muss.
     */
    private String fName;
    
    
    /**
     * Erzeugt einen HLS-Knoten auf Ebene einer Characteristic Informationsgruppe.
     *  
     * @param aParent
     *     Eltern-Knoten.
     *     
     * @param aCharacteristics
     *     Knoten-Objekte aus dem PDM-Modell.
     *     
     * @param anIdentifier
     *     Identifier der Inhaltstabelle.
     *     
     * @param aName
     *     Name des Knotens (wird angezeigt).
     */
    public CharacteristicNode(HLSNode aParent, List aCharacteristics, ContentTable.Identifier anIdentifier, String aName) {
        
        // No single XML node stands behind this node. Its data is the list of tag objects passed
        // in. The group name is part of the type, so the groups of one part get distinct bind
        // strings in PDXCompare.
        super("Characteristic - " + aName, aParent, null);
        
        fCharacteristics = aCharacteristics;
        fContentTableIdentifier = anIdentifier;
        fName = aName;
    }
    
    
    /**
     * Erzeugt die Kinder dieses Knotens.
     */
    protected List createChildren() {

        return null;
    }
    
    
    /**
     * Erzeugt alle Inhaltstabellen.
     */
    public List getContentTables() {
        
        List contentTables = new LinkedList();
        
        /*
         * Eine Zeile pro Characteristic, eine Spalte pro gefundenem Schlüssel.
         */
        if ((fCharacteristics != null) && (fCharacteristics.size() > 0)) {
            
            List allRows = new LinkedList();
            
            // Keys are collected once across all characteristics, so every row gets the same
            // columns in the same order. For example, two characteristics with keys [a, b, c] give
            // two rows of three strings each.
            List keys = findKeysInXMLTagObjects(fCharacteristics);
            int size = keys.size();
            
            Iterator iter = fCharacteristics.iterator();
            
            while (iter.hasNext()) {
                
                XMLTagObject node = (XMLTagObject) iter.next();
                // Index i of the row matches keys.get(i).
                String[] values = new String[size];         
                
                for (int i = 0; i < size; i++) {
                    
                    Object key = keys.get(i);
                    // The cast assumes every attribute value is a String.
                    String value = (String) Util.notNull(node.getValue(key));
                    
                    values[i] = value;
                }
                
                allRows.add(values);
            }
            
            // All rows go into exactly one table under the identifier given at construction.
            contentTables.add(new ContentTable(fContentTableIdentifier, allRows));
        }
        
        return contentTables;
    }
    
    
    /**
     * Liefert den anzuzeigenden Namen.
     * 
     * @see de.alvivik.apollo.diff.HLSNode#getDisplayString()
     */
    public String getDisplayString() {
        
        return fName;
    }
}
