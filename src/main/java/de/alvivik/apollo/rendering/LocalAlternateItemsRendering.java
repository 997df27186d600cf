package de.alvivik.apollo.rendering;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.LinkedList;
import java.util.List;

/**
 * Rendering object for Local Alternate Items tags of manufacturer parts items.
 */
public class LocalAlternateItemsRendering extends AbstractAlternateItemsRendering {

	/**
	 * Constructor
	 * 
	 * @param myTag
	 *            the local alternate items XMLTagObject
	 */
	public LocalAlternateItemsRendering(XMLTagObject myTag) {
		super(myTag);
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getTableConfigurationID() {
		return "localAlternateItems";
	}

	/**
	 * Creates the list of the local alternate items based on the data available in the model.
	 */
	protected void createAlternateItemsList() {
		// Runs the lookup once: the list is handed to setAlternateItems before it is filled, so
		// later calls see it non-null. A null tag or a null result leaves the list empty.
		if (getAlternateItems() == null) {
			List alternateItems = new LinkedList();
			setAlternateItems(alternateItems);

			XMLTagObject laiTag = getMyXMLTagObject();
			if (laiTag != null) {
				List itemsList = getAlternateItemObjects(laiTag);
				if (itemsList != null) {
					alternateItems.addAll(itemsList);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return Messages.getString("LocalAlternatePartsName");
	}

}
