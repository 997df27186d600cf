/*
 * Describes the "history" table, whose default layout is eight standard history columns plus an
 * additional attributes column. HistoryResolver does not follow a fixed path; it walks the whole
 * tag tree below the model's main object depth first and collects every HistoryItem it reaches.
 * The recursion stops at each HistoryItem, so the search never descends into one. The display name
 * comes from a message key.
 */
package de.alvivik.apollo.rendering.config.historyTable;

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

public class HistoryTableConfiguration extends TableConfiguration {

    public static final String ID = "history";

    public HistoryTableConfiguration(boolean withDefaultContents) {
        super(ID);

        // With false no columns are appended here.
        if (withDefaultContents) {
            // create default table structure
            List collection = this.getColumnContentProviders();

            // standard columns
            collection.add(new StandardColumnContentProvider("action", true));
            collection.add(new StandardColumnContentProvider("revisionIdentifier", false));
            collection.add(new StandardColumnContentProvider("userName", true));
            collection.add(new StandardColumnContentProvider("userContactUniqueIdentifier", false));
            collection.add(new StandardColumnContentProvider("modificationDate", true));
            collection.add(new StandardColumnContentProvider("historyItemStatus", true));
            collection.add(new StandardColumnContentProvider("details", false));
            // comments is the last standard column; the additional attributes column with its
            // HistoryResolver follows it.
            collection.add(new StandardColumnContentProvider("comments", false));

            // additional attributes column
            collection.add(new AdditionalAttributesColumnContentProvider(false, new HistoryResolver()));
        }
    }

    @Override
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameHistory");
    }

    public static class HistoryResolver extends EmptyResolver {

        /**
         * HistoryItems may occur at different positions within the
         * file, so every element in the structure is searched.
         * @param model the PDXModel
         * @return a List of all &lt;HistoryItem&gt; tags.
         */
        public List resolveAdditionalAttributesParents(PDXModel model) {
            // One list is shared by every recursive call and filled in place, so an empty tree
            // yields an empty list.
            List parents = new LinkedList();
            searchAndAddHistoryItems(model.getMainObject(), parents);
            return parents;
        }

        /**
         * Adds matches to the given list instead of returning one, so results from every depth
         * gather in a single list in document order.
         */
        private void searchAndAddHistoryItems(XMLTagObject objectToSearch, List parents) {
            for (Iterator iterator = objectToSearch.getChildObjects().iterator(); iterator.hasNext();) {
                XMLTagObject child = (XMLTagObject)iterator.next();
                // A match ends the descent on that branch, so a HistoryItem nested inside another
                // is not collected. Example: main > Items > Item > HistoryItem h1 containing
                // HistoryItem h2 yields only h1.
                if (child.hasTagID("HistoryItem")) {
                    parents.add(child);
                } else {
                    // Non-matching tags are searched recursively; a tag with no children ends that
                    // branch, so recursion depth equals the tree depth.
                    searchAndAddHistoryItems(child, parents);
                }
            }
        }
    }

}
