/*
 * Sets up the "changes" table, whose default layout is seventeen standard change columns plus a
 * trailing additional attributes column. Those columns are only added when the constructor is told
 * to include default contents. ChangesResolver looks one level under the model's main object for a
 * Changes tag and offers that tag's children as the parents of additional attributes. The table
 * name comes from a message key.
 */
package de.alvivik.apollo.rendering.config.changesTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.tools.Messages;

import java.util.LinkedList;
import java.util.List;

public class ChangesTableConfiguration extends TableConfiguration {

    public static final String ID = "changes";

    public ChangesTableConfiguration(boolean withDefaultContents) {
        super(ID);

        // Without default contents nothing is appended, leaving the inherited column list as the
        // superclass built it.
        if (withDefaultContents) {
            // create default table structure
            List collection = this.getColumnContentProviders();

            // standard columns
            collection.add(new StandardColumnContentProvider("changeNumber", true));
            collection.add(new StandardColumnContentProvider("revisionIdentifier", true));
            collection.add(new StandardColumnContentProvider("changeOriginatedByName", false));
            collection.add(new StandardColumnContentProvider("changeOriginatedByContactUniqueIdentifier", false));
            collection.add(new StandardColumnContentProvider("globalEngineeringChangeStatusCode", false));
            collection.add(new StandardColumnContentProvider("globalEngineeringChangeStatusCodeOther", false));
            collection.add(new StandardColumnContentProvider("changeStatusDate", true));
            collection.add(new StandardColumnContentProvider("changeType", true));
            collection.add(new StandardColumnContentProvider("changeSubType", true));
            collection.add(new StandardColumnContentProvider("changeOriginationDate", false));
            collection.add(new StandardColumnContentProvider("requestReason", false));
            collection.add(new StandardColumnContentProvider("changeReason", true));
            collection.add(new StandardColumnContentProvider("workflow", false));
            collection.add(new StandardColumnContentProvider("changeRequestDescription", false));
            collection.add(new StandardColumnContentProvider("changeOwnerName", false));
            collection.add(new StandardColumnContentProvider("changeOwnerContactUniqueIdentifier", false));
            // description is the last standard column; the additional attributes column with its
            // ChangesResolver is appended after it.
            collection.add(new StandardColumnContentProvider("description", true));

            // additional attributes column
            collection.add(new AdditionalAttributesColumnContentProvider(false, new ChangesResolver()));
        }
    }

    @Override
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameChanges");
    }

    public static class ChangesResolver extends EmptyResolver {

        /**
         * Collects the children of the &lt;Changes&gt; tag as parents for the
         * additional attributes.
         * @param model the PDXModel
         * @return every child of the &lt;Changes&gt; tag.
         */
        public List resolveAdditionalAttributesParents(PDXModel model) {
            // The list exists before the lookup, so an absent Changes tag yields an empty list
            // rather than null.
            List parents = new LinkedList();
            // Only direct children of the main object are checked for the Changes tag.
            XMLTagObject changesObject = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Changes");
            if (changesObject != null) {
                // Each child of Changes becomes a parent, whatever its tag. Example: a Changes tag
                // with children C1 and C2 yields [C1, C2], and one with no children yields an
                // empty list.
                parents.addAll(changesObject.getChildObjects());
            }
            return parents;
        }
    }

}
