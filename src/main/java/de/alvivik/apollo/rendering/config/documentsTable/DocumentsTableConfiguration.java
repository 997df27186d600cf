/*
 * Configures the "documents" table. With default contents it lists twenty-one standard item
 * columns, from itemIdentifier down to description, followed by one additional attributes column.
 * DocumentsResolver feeds that column by scanning each direct child of the main object's Items tag
 * and keeping only those DocumentDetector.isDocumentTag accepts, so attributes of other items are
 * left out. The table's name is looked up through a message key.
 */
package de.alvivik.apollo.rendering.config.documentsTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DocumentsTableConfiguration extends TableConfiguration {

    public static final String ID = "documents";

    public DocumentsTableConfiguration(boolean withDefaultContents) {
        super(ID);

        // False skips the default layout entirely, adding no columns here.
        if (withDefaultContents) {
            // create default table structure
            List collection = this.getColumnContentProviders();

            // standard columns
            collection.add(new StandardColumnContentProvider("itemIdentifier", true));
            collection.add(new StandardColumnContentProvider("revisionIdentifier", true));
            collection.add(new StandardColumnContentProvider("versionIdentifer", false));
            collection.add(new StandardColumnContentProvider("itemUniqueIdentifier", false));
            collection.add(new StandardColumnContentProvider("globalLifeCyclePhaseCode", false));
            collection.add(new StandardColumnContentProvider("globalLifeCyclePhaseCodeOther", false));
            collection.add(new StandardColumnContentProvider("itemClassification", false));
            collection.add(new StandardColumnContentProvider("proprietaryProductFamily", false));
            collection.add(new StandardColumnContentProvider("category", true));
            collection.add(new StandardColumnContentProvider("globalProductUnitOfMeasureCode", false));
            collection.add(new StandardColumnContentProvider("makeBuy", false));
            collection.add(new StandardColumnContentProvider("makeBuyOther", false));
            collection.add(new StandardColumnContentProvider("minimumShippableRevision", false));
            collection.add(new StandardColumnContentProvider("revisionReleasedDate", false));
            collection.add(new StandardColumnContentProvider("revisionIncorporatedDate", false));
            collection.add(new StandardColumnContentProvider("isSerializationRequired", false));
            collection.add(new StandardColumnContentProvider("isCertificationRequired", false));
            collection.add(new StandardColumnContentProvider("ownerName", true));
            collection.add(new StandardColumnContentProvider("ownerContactUniqueIdentifier", false));
            collection.add(new StandardColumnContentProvider("isTopLevel", false));
            // description ends the standard columns; the additional attributes column with its
            // DocumentsResolver is appended last.
            collection.add(new StandardColumnContentProvider("description", true));

            // additional attributes column
            collection.add(new AdditionalAttributesColumnContentProvider(false, new DocumentsResolver()));
        }
    }

    @Override
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameDocuments");
    }

    public static class DocumentsResolver extends EmptyResolver {

        /**
         * Collects all Document Items as parents for the additional
         * attributes.
         * @param model the PDXModel
         * @return every &lt;Item&gt; tag that is a document
         */
        public List resolveAdditionalAttributesParents(PDXModel model) {
            // Returned even when nothing matches, so a model without Items or without document
            // items yields an empty list, not null.
            List parents = new LinkedList();
            // Items is looked for only among the main object's direct children.
            XMLTagObject itemsObject = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
            if (itemsObject != null) {
                // Items is scanned one level deep; tags nested inside an item are never checked
                // for being documents.
                for (Iterator iterator = itemsObject.getChildObjects().iterator(); iterator.hasNext();) {
                    XMLTagObject item = (XMLTagObject)iterator.next();
                    // Example: Items holding a part, a document and another part gives a
                    // one-element list with just the document; several matches keep their order
                    // within Items.
                    boolean isDocument = DocumentDetector.isDocumentTag(item);
                    if (isDocument) {
                        // The item tag itself becomes the parent, unlike the change history
                        // resolver, which collects the children of a sub-tag.
                        parents.add(item);
                    }
                }
            }
            return parents;
        }
    }
}
