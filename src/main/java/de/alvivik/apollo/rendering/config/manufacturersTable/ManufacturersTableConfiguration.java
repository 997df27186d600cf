/*
 * Describes a manufacturers table by listing its columns, then supplies resolvers that tell those
 * columns where to find their data. When init is true, the first group of columns reads fields
 * straight from each ApprovedManufacturerListItem. The second group reads fields from the
 * ManufacturerPart that the item links to, through one ManufacturerResolver shared by all of them.
 * Each group ends with an additional-attributes column. For those columns,
 * ApprovedManufacturerResolver gathers the approved list entries of every item, and
 * ManufacturerResolver gathers every child of the ManufacturerParts element.
 */
package de.alvivik.apollo.rendering.config.manufacturersTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.tools.Messages;

import java.util.LinkedList;
import java.util.List;

public class ManufacturersTableConfiguration extends TableConfiguration {

    public static final String ID = "manufacturers";

    /**
     * With init false no providers are added here, so the list stays exactly as TableConfiguration
     * leaves it.
     */
    public ManufacturersTableConfiguration(boolean init) {

        super(ID);

        if (init) {

            // Providers are appended to the list the superclass returns, so the list is filled in
            // place rather than replaced.
            List columnContentProviders = getColumnContentProviders();

            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "manufacturerPartIdentifier", true));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "manufacturerPartUniqueIdentifier", false));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "manufacturerContactUniqueIdentifier", false));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "globalManufacturerPartStatusCode", false));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "globalManufacturerPartStatusCodeOther", false));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "globalPreferredStatusCode", false));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "description", false));
            columnContentProviders.add(createStandardColumnContentProvider("ApprovedManufacturerListItem", "manufacturedBy", false));


            // This column draws its attribute parents from ApprovedManufacturerResolver, which
            // collects list entries across all items rather than following any link.
            columnContentProviders.add(new AdditionalAttributesColumnContentProvider("ApprovedManufacturerListItem.additionalAttributes", false, new ApprovedManufacturerResolver()));

            // One instance serves every part column below and the part additional-attributes
            // column, since the resolver holds no state of its own.
            ManufacturerResolver resolver = new ManufacturerResolver();

            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "manufacturerPartIdentifier", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "manufacturerPartUniqueIdentifier", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "manufacturerName", true, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "manufacturerContactUniqueIdentifier", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "globalManufacturerPartStatusCode", true, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "globalManufacturerPartStatusCodeOther", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "referenceNotes", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "manufacturerPartType", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "description", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "owner", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "ownerContactUniqueIdentifier", false, resolver));
            columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "isTopLevel", false, resolver));

            columnContentProviders.add(new AdditionalAttributesColumnContentProvider("ManufacturerPart.additionalAttributes", false, resolver));
        }
    }

    /**
     * The label shown in the list of configurations comes from the message bundle, looked up by
     * key.
     */
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameManufacturers");
    }

    /**
     * Builds a fresh resolver on each call, separate from the instance shared by the constructor's
     * columns.
     */
    protected XMLTagObjectResolver getResolver() {
        return new ManufacturerResolver();
    }

    /**
     * Maps an approved list item to its manufacturer part, and lists the parts that carry
     * additional attributes.
     */
    public static class ManufacturerResolver extends EmptyResolver {

        /**
         * A null input is returned unchanged. Otherwise the item's own PDXModel performs the
         * lookup, so the item must belong to a model.
         */
        public XMLTagObject resolveXMLTagObjectLink(XMLTagObject current) {

            if (current != null) {

                PDXModel model = current.getPDXModel();
                return model.getManufacturerPartForApprovedManufacturerListItem(current);

            } else {

                return current;
            }
        }

        public List resolveAdditionalAttributesParents(PDXModel model) {

            List parents = new LinkedList();

            // If the main object has no ManufacturerParts child, the list stays empty rather than
            // null.
            XMLTagObject part = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "ManufacturerParts");

            if (part != null) {

                parents.addAll(part.getChildObjects());
            }

            return parents;
        }
    }

    /**
     * Supplies the approved list entries of all items as parents for additional attributes.
     */
    public static class ApprovedManufacturerResolver extends EmptyResolver {

        public List resolveAdditionalAttributesParents(PDXModel model) {

            List parents = new LinkedList();

            XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");

            if (items != null) {

                List<XMLTagObject> itemsList = items.getChildObjects();

                // Items without an ApprovedManufacturerList child are skipped. Entries are
                // appended in item order, so the entries of the first item come first.
                for (XMLTagObject currentItem : itemsList) {

                    XMLTagObject list = XMLTagObject.getObject(currentItem.getChildObjects(), "ApprovedManufacturerList");

                    if (list != null) {

                        parents.addAll(list.getChildObjects());
                    }

                }
            }

            // The list is empty when the main object has no Items child or no item has an approved
            // list.
            return parents;
        }
    }
}
