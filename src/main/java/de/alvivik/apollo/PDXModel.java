/*
 * Holds one parsed product data package: the root XMLTagObject that parseXML builds from a DOM
 * node, the package file, and the zip entries used to find attachments. Each lookup reads
 * getMainObject(), so parseXML must run first. Lookups scan the children of a named top-level
 * group ("Items", "ManufacturerParts", "SupplierParts", "Contacts", "Changes") under the main
 * object for a matching unique identifier. Hits for items, manufacturer parts and supplier parts
 * are kept in one map per kind. Affected item identifiers are gathered into a set the first time
 * isAffectedItem is called.
 */
package de.alvivik.apollo;

import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;

import java.io.File;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

public class PDXModel
{
	/**
	 * Returned by createReferenceDesignatorsString when there is no designator list to join.
	 */
	private static final String EMPTY = "";
	
	private File pdxPackageFile;
	private XMLTagObject mainObject;
	
	/**
	 * Maps an item identifier string to its Items child. Only successful lookups are stored, so an
	 * identifier with no match is scanned again on every call.
	 */
	private AbstractMap bomItemReferenceCache;
	private AbstractMap amlManufacturerReferenceCache;
	private AbstractMap aslSupplierReferenceCache;
	
	/**
	 * Stays null until the first isAffectedItem call fills it, then is reused for the life of the
	 * model.
	 */
	private AbstractSet affectedItemUniqueIdentifiers;
	
	/**
	 * Read and advanced only through generateUniqueXMLTagObjectID, starting at 0.
	 */
	private long uniqueXMLTagObjectID;
	
	/**
	 * Scanned in array order by searchAttachmentInZipFile, where the first matching name wins.
	 */
	private ZipEntry[] fPdxPackageEntries;

	
	
	/**
	 * The entry array is stored as passed. searchAttachmentInZipFile reads its length, so it must
	 * not be null by then. The three reference caches start empty here, while the affected-item
	 * set is built later on demand.
	 */
	public PDXModel(File pdxPackageFile, ZipEntry[] pdxPackageEntries)
	{
		setPdxPackageFile(pdxPackageFile);
		
		fPdxPackageEntries = pdxPackageEntries;
		
		bomItemReferenceCache = new HashMap();
		amlManufacturerReferenceCache = new HashMap();
		aslSupplierReferenceCache = new HashMap();
		
		uniqueXMLTagObjectID = 0;
	}

	/**
	 * Post-increment returns the current value and then advances it, so the first call yields 0
	 * and the second yields 1. Being synchronized, concurrent callers each get a distinct id.
	 */
	public synchronized long generateUniqueXMLTagObjectID()
	{
		return uniqueXMLTagObjectID++;
	}
	
	/**
	 * Uses a fresh PDXConsistencyChecker for this one parse.
	 */
	public void parseXML(Node xmlNode, AbstractMap cdTagTypes)
	{
		parseXML(xmlNode, cdTagTypes, new PDXConsistencyChecker());
	}
	
	/**
	 * The root is named after the DOM node. The tag type map is handed to it before its own parse
	 * runs. It becomes the main object only after parsing finishes and Util.checkObject accepts
	 * it.
	 */
	public void parseXML(Node xmlNode, AbstractMap cdTagTypes, PDXConsistencyChecker checker)
	{
		XMLTagObject mo = new XMLTagObject(xmlNode.getNodeName(), this);
		mo.putMap(cdTagTypes);
		mo.parseXML(xmlNode, checker);
		setMainObject(mo);
	}
	
	public XMLTagObject getMainObject()
	{
		return mainObject;
	}
	
	/**
	 * When Util.checkObject rejects the argument, the previous main object is kept.
	 */
	private void setMainObject(XMLTagObject mainObject)
	{
		if(Util.checkObject(mainObject))
		{
			this.mainObject = mainObject;
		}
	}

	public File getPdxPackageFile()
	{
		return pdxPackageFile;
	}

	private void setPdxPackageFile(File pdxPackageFile)
	{
		if(Util.checkObject(pdxPackageFile))
		{
			this.pdxPackageFile = pdxPackageFile;
		}
	}
	
	/**
	 * Resolves through the entry's itemUniqueIdentifier value. A null argument returns null
	 * without a lookup.
	 */
	public XMLTagObject getItemForAlternateItem(XMLTagObject alternateItem)
	{
		XMLTagObject item = null;
		if(alternateItem!= null)
		{
			item = getItemForItemUniqueIdentifier((String)Util.notNull(alternateItem.getValue("itemUniqueIdentifier")));
		}
		return item;
	}
	
	public XMLTagObject getItemForAffectedItem(XMLTagObject affectedItem)
	{
		XMLTagObject item = null;
		if(affectedItem!= null)
		{
			item = getItemForItemUniqueIdentifier((String)Util.notNull(affectedItem.getValue("itemUniqueIdentifier")));
		}
		return item;
	}
	
	/**
	 * Unlike the other two resolvers, this one reads billOfMaterialItemUniqueIdentifier rather
	 * than itemUniqueIdentifier.
	 */
	public XMLTagObject getItemForBillOfMaterialItem(XMLTagObject billOfMaterialItem)
	{
		XMLTagObject item = null;
		if(billOfMaterialItem!= null)
		{
			item = getItemForItemUniqueIdentifier((String)Util.notNull(billOfMaterialItem.getValue("billOfMaterialItemUniqueIdentifier")));
		}
		return item;
	}
	
	/**
	 * Checks the cache first. On a miss it walks the Items children in order and caches and
	 * returns the first whose itemUniqueIdentifier equals the argument, or returns null. The
	 * argument must be non-null once the scan reaches an item, because equals is called on it.
	 */
	public XMLTagObject getItemForItemUniqueIdentifier(String itemUniqueIdentifier)
	{
		XMLTagObject result = (XMLTagObject)bomItemReferenceCache.get(itemUniqueIdentifier);
		if(result == null)
		{
			XMLTagObject items = XMLTagObject.getObject(getMainObject().getChildObjects(), "Items");
			if(items != null)
			{
				List itemList = items.getChildObjects();
				if(itemList != null)
				{
					for(int i = 0; i < itemList.size(); i++)
					{
						if(itemUniqueIdentifier.equals(((XMLTagObject)itemList.get(i)).getValue("itemUniqueIdentifier")))
						{
							result = (XMLTagObject)itemList.get(i);
							bomItemReferenceCache.put(itemUniqueIdentifier, result);
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Nothing is cached here, so every call rescans Contacts. Each contact must carry a
	 * contactUniqueIdentifier value, since equals is called on that value rather than on the
	 * argument.
	 */
	public XMLTagObject getContactForContactUniqueIdentifier(Object contactUniqueIdentifier)
	{
		XMLTagObject result = null;
		
		XMLTagObject contacts = XMLTagObject.getObject(getMainObject().getChildObjects(), "Contacts");
		if(contacts != null)
		{
			for(int i = 0; i < contacts.getChildObjects().size(); i++)
			{
				if(((XMLTagObject)contacts.getChildObjects().get(i)).getValue("contactUniqueIdentifier").equals(contactUniqueIdentifier))
				{
					result = (XMLTagObject)contacts.getChildObjects().get(i);
					break;
				}
			}
		}
		return result;
	}

	public XMLTagObject getManufacturerPartForApprovedManufacturerListItem(XMLTagObject approvedManufacturerListItem)
	{
		XMLTagObject result = null;
		if(approvedManufacturerListItem!= null)
		{
			result = getManufacturerPartForManufacturerPartUniqueIdentifier((String)Util.notNull(approvedManufacturerListItem.getValue("manufacturerPartUniqueIdentifier")));
		}
		return result;
	}
	
	/**
	 * Same cache-then-scan scheme as getItemForItemUniqueIdentifier, applied to the
	 * ManufacturerParts children and their manufacturerPartUniqueIdentifier values.
	 */
	public XMLTagObject getManufacturerPartForManufacturerPartUniqueIdentifier(String manufacturerPartUniqueIdentifier)
	{
		XMLTagObject result = (XMLTagObject)amlManufacturerReferenceCache.get(manufacturerPartUniqueIdentifier);
		if(result == null)
		{
			XMLTagObject manufacturerParts = XMLTagObject.getObject(getMainObject().getChildObjects(), "ManufacturerParts");
			if(manufacturerParts != null)
			{
				List itemList = manufacturerParts.getChildObjects();
				if(itemList != null)
				{
					for(int i = 0; i < itemList.size(); i++)
					{
						if(manufacturerPartUniqueIdentifier.equals(((XMLTagObject)itemList.get(i)).getValue("manufacturerPartUniqueIdentifier")))
						{
							result = (XMLTagObject)itemList.get(i);
							amlManufacturerReferenceCache.put(manufacturerPartUniqueIdentifier, result);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same cache-then-scan scheme, written inline: resolves supplierPartUniqueIdentifier against
	 * the SupplierParts children and caches the first match.
	 */
	public XMLTagObject getSupplierPartForApprovedSupplierListItem(XMLTagObject approvedSupplierListItem)
	{
		XMLTagObject result = null;
		if(approvedSupplierListItem!= null)
		{
			String identifier = (String)Util.notNull(approvedSupplierListItem.getValue("supplierPartUniqueIdentifier"));
			result = (XMLTagObject)aslSupplierReferenceCache.get(identifier);
			if(result == null)
			{
				XMLTagObject supplierParts = XMLTagObject.getObject(getMainObject().getChildObjects(), "SupplierParts");
				if(supplierParts != null)
				{
					List itemList = supplierParts.getChildObjects();
					if(itemList != null)
					{
						for(int i = 0; i < itemList.size(); i++)
						{
							if(identifier.equals(((XMLTagObject)itemList.get(i)).getValue("supplierPartUniqueIdentifier")))
							{
								result = (XMLTagObject)itemList.get(i);
								aslSupplierReferenceCache.put(identifier, result);
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The first call collects the itemUniqueIdentifier of every entry under every change's
	 * AffectedItems group, skipping null identifiers. Duplicates collapse: two changes that both
	 * list item "A" leave the set as {A}. The membership test uses the given item's own
	 * itemUniqueIdentifier.
	 */
	public boolean isAffectedItem(XMLTagObject item)
	{
		if(affectedItemUniqueIdentifiers == null)
		{
			affectedItemUniqueIdentifiers = new HashSet();
			XMLTagObject changes = XMLTagObject.getObject(getMainObject().getChildObjects(), "Changes");
			if(changes != null)
			{
				List changeList = changes.getChildObjects();
				for(Iterator changesIterator = changeList.iterator(); changesIterator.hasNext();)
				{
					XMLTagObject change = (XMLTagObject)changesIterator.next();
					XMLTagObject affectedItems = XMLTagObject.getObject(change.getChildObjects(), "AffectedItems");
					if(affectedItems != null)
					{
						List affectedItemList = affectedItems.getChildObjects();
						for(Iterator affectedItemIterator = affectedItemList.iterator(); affectedItemIterator.hasNext();)
						{
							XMLTagObject affectedItem = (XMLTagObject)affectedItemIterator.next();
							
							Object itemUniqueIdentifier = affectedItem.getValue("itemUniqueIdentifier");
							if(itemUniqueIdentifier != null)
							{
								affectedItemUniqueIdentifiers.add(itemUniqueIdentifier);
							}
						}
					}
				}
			}
		}
		return affectedItemUniqueIdentifiers.contains(item.getValue("itemUniqueIdentifier"));
	}
	
	/**
	 * Not cached, so it rescans all changes on each call. It returns every affected-item entry
	 * whose itemUniqueIdentifier equals the bill item's, so one item listed in three changes
	 * yields three entries. The bill item's identifier must be non-null, because equals is called
	 * on it.
	 */
	public XMLTagObject[] getAffectedItems(XMLTagObject billOfMaterialItem)
	{
		List affectedItems = new LinkedList();
		
		XMLTagObject changes = XMLTagObject.getObject(getMainObject().getChildObjects(), "Changes");
		if(changes != null)
		{
			List affectedItemList = changes.getChildObjects();
			for(Iterator affectedItemListIterator = affectedItemList.iterator(); affectedItemListIterator.hasNext();)
			{
				XMLTagObject changedItem = (XMLTagObject)affectedItemListIterator.next();
				XMLTagObject affectedItem = XMLTagObject.getObject(changedItem.getChildObjects(), "AffectedItems");
				if(affectedItem != null)
				{
					List items = affectedItem.getChildObjects();
					for(Iterator itemIterator = items.iterator(); itemIterator.hasNext();)
					{
						XMLTagObject item = (XMLTagObject)itemIterator.next();
						if(billOfMaterialItem.getValue("itemUniqueIdentifier").equals(item.getValue("itemUniqueIdentifier")))
						{
							affectedItems.add(item);
						}
					}
				}
			}
		}
		
		// The array is sized to the list, so toArray fills this exact array and returns it.
		XMLTagObject[] result = new XMLTagObject[affectedItems.size()];
		affectedItems.toArray(result);
		
		return result;
	}
	
	public ZipEntry searchAttachmentInZipFile(XMLTagObject attachment)
	{
		ZipEntry zipEntry = null;
		
		String fileIdentifier = (String)Util.notNull(attachment.getValue("fileIdentifier"));
		String universalResourceIdentifier = (String)Util.notNull(attachment.getValue("universalResourceIdentifier"));
		// The regex is an optional "./" prefix, then fileIdentifier quoted literally, then any
		// single optional character, then universalResourceIdentifier quoted literally. With "F1"
		// and "doc.pdf" it matches "F1/doc.pdf", "./F1_doc.pdf" and "F1doc.pdf". String.matches
		// requires the whole entry name to match.
		StringBuffer pattern = new StringBuffer()
		.append("(?:\\./)?")
		.append("\\Q")
		.append(fileIdentifier)
		.append("\\E")
		.append(".?")
		.append("\\Q")
		.append(universalResourceIdentifier)
		.append("\\E");
		
		for(int i = 0; i < fPdxPackageEntries.length; i++)
		{
			final String entryName = fPdxPackageEntries[i].getName();
			if(entryName.matches(pattern.toString()))
			{
				zipEntry = fPdxPackageEntries[i];
				break;
			}
		}

		return zipEntry;
	}
	
	/**
	 * Returns EMPTY unless the object is tagged BillOfMaterialItem and has a ReferenceDesignators
	 * child. Only the first such child is used.
	 */
	public static String createReferenceDesignatorsString(XMLTagObject billOfMaterialItem)
	{
		if((billOfMaterialItem != null) && billOfMaterialItem.hasTagID("BillOfMaterialItem"))
		{
			XMLTagObject referenceDesignators = null;
			for(int i = 0; i < billOfMaterialItem.getChildObjects().size(); i++)
			{
				if(((XMLTagObject)billOfMaterialItem.getChildObjects().get(i)).hasTagID("ReferenceDesignators"))
				{
					referenceDesignators = (XMLTagObject)billOfMaterialItem.getChildObjects().get(i);
					break;
				}
			}
			
			if(referenceDesignators != null)
			{
				StringBuffer buffer = new StringBuffer();
				for(int i = 0; i < referenceDesignators.getChildObjects().size(); i++)
				{
					// Children named R1, R2 and R3 give "R1, R2, R3". A null name is appended as
					// the text "null".
					buffer.append(((XMLTagObject)referenceDesignators.getChildObjects().get(i)).getValue("referenceDesignatorName"));
					// The separator is skipped after the last name, so there is no trailing comma.
					if(i != (referenceDesignators.getChildObjects().size() - 1))
					{
						buffer.append(", ");
					}
				}
				return buffer.toString();
			}
			else
			{
				return EMPTY;
			}
		}
		else
		{
			return EMPTY;
		}
	}
}
