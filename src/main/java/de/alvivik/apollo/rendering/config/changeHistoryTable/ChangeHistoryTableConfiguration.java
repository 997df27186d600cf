/*
 * Configures the "changeHistory" table. With default contents, the constructor appends thirteen
 * standard columns describing change history entries and then an additional attributes column.
 * ChangeHistoryResolver supplies that column's parent elements by walking two fixed levels below
 * the model's main object, from Items to each item's ChangeHistory tag, and collecting that tag's
 * children. The table's display name is looked up through a message key.
 */
package de.alvivik.apollo.rendering.config.changeHistoryTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChangeHistoryTableConfiguration extends TableConfiguration {

    public static final String ID = "changeHistory";

    public ChangeHistoryTableConfiguration(boolean withDefaultContents) {
        super(ID);

        // Only the true case builds columns; false leaves the provider list untouched here.
        if (withDefaultContents) {
            // create default table structure
            List collection = this.getColumnContentProviders();

            // standard columns
            collection.add(new StandardColumnContentProvider("changeNumber", true));
            collection.add(new StandardColumnContentProvider("revisionIdentifier", true));
            collection.add(new StandardColumnContentProvider("globalLifeCyclePhaseCode", false));
            collection.add(new StandardColumnContentProvider("globalLifeCyclePhaseCodeOther", false));
            collection.add(new StandardColumnContentProvider("releasedDate", true));
            collection.add(new StandardColumnContentProvider("incorporatedDate", false));
            collection.add(new StandardColumnContentProvider("effectiveDate", false));
            collection.add(new StandardColumnContentProvider("obsoleteDate", false));
            collection.add(new StandardColumnContentProvider("changeType", false));
            collection.add(new StandardColumnContentProvider("proposedRevision", false));
            collection.add(new StandardColumnContentProvider("globalEngineeringChangeStatusCode", false));
            collection.add(new StandardColumnContentProvider("globalEngineeringChangeStatusCodeOther", false));
            // description closes the standard columns, and the additional attributes column with
            // its ChangeHistoryResolver follows as the final entry.
            collection.add(new StandardColumnContentProvider("description", true));

            // additional attributes column
            collection.add(new AdditionalAttributesColumnContentProvider(false, new ChangeHistoryResolver()));
        }
    }

    @Override
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameChangeHistory");
    }

    public static class ChangeHistoryResolver extends EmptyResolver {

        /**
         * Collects the children of each item's &lt;ChangeHistory&gt; tag
         * as parents for the additional attributes.
         * @param model the PDXModel
         * @return every child of the items' &lt;ChangeHistory&gt; tags.
         */
        @Override
        public List resolveAdditionalAttributesParents(PDXModel model) {
            // The list is created before any lookup, so callers get an empty list rather than null
            // when the model has no Items tag or no item has a ChangeHistory.
            List parents = new LinkedList();
            // Only direct children of the main object are checked for Items; an Items tag nested
            // deeper is not found.
            XMLTagObject itemsObject = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
            if (itemsObject != null) {
                // Every child of Items is treated as an item, whatever its tag name.
                for (Iterator itemsIterator = itemsObject.getChildObjects().iterator(); itemsIterator.hasNext();) {
                    XMLTagObject itemObject = (XMLTagObject)itemsIterator.next();
                    // Items without a ChangeHistory child are skipped. Example: items A
                    // (ChangeHistory with two entries), B (none) and C (one entry) yield three
                    // parents: A's two entries, then C's.
                    XMLTagObject changeHistoryObject = XMLTagObject.getObject(itemObject.getChildObjects(), "ChangeHistory");
                    if (changeHistoryObject != null) {
                        // All children of ChangeHistory are added regardless of their tag, keeping
                        // item order and, within each item, entry order.
                        parents.addAll(changeHistoryObject.getChildObjects());
                    }
                }
            }
            return parents;
        }

    }

}
