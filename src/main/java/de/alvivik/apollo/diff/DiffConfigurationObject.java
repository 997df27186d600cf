package de.alvivik.apollo.diff;

/**
 * Java-Objekt, das die Konfiguration eines Knotentyps repräsentiert:
 * Knotentyp, Identifier der Inhaltstabelle sowie die zu selektierenden
 * (bind) und die zu ignorierenden (ignore) Attribute.
 * 
 * Felder bind/ignore sind optional und standardmäßig leer ({}).
 * 
 *
 */
public class DiffConfigurationObject {
    
    /**
     * Gibt an, zu welchem Knoten dieses Objekt gehört.
     */
    private String fNodeType;
    
    /**
     * Identifizierendes Content Table-Objekt. 
     */
    private HLSNode.ContentTable.Identifier fContentTableIdentifier;
    
    /**
     * Auswahl der zu selektierenden Attribute.
     */
    private String[] fBindAttributes;
    
    /**
     * Auswahl der zu ignorierenden Attribute.
     */
    private String[] fIgnoreAttributes;
    

    /**
     * Erzeugt ein Objekt mit leeren bind/ignore-Feldern.
     *
     * @param aNodeType
     * 
     * @param aContentTableId
     */
    public DiffConfigurationObject(String aNodeType, HLSNode.ContentTable.Identifier aContentTableId) {
    
        // Fresh empty arrays, so the getters return non-null arrays unless a setter later stores
        // null.
        this(aNodeType, aContentTableId, new String[0], new String[0]);
    }
    
    
    /**
     * Erzeugt ein Objekt aus der Konfigurations Datei.
     *
     * @param aNodeType
     * 
     * @param aContentTableId
     * 
     * @param aBindAttributes
     * 
     * @param aIgnoreAttributes
     */
    public DiffConfigurationObject(String aNodeType, HLSNode.ContentTable.Identifier aContentTableId, String[] aBindAttributes, String[] aIgnoreAttributes) {
        
        fNodeType = aNodeType;
        fContentTableIdentifier = aContentTableId;
        // The arrays are stored by reference without a copy. Later changes by the caller show up
        // in this object.
        fBindAttributes = aBindAttributes;
        fIgnoreAttributes = aIgnoreAttributes;
    }
    
    
    public String getNodeType() {
        
        return fNodeType;
    }
    
    public HLSNode.ContentTable.Identifier getContentTableIdentifier() {
        
        return fContentTableIdentifier;
    }
    
    /**
     * Returns the internal array itself, so changes made to it alter this configuration.
     */
    public String[] getBindAttributes() {
        
        return fBindAttributes;
    }
    /**
     * Accepts any array, including null. The same holds for setIgnoreAttributes.
     */
    public void setBindAttributes(String[] aBindAttributes) {
        
        fBindAttributes = aBindAttributes;
    }
    
    public String[] getIgnoreAttributes() {
        
        return fIgnoreAttributes;
    }
    public void setIgnoreAttributes(String[] aIgnoreAttributes) {
        
        fIgnoreAttributes = aIgnoreAttributes;
    }
}
