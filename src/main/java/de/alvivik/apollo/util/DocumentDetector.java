/*
 * Decides whether an XML tag object stands for a document. It runs a fixed list of rules, and any
 * one match is enough: the tag's globalProductTypeCode or its category attribute equals
 * PDXValues.Document.
 */
package de.alvivik.apollo.util;

import de.alvivik.apollo.XMLTagObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//helper class to determine, if a XML tag refers to a document.
public class DocumentDetector {
	
	private interface IDetectionRule {
		boolean isDocumentTag(XMLTagObject tag);
	}
	
	private static class GlobalProductTypeCodeDetectionRule implements IDetectionRule {
		public boolean isDocumentTag(XMLTagObject tag) {
			// The cast throws ClassCastException if the stored value is not a String. A null value
			// gives false, because equals is called on the constant.
			String productTypeCode = (String) tag.getValue(PDXAttributes.globalProductTypeCode);
			return PDXValues.Document.equals(productTypeCode);
		}
	}
	
	private static class CategoryDetectionRule implements IDetectionRule {
		public boolean isDocumentTag(XMLTagObject tag) {
			String category = (String) tag.getValue(PDXAttributes.category);
			return PDXValues.Document.equals(category);
		}
	}

	
	/**
	 * Filled once in the static initializer below. Its order decides which rule is tried first.
	 */
	private static final List RULES = new LinkedList();
	
	static {
		RULES.add(new GlobalProductTypeCodeDetectionRule());
		RULES.add(new CategoryDetectionRule());
	}
	
	/**
	 * A null object gives false. Otherwise the loop returns true at the first rule that matches
	 * and skips the rest.
	 */
	public static boolean isDocumentTag(XMLTagObject object) {
		if (object != null) {
			Iterator it = RULES.iterator();
			while (it.hasNext()) {
				IDetectionRule rule = (IDetectionRule)it.next();
				if (rule.isDocumentTag(object))
					return true;
			}
		}
		return false;
	}

}
