package de.alvivik.apollo;

import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class has to be given to {@link PDXModel}'s parseXML in order to locate
 * such tags which are not supported by the viewer. <br>
 * If any tag can't be accepted by the viewer, it is added to a message list which can be accessed using {@link #getMessages()}
 */
public class PDXConsistencyChecker {

	private Set fMessages = new HashSet();
	private Set fUnsupportedTags = new HashSet();
	private Map fUnsupportedComplexTags;
	private BOMDocumentAlternateItemsChecker fBOMDocumentAlternateItemsChecker;
	
	/**
	 * Builds the checker by entering all not supported tags
	 */
	public PDXConsistencyChecker() {
		fUnsupportedTags.add("SerialNumbers");
		fUnsupportedTags.add("AsBuiltProduct");
		fUnsupportedTags.add("ProductInstance");
		fUnsupportedTags.add("Configuration");
		fUnsupportedTags.add("Lot");
		fUnsupportedTags.add("WorkOrder");
		fUnsupportedTags.add("Packaging");
		fUnsupportedTags.add("Process");
		fUnsupportedTags.add("AlternateIdentifiers");
		fUnsupportedTags.add("ContactRoles");
		fUnsupportedTags.add("PublicDigitalCertificate");
		
		fBOMDocumentAlternateItemsChecker = new BOMDocumentAlternateItemsChecker();
		
		fUnsupportedComplexTags = new HashMap();
		fUnsupportedComplexTags.put("Item", new DocumentChecker());
		fUnsupportedComplexTags.put("BillOfMaterialItem", fBOMDocumentAlternateItemsChecker);
		fUnsupportedComplexTags.put("Contact", new ContactChecker());
	}
	
	/**
	 * 
	 * @return The results of the checks
	 */
	public String[] getMessages() {
		fBOMDocumentAlternateItemsChecker.finalCheck(fMessages);
		return (String[]) fMessages.toArray(new String[fMessages.size()]);
	}
	
	/**
	 * For a given XMLTagObject this checks, if it is a not supported tag or a not supported complex type, 
	 * other tags are skipped. Found unsupported tags are added to the messages list which
	 * can be obtained by {@link #getMessages()}
	 * @param tag The tag to check
	 */
	public final void check(XMLTagObject tag) {
		if(tag.hasTagID(fUnsupportedTags)) {
			Iterator iter = fUnsupportedTags.iterator();
			while(iter.hasNext()) {
				String unsupportedTag = (String) iter.next();
				if(tag.hasTagID(unsupportedTag)) {
					fMessages.add(unsupportedTag);
				}
			}
		} else {
			Iterator entryIter = fUnsupportedComplexTags.entrySet().iterator();
			while(entryIter.hasNext()) {
				Map.Entry entry = (Map.Entry) entryIter.next();
				if(tag.hasTagID((String) entry.getKey())) {
					IComplexChecker currentChecker = (IComplexChecker) entry.getValue();
					currentChecker.check(tag, fMessages);
					return;
				}
			}
		}
	}
	
	private interface IComplexChecker {
		public void check(XMLTagObject tag, Set messages);
	}
	
	static class ContactChecker implements IComplexChecker {
				
		private final static String[] TAGS_TO_CHECK = {"History", "Attachments"};

		public void check(XMLTagObject tag, Set messages) {
			List subTags = tag.getChildObjects();
			for(int i = 0; i < TAGS_TO_CHECK.length; i++) {
				if(XMLTagObject.getObject(subTags, TAGS_TO_CHECK[i]) != null) {
					messages.add(Messages.getString("ConsistencyCheckSubNode", new String[] {TAGS_TO_CHECK[i], "Contact"}));
				}
			}
		}		
	}
	
	static class DocumentChecker implements IComplexChecker {

		private final static String[] TAGS_TO_CHECK = {"ApprovedManufacturerList", "History", "Characteristics", "AlternateItems"};

		public void check(XMLTagObject tag, Set messages) {
			if(DocumentDetector.isDocumentTag(tag)) {
				for(int i = 0; i < TAGS_TO_CHECK.length; i++) {
					if(XMLTagObject.getObject(tag.getChildObjects(), TAGS_TO_CHECK[i]) != null) {
						messages.add(Messages.getString("ConsistencyCheckSubNode", new String[] {TAGS_TO_CHECK[i], Messages.getString("ConsistencyCheckDocument")}));
					}
				}
			}
		}		
	}
	
	/*
	 * Collects bill of material items with alternate items; whether the referenced item
	 * is a document is checked later in finalCheck.
	 */
	static class BOMDocumentAlternateItemsChecker implements IComplexChecker {
		
		private List fPotentialUnsupportedTags = new LinkedList();
		
		public void check(XMLTagObject tag, Set messages) {
			if(XMLTagObject.getObject(tag.getChildObjects(), "AlternateItems") != null) {
				fPotentialUnsupportedTags.add(tag);
			}
		}
		
		public void finalCheck(Set messages) {
			Iterator bomItemIter = fPotentialUnsupportedTags.iterator();
			while(bomItemIter.hasNext()) {
				XMLTagObject billOfMaterialItem = (XMLTagObject) bomItemIter.next();
				XMLTagObject item = billOfMaterialItem.getPDXModel().getItemForBillOfMaterialItem(billOfMaterialItem);
				if(item != null) {
					if(DocumentDetector.isDocumentTag(item)) {
						messages.add(Messages.getString("ConsistencyCheckSubNode", new String[] {"AlternateItems", Messages.getString("ConsistencyCheckDocument")}));					
					}
				}
			}		
		}
	}
}
