package de.alvivik.apollo.config;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;

import java.util.List;

/**
 * Interface for resolving {@link XMLTagObject} objects.
 */
public interface XMLTagObjectResolver {

	/**
	 * Returns the resulting {@link XMLTagObject} object for the given object (link).<br>
	 * If the object does not have any mapped links, the object is returned.
	 * 
	 * @param xmlTagObject
	 *            xmlTagObject to resolve to the more important parent
	 * @return the more important parent so all information is there or the argument parameter if it
	 *         can't be resolved
	 */
	public XMLTagObject resolveXMLTagObjectLink(XMLTagObject xmlTagObject);

	/**
	 * Returns all available parents with additional attributes informations for the specified model.
	 * 
	 * @param model
	 *            the model to get the parents for
	 * @return the parents or an empty list
	 */
	public List resolveAdditionalAttributesParents(PDXModel model);

}
