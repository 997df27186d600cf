/*
 * Alternate-items table registered as globalAlternateItems; all of its columns come from the base
 * class. Its resolver walks the children of Items under the main object and skips those
 * DocumentDetector flags as documents. It then collects the children of each remaining item's own
 * AlternateItems tag, so only alternates attached directly to an item are listed.
 */
package de.alvivik.apollo.rendering.config.alternateItems;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GlobalAlternateItemsTableConfiguration extends AbstractAlternateItemsTableConfiguration {

    public static final String ID = "globalAlternateItems";

    public GlobalAlternateItemsTableConfiguration(boolean containColumnProviders) {
        super(ID, containColumnProviders);
    }

    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameGlobalAlternateItems");
    }

    protected XMLTagObjectResolver getAlternateItemAdditionalAttributesResolver() {
        return new AlternateItemsResolver();
    }

    public static class AlternateItemsResolver extends EmptyResolver {

        /**
         * For example, Items holding part A with two alternates, a document with an AlternateItems
         * tag, and part B with none yields two entries. Part B and the document add nothing, and
         * entries keep item order.
         */
        public List resolveAdditionalAttributesParents(PDXModel pdxModel) {
            List resolvedList = new LinkedList();
            XMLTagObject items = XMLTagObject.getObject(pdxModel.getMainObject().getChildObjects(), "Items");
            if (items != null) {
                List allItems = items.getChildObjects();
                for (Iterator i = allItems.iterator(); i.hasNext();) {
                    XMLTagObject oneItem = (XMLTagObject) i.next();
                    if (!DocumentDetector.isDocumentTag(oneItem)) {
                        XMLTagObject alternateItems = XMLTagObject.getObject(oneItem.getChildObjects(), "AlternateItems");
                        if (alternateItems != null) {
                            resolvedList.addAll(alternateItems.getChildObjects());
                        }
                    }
                }
            }
            return resolvedList;
        }
    }
}
