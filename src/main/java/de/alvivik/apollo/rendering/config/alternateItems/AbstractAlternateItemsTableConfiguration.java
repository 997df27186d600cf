/*
 * Builds the column layout shared by the global and local alternate-item tables; subclasses supply
 * only the id and the resolver for the alternate entry's own additional attributes. With column
 * providers requested, three standard columns and one additional-attributes column describe the
 * alternate-item entry itself. Twenty-one part columns plus one additional-attributes part column
 * describe the item that entry points to. All of those item-side providers share one
 * AlternateItemPartResolver, which follows the link from an entry to its item through the entry's
 * PDX model.
 */
package de.alvivik.apollo.rendering.config.alternateItems;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.apollo.rendering.config.partsTable.AdditionalAttributesPartColumnContentProvider;
import de.alvivik.apollo.rendering.config.partsTable.PartsTableConfiguration;

import java.util.List;

public abstract class AbstractAlternateItemsTableConfiguration extends TableConfiguration {

    public AbstractAlternateItemsTableConfiguration(String id, boolean containColumnProviders) {
        super(id);

        if (containColumnProviders) {
            List columnConfigs = getColumnContentProviders();

            // The first argument names the owning tag, which separates the entry's fields from the
            // item's fields. For example, itemIdentifier is added once under AlternateItem and
            // again under Item.
            columnConfigs.add(createStandardColumnContentProvider("AlternateItem", "itemIdentifier", false));
            columnConfigs.add(createStandardColumnContentProvider("AlternateItem", "itemUniqueIdentifier", false));
            columnConfigs.add(createStandardColumnContentProvider("AlternateItem", "globalPreferredStatusCode", true));
            // The abstract getter is called from this constructor, before any subclass constructor
            // body runs. The shown subclasses only create a new resolver there, so they read none
            // of their own fields.
            columnConfigs.add(new AdditionalAttributesColumnContentProvider("AlternateItem.additionalAttributes", false, getAlternateItemAdditionalAttributesResolver()));
            // One resolver instance is created here and passed to all 22 item-side providers
            // below.
            AlternateItemPartResolver alternateItemPartResolver = new AlternateItemPartResolver();
            columnConfigs.add(createPartColumnContentProvider("Item", "itemIdentifier", true, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "revisionIdentifier", true, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "versionIdentifer", true, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "itemUniqueIdentifier", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "globalLifeCyclePhaseCode", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "globalLifeCyclePhaseCodeOther", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "itemClassification", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "proprietaryProductFamily", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "category", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "globalProductUnitOfMeasureCode", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "makeBuy", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "makeBuyOther", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "minimumShippableRevision", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "revisionReleasedDate", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "revisionIncorporatedDate", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "isSerializationRequired", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "isCertificationRequired", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "ownerName", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "ownerContactUniqueIdentifier", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "isTopLevel", false, alternateItemPartResolver));
            columnConfigs.add(createPartColumnContentProvider("Item", "description", false, alternateItemPartResolver));
            columnConfigs.add(new AdditionalAttributesPartColumnContentProvider("Item.additionalAttributes", false, alternateItemPartResolver));
        }
    }

    /**
     * Called only during construction, and only when column providers are requested. An
     * implementation must not depend on instance fields of its own class, because those are not
     * yet assigned at that point.
     */
    protected abstract XMLTagObjectResolver getAlternateItemAdditionalAttributesResolver();

    /**
     * Extends the parts-table resolver and overrides resolveXMLTagObjectLink, so the item-side
     * columns are given the referenced item rather than the alternate-item entry.
     */
    public static class AlternateItemPartResolver extends PartsTableConfiguration.PartResolver {

        // Maps an alternate item entry to the item it refers to.
        public XMLTagObject resolveXMLTagObjectLink(XMLTagObject from) {
            // A non-null entry is resolved through its own PDX model via getItemForAlternateItem.
            if (from != null) {
                return from.getPDXModel().getItemForAlternateItem(from);
            }
            // Only reached when from is null, so null in gives null out.
            return from;
        }
    }
}
