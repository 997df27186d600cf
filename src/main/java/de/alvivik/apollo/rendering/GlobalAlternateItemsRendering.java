package de.alvivik.apollo.rendering;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.LinkedList;
import java.util.List;

/**
 * Rendering object for Global Alternate Items tags of manufacturer parts items.
 */
public class GlobalAlternateItemsRendering extends AbstractAlternateItemsRendering {

	/**
	 * Constructor
	 * 
	 * @param myTag
	 *            the global alternate items XMLTagObject
	 */
	public GlobalAlternateItemsRendering(XMLTagObject myTag) {
		super(myTag);
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getTableConfigurationID() {
		return "globalAlternateItems";
	}

	/**
	 * Creates the list of the global alternate items based on the data available in the model.
	 */
	protected void createAlternateItemsList() {
		// Runs the lookup once: the list is handed to setAlternateItems before it is filled, so
		// later calls see it non-null. A null tag or a null result leaves the list empty.
		if (getAlternateItems() == null) {
			List alternateItems = new LinkedList();
			setAlternateItems(alternateItems);

			XMLTagObject gaiTag = getMyXMLTagObject();
			if (gaiTag != null) {
				List itemsList = getAlternateItemObjects(gaiTag);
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
		return Messages.getString("GlobalAlternatePartsName");
	}

}
