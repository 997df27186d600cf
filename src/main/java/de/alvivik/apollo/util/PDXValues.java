/*
 * Attribute values that code compares against, such as Document in DocumentDetector.
 */
package de.alvivik.apollo.util;

public interface PDXValues {
	String Approved = "Approved";
	String Document = "Document";
	String Reference = "Reference";
	String Yes = "Yes";
	String No = "No";
}
