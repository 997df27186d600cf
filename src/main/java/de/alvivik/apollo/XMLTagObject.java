package de.alvivik.apollo;

import de.alvivik.tools.Util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTagObject {

    /**
     * Says if <code>object_0</code> and <code>object_1</code> have the same tagid and attributes.
     * Returns true, if the tagids AND attributes from both objects are the same.
     * Returns false, if even one of the conditions above is false.
     * @param object_0 object.
     * @param object_1 object.
     */
    public static boolean equals(XMLTagObject object_0,XMLTagObject object_1 ) {
        if ( object_0.getTagID().equals( object_1.getTagID() ) ) {
            if ( object_0.getValues().equals( object_1.getValues() ) ) {
                return true;
            }
        }
        return false;
    }

    private String tagID = null;
    private XMLTagObject parent = null;
    private PDXModel pdxModel = null;
    private List childObjects = null;
    private AbstractMap values = null;
    private long uniqueID;
    
    /**
     * Creates a root tag object that belongs to <code>pdxModel</code>.
     * @param tagID the tagID of this XMLTagObject.
     */
    public XMLTagObject( String tagID, PDXModel pdxModel ) {
    	this( tagID, null, pdxModel );
    }
    /**
     * Creates a child tag object of <code>parent</code>.
     * @param tagID the tagID of this XMLTagObject.
     */
    public XMLTagObject( String tagID, XMLTagObject parent ) {
    	this( tagID, parent, null );
    }
    
    private XMLTagObject( String tagID, XMLTagObject parent, PDXModel pdx ) {
        setTagID( tagID );
        setParent( parent );
        setPDXModel( pdx );
        setChildObjects( new LinkedList() );
        setValues( new HashMap() );
        setUniqueID( getPDXModel().generateUniqueXMLTagObjectID() );
    }

    /**
     * Sets the parent.
     */
    private void setParent(final XMLTagObject object) {
    	parent = object;
    }
    /**
     * Returns the parent.
     */
    public XMLTagObject getParent() {
    	return parent;
    }
    
    /**
     * Returns the uniqueID.
     */
    public long getUniqueID() {
    	return uniqueID;
    }
    /**
     * Sets the uniqueID.
     */
    private void setUniqueID(long initUniqueID) {
    	uniqueID = initUniqueID;
    }
    
    /**
     * Fills this XMLTagObject (child elements too) with the attributes and values from <code>node</code>.
     * @param node the XML-representation from this XMLTagObject and its attributes and childs.
     * @throws NullPointerException if <code>node</code> is null.
     */
    public void parseXML( Node node, PDXConsistencyChecker pdxCC ) {

        // Put Attributes
        NamedNodeMap atts = node.getAttributes();
        if ( atts != null ) {
            for ( int i = 0, j = atts.getLength(); i < j; i++ ) {
                Node item = atts.item( i );
                if ( item.getNodeName() != null ) {
                    getValues().put( item.getNodeName(), Util.replaceNewLinesWith( item.getNodeValue(), "\n" ) );
                }
            }
        }

        // Go through all child nodes.
        NodeList childs = node.getChildNodes();
        for ( int i = 0, j = childs.getLength(); i < j; i++ ) {
            Node currentChild = childs.item( i );
            String nodeName = currentChild.getNodeName();
            if ( isValidNodeName(nodeName) ) {
                XMLTagObject tmp = new XMLTagObject( nodeName, this );
                tmp.parseXML( currentChild, pdxCC ); // Recursive
                getChildObjects().add( tmp );

            }
        }
        pdxCC.check(this);
    }

    /**
     * Returns true if <code>tagId</code> is valid.
     * Valid NodeNames don't start with "#"
     * @param tagId the tag id which will be chacked.
     */
    private boolean isValidNodeName(String tagId) {
        if (tagId != null) {
            if (tagId.startsWith("#") == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the tagID is eqal to <code>tagID</code>.
     * @see java.lang.String#equals(java.lang.Object)
     * @see #hasTagID(Set)
     * @param tagID the tagID to check.
     * @return true, if the tagIDs are equal False, if they aren't equal.
     */
    public boolean hasTagID(String tagID) {
    	return getTagID().equals( tagID );
    }
    
    /**
     * Checks if one of the tagIDs from <code>tagIDs</code> equals the tagID from this xml tag object.
     * @param tagIDs the tagIDs to check.
     * @throws NullPointerException if <code>tagIDs</code> is null.
     * @see #hasTagID(String)
     */
    public boolean hasTagID( Set tagIDs ) {
        return tagIDs.contains( getTagID() );
    }

    /**
     * Returns all child objects of this tag object.
     */
    public List getChildObjects() {
        return childObjects;
    }
    private void setChildObjects( List childObjects ) {
        if ( Util.checkObject( childObjects) ) {
            this.childObjects = childObjects;
        }
    }

	public Set getKeys() {
		return getValues().keySet();
	}

	public void putMap( Map mapToPutIn ) {
		getValues().putAll( mapToPutIn );
	}
	
	public Object getValue( Object key ) {
		return getValues().get( key );
	}
	
	private AbstractMap getValues() {
		return values;
	}
	private void setValues( AbstractMap values ) {
		if ( Util.checkObject( values ) ) {
			this.values = values;
		}
	}

	public String toString() {
	    String className = getClass().getName();
	    int indexOfLastName = 0;
	    int internalIndexOfLastName = 0;
	    
	    while ( ( internalIndexOfLastName = className.indexOf( "." , internalIndexOfLastName + 1 ) ) != -1 ) {
	        indexOfLastName = internalIndexOfLastName;
	    }
	    String classNameWithoutPackageName =  className.substring(indexOfLastName + 1, className.length() );
		return new StringBuffer( classNameWithoutPackageName ).append( "(" ).append( getTagID() ).append( ")" ).append( getChildObjects() ).append( "\n" ).toString();
	}

	public PDXModel getPDXModel() {
		if (pdxModel != null) {
			return pdxModel;
		}
		else {
			XMLTagObject parentObject = this;
			XMLTagObject tmpObject = parent;
			while (tmpObject != null) {
				parentObject = parentObject.getParent();
				tmpObject = parentObject.getParent();
			}
			return parentObject.getPDXModel();
		}
	}
	private void setPDXModel( PDXModel pdxModel ) {

			this.pdxModel = pdxModel;

	}

	private String getTagID() {
		return tagID;
	}
	private void setTagID( String tagID ) {
		if (Util.checkObject(tagID)) {
			this.tagID = tagID;
		}
	}
    
    /**
     * Returns the first object in <code>xmlTagObjects</code> with the tagID <code>tagID</code>, or null.
     */
    public static XMLTagObject getObject(final List xmlTagObjects,final String tagID) {
        for (int i = 0; i < xmlTagObjects.size(); i++) {
            if (((XMLTagObject)xmlTagObjects.get(i)).hasTagID(tagID)) {
                return (XMLTagObject)xmlTagObjects.get(i);
            }
        }
        return null;
    }

    public static List searchAttachments(XMLTagObject theTag, boolean filein) {
    	List attachements = new LinkedList();
    	searchAttachments(attachements, theTag, filein);
    	return attachements;
    }
    
	private static void searchAttachments(final List attachments,final XMLTagObject currentObject,final boolean filein) {
		
		// Avoid searching in non attachments.
		if ( currentObject.hasTagID( "AttachmentMarkups" ) == true ) {
			return;
		}
		else {
			List childObjects = currentObject.getChildObjects();
			Iterator i = childObjects.iterator();
			while ( i.hasNext() ) {
				XMLTagObject tmp = (XMLTagObject)i.next();
				if ( tmp.hasTagID("Attachment") == true ) {
					if (filein == true) {
						if ("Yes".equals(tmp.getValue("isFileIn"))) {
							attachments.add(tmp);
						}	
					}
					else {
						attachments.add(tmp);
					}
				}
				else {
					XMLTagObject.searchAttachments(attachments,tmp,filein);
				}
			}
		}
	}
    
}
