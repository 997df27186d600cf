package de.alvivik.apollo.config;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;

import java.util.LinkedList;
import java.util.List;

/**
 * This resolver implementation does nothing.
 */
public class EmptyResolver implements XMLTagObjectResolver {

	/**
	 * Do nothing and return the specified instance.
	 * 
	 * @param xmlTagObject
	 *            the xmlTagObject to return
	 * @return the specified instance
	 */
	public XMLTagObject resolveXMLTagObjectLink(XMLTagObject xmlTagObject) {
		return xmlTagObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.alvivik.apollo.config.XMLTagObjectResolver#resolveAdditionalAttributesParents(de.alvivik.
	 * apollo.PDXModel)
	 */
	public List resolveAdditionalAttributesParents(PDXModel model) {
		// A new list on every call, so a caller may change it without affecting other callers.
		return new LinkedList();
	}
}
