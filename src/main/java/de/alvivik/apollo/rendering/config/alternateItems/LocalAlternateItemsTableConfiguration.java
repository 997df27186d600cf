/*
 * Alternate-items table registered as localAlternateItems; all of its columns come from the base
 * class. Its resolver goes one level deeper than the global variant. For each non-document item
 * under Items, it reads the BillOfMaterial child, and for every line there it collects the
 * children of that line's AlternateItems tag into one flat list.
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

public class LocalAlternateItemsTableConfiguration extends AbstractAlternateItemsTableConfiguration {

    public static final String ID = "localAlternateItems";

    public LocalAlternateItemsTableConfiguration(boolean containColumnProviders) {
        super(ID, containColumnProviders);
    }

    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameLocalAlternateItems");
    }

    protected XMLTagObjectResolver getAlternateItemAdditionalAttributesResolver() {
        return new AlternateItemsResolver();
    }

    public static class AlternateItemsResolver extends EmptyResolver {

        public List resolveAdditionalAttributesParents(PDXModel pdxModel) {
            // The result is empty, never null, when the Items, BillOfMaterial or AlternateItems
            // tags are missing.
            List resolvedList = new LinkedList();
            XMLTagObject items = XMLTagObject.getObject(pdxModel.getMainObject().getChildObjects(), "Items");
            if (items != null) {
                List allItems = items.getChildObjects();
                for (Iterator i = allItems.iterator(); i.hasNext();) {
                    XMLTagObject oneItem = (XMLTagObject) i.next();
                    // Documents are skipped before their BillOfMaterial is looked up, so
                    // alternates under a document never appear.
                    if (!DocumentDetector.isDocumentTag(oneItem)) {
                        XMLTagObject billOfMaterial = XMLTagObject.getObject(oneItem.getChildObjects(), "BillOfMaterial");
                        if (billOfMaterial != null) {
                            // Every child of BillOfMaterial is treated as a line. For example,
                            // lines with 1, no and 3 alternates add 4 entries, in line order.
                            List allBOMLines = billOfMaterial.getChildObjects();
                            for (Iterator j = allBOMLines.iterator(); j.hasNext();) {
                                XMLTagObject oneBOMLine = (XMLTagObject) j.next();
                                XMLTagObject alternateItems = XMLTagObject.getObject(oneBOMLine.getChildObjects(), "AlternateItems");
                                if (alternateItems != null) {
                                    resolvedList.addAll(alternateItems.getChildObjects());
                                }
                            }
                        }
                    }
                }
            }
            return resolvedList;
        }
    }
}
