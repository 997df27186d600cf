/*
 * Base of a tree built on demand over an XML product data model, in which each node type decides
 * its own children and its tabular view. Subclasses supply createChildren, getContentTables and
 * getDisplayString, and getChildren rebuilds the child list on every call, swapping a null result
 * for an empty list. The protected helpers turn an XMLTagObject into ContentTables: one key/value
 * row per attribute, a contact resolved by unique identifier from the model's Contacts, and one
 * multi-column table per AdditionalAttributes group. Each table carries an Identifier, a name
 * optionally chained to a child, which compares by value.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class HLSNode
{
    /**
     * A named set of rows, where each row is a String array; key/value tables hold two cells per
     * row.
     */
    public static class ContentTable
    {
        /**
         * A name with an optional nested Identifier, used to build paths such as a list name
         * followed by PanelGeneralTitle.
         */
        public static class Identifier
        {

            private String fName;
            private Identifier fChild;

            public String getName()
            {
                return fName;
            }

            public void setChild(Identifier child)
            {
                fChild = child;
            }

            public Identifier getChild()
            {
                return fChild;
            }

            /**
             * Folds in the child's hash and then the name's hash with factor 31, recursing down
             * the child chain, so equal identifiers hash alike.
             */
            public int hashCode()
            {
                int prime = 31;
                int result = 1;
                result = 31 * result + (fChild != null ? fChild.hashCode() : 0);
                result = 31 * result + (fName != null ? fName.hashCode() : 0);
                return result;
            }

            /**
             * Two identifiers are equal only when their names and their whole child chains are
             * equal. A null only matches a null, and the getClass check means a subclass instance
             * never equals a base instance.
             */
            public boolean equals(Object obj)
            {
                if(this == obj)
                    return true;
                if(obj == null)
                    return false;
                if(getClass() != obj.getClass())
                    return false;
                Identifier other = (Identifier)obj;
                if(fChild == null)
                {
                    if(other.fChild != null)
                        return false;
                } else
                if(!fChild.equals(other.fChild))
                    return false;
                if(fName == null)
                {
                    if(other.fName != null)
                        return false;
                } else
                if(!fName.equals(other.fName))
                    return false;
                return true;
            }

            public Identifier(String name)
            {
                fName = name;
            }
        }


        private Identifier fIdentifier;
        /**
         * Raw List of String arrays; it stays null when the one-argument constructor is used.
         */
        private List fRows;

        public Identifier getIdentifier()
        {
            return fIdentifier;
        }

        public List getRows()
        {
            return fRows;
        }

        public void setRows(List rows)
        {
            fRows = rows;
        }

        public ContentTable(Identifier identifier)
        {
            this(identifier, null);
        }

        public ContentTable(Identifier identifier, List rows)
        {
            fIdentifier = identifier;
            fRows = rows;
        }
    }

    /**
     * String constants used as node type tags; each subclass passes one to the constructor.
     */
    public static interface Type
    {

        public static final String ProductDataeXchangePackage = "ProductDataeXchangePackage";
        public static final String Part = "Part";
        public static final String Parts = "Parts";
        public static final String Document = "Document";
        public static final String Documents = "Documents";
        public static final String ChangeHistory = "ChangeHistory";
        public static final String ChangeHistoryItem = "ChangeHistoryItem";
        public static final String Supplier = "Supplier";
        public static final String Suppliers = "Suppliers";
        public static final String Approver = "Approver";
        public static final String Approvers = "Approvers";
        public static final String Manufacturer = "Manufacturer";
        public static final String Manufacturers = "Manufacturers";
        public static final String Attachment = "Attachment";
        public static final String Attachments = "Attachments";
        public static final String Characteristic = "Characteristic";
        public static final String Characteristics = "Characteristics";
        public static final String History = "History";
        public static final String HistoryItem = "HistoryItem";
    }


    /**
     * Logger shared by HLSNode and its subclasses, set in the static initializer.
     */
    static final Logger logger;
    static Class class$de$alvivik$apollo$diff$HLSNode;
    private HLSNode fParent;
    private String fType;
    private XMLTagObject fXMLNode;

    public HLSNode(String type, HLSNode parent, XMLTagObject node)
    {
        fType = type;
        fParent = parent;
        fXMLNode = node;
    }

    protected abstract List createChildren();

    public abstract List getContentTables();

    public abstract String getDisplayString();

    /**
     * Produces one key/value row per key of the node, in the node's key order, with values cast to
     * String. It returns null rather than an empty table when the node has no keys, so callers
     * must check.
     */
    protected ContentTable createContentTable(XMLTagObject node, ContentTable.Identifier identifier)
    {
        List rows = new LinkedList();
        String key;
        String value;
        // The row is added in the loop's update clause, after the body has set key and value, so
        // each key gives exactly one row.
        for(Iterator i = node.getKeys().iterator(); i.hasNext(); rows.add(new String[] {
    key, value
}))
        {
            key = (String)i.next();
            value = (String)node.getValue(key);
        }

        if(rows.size() > 0)
            return new ContentTable(identifier, rows);
        else
            return null;
    }

    /**
     * Scans the model's main object for the first child tagged Contacts and, inside it, for the
     * first contact whose contactUniqueIdentifier equals the argument; only that first Contacts
     * group is searched. A found contact yields a key/value table, which may have no rows.
     * Otherwise an error with the call stack is logged and null is returned.
     */
    protected ContentTable createContactContentTable(String contactUniqueIdentifier, PDXModel pdxModel, ContentTable.Identifier identifier)
    {
        XMLTagObject contact = null;
        List mainObjects = pdxModel.getMainObject().getChildObjects();
        for(int i = 0; i < mainObjects.size(); i++)
            if(((XMLTagObject)mainObjects.get(i)).hasTagID("Contacts"))
            {
                XMLTagObject contacts = (XMLTagObject)mainObjects.get(i);
                int i2 = 0;
                do
                {
                    if(i2 >= contacts.getChildObjects().size())
                        break;
                    XMLTagObject currentContact = (XMLTagObject)contacts.getChildObjects().get(i2);
                    if(currentContact.getValue("contactUniqueIdentifier").equals(contactUniqueIdentifier))
                    {
                        contact = currentContact;
                        break;
                    }
                    i2++;
                } while(true);
                // Stops after the first Contacts group whether or not a match was found.
                break;
            }

        if(contact != null)
        {
            List rows = new LinkedList();
            String key;
            String value;
            for(Iterator i = contact.getKeys().iterator(); i.hasNext(); rows.add(new String[] {
        key, value
    }))
            {
                key = (String)i.next();
                value = (String)contact.getValue(key);
            }

            return new ContentTable(identifier, rows);
        } else
        {
            // The Throwable is only handed to the logger to record the calling stack; nothing is
            // thrown.
            logger.error((new StringBuffer()).append("Contact(uniqueIdentifier=").append(contactUniqueIdentifier).append(") has not been found!").toString(), new Throwable());
            return null;
        }
    }

    protected List createAdditionalAttributesContentTables(XMLTagObject node)
    {
        return createAdditionalAttributesContentTables(node, null);
    }

    /**
     * Builds one table per direct child tagged AdditionalAttributes that has at least one
     * attribute. The columns are the union of keys across the group's attributes, sorted into a
     * preferred order. Each attribute becomes one row with one cell per column, taken through
     * Util.notNull even for keys the attribute lacks. When parentIdentifier is set, the table
     * identifier becomes the parent's name with the groupLabel as child.
     */
    protected List createAdditionalAttributesContentTables(XMLTagObject node, ContentTable.Identifier parentIdentifier)
    {
        List ret = new LinkedList();
        Iterator i = node.getChildObjects().iterator();
        do
        {
            if(!i.hasNext())
                break;
            XMLTagObject attributesGroupNode = (XMLTagObject)i.next();
            if(attributesGroupNode.hasTagID("AdditionalAttributes"))
            {
                List groupAttributes = attributesGroupNode.getChildObjects();
                if(!groupAttributes.isEmpty())
                {
                    List rows = new LinkedList();
                    List keyList = findKeysInXMLTagObjects(groupAttributes);
                    // Sorts the keys by their position in ORDER; keys not in ORDER count as position 0
                    Collections.sort(keyList, new Comparator() {

                        private final String ORDER[] = {
                            "name", "value", "dimension", "dataType", "dataTypeOther", "description"
                        };

                        // Example: keys [unit, value, name] get positions 0, 1 and 0; the sort is
                        // stable, so unit stays ahead of name and the result is [unit, name,
                        // value].
                        public int compare(Object object1, Object object2)
                        {
                            int index1 = 0;
                            int index2 = 0;
                            for(int index = 0; index < ORDER.length; index++)
                                if(ORDER[index].equals(object1))
                                    index1 = index;
                                else
                                if(ORDER[index].equals(object2))
                                    index2 = index;

                            if(index1 > index2)
                                return 1;
                            if(index1 < index2)
                                return -1;
                            else
                                return 0;
                        }
                    });
                    // Fixing the column count makes every row array the same length, one cell per
                    // sorted key.
                    int count = keyList.size();
                    Iterator attributeIterator = groupAttributes.iterator();
                    do
                    {
                        if(!attributeIterator.hasNext())
                            break;
                        XMLTagObject attributeNode = (XMLTagObject)attributeIterator.next();
                        String values[] = new String[count];
                        int i2 = 0;
                        do
                        {
                            if(i2 >= count)
                                break;
                            values[i2] = (String)Util.notNull(attributeNode.getValue(keyList.get(i2)));
                            i2++;
                        } while(true);
                        rows.add(values);
                    } while(true);
                    // The group's groupLabel names the table, and a group without one gets an
                    // Identifier with a null name.
                    de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier identifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier((String)attributesGroupNode.getValue("groupLabel"));
                    if(parentIdentifier != null)
                    {
                        // A fresh identifier is built from the parent's name only, so a child
                        // already set on parentIdentifier is not carried over and the caller's
                        // object is not modified.
                        de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier groupIdentifier = new de.alvivik.apollo.diff.HLSNode.ContentTable.Identifier(parentIdentifier.getName());
                        groupIdentifier.setChild(identifier);
                        identifier = groupIdentifier;
                    }
                    ret.add(new ContentTable(identifier, rows));
                }
            }
        } while(true);
        return ret;
    }

    /**
     * Collects the distinct keys of all nodes in first-seen order; for example, nodes with keys
     * [name, value] and [name, unit] give [name, value, unit].
     */
    protected List findKeysInXMLTagObjects(List nodeList)
    {
        List keys = new LinkedList();
        Iterator i = nodeList.iterator();
        do
        {
            if(!i.hasNext())
                break;
            XMLTagObject node = (XMLTagObject)i.next();
            Iterator keyIterator = node.getKeys().iterator();
            do
            {
                if(!keyIterator.hasNext())
                    break;
                Object k = keyIterator.next();
                if(!keys.contains(k))
                    keys.add(k);
            } while(true);
        } 
        while(true);
        return keys;
    }

    public HLSNode getParent()
    {
        return fParent;
    }

    public String getType()
    {
        return fType;
    }

    public XMLTagObject getXMLNode()
    {
        return fXMLNode;
    }

    /**
     * Calls createChildren each time, so each call returns new child objects and a caller that
     * needs stable identity must keep the list. A null from a leaf subclass becomes an empty list.
     */
    public List getChildren()
    {
        List ret = createChildren();
        if(ret != null)
            return ret;
        else
            return new LinkedList();
    }

    /**
     * Loads a class by name, rethrowing a ClassNotFoundException as NoClassDefFoundError with the
     * original exception as its cause.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Resolves the HLSNode Class once and creates the logger for it when the class is initialized,
     * before any instance exists.
     */
    static 
    {
        Class k;
        if(class$de$alvivik$apollo$diff$HLSNode == null)
            k = class$de$alvivik$apollo$diff$HLSNode = class$("de.alvivik.apollo.diff.HLSNode");
        else
            k = class$de$alvivik$apollo$diff$HLSNode;
        logger = Logger.getLogger(k);
    }
}
