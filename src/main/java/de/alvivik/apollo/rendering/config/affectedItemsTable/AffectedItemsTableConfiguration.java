/*
 * Defines the table configuration with id "affectedItems". When column providers are requested,
 * the constructor appends eleven standard columns and one additional-attributes column to the
 * inherited provider list. That last column gets its rows from AffectedItemsResolver, which goes
 * from the main object to its Changes child, then to each change's AffectedItems child, and
 * gathers all their children into one flat list.
 */
package de.alvivik.apollo.rendering.config.affectedItemsTable;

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

public class AffectedItemsTableConfiguration extends TableConfiguration {

    public static final String ID = "affectedItems";

    /**
     * When containColumnProviders is false, only the id is set and no providers are added. When it
     * is true, providers are appended in the order written, so the additional-attributes provider
     * comes last.
     */
    public AffectedItemsTableConfiguration(boolean containColumnProviders) {
        super(ID);

        if (containColumnProviders) {
            List columnConfigs = getColumnContentProviders();
            columnConfigs.add(new StandardColumnContentProvider("itemIdentifier", true));
            columnConfigs.add(new StandardColumnContentProvider("itemUniqueIdentifier", false));
            columnConfigs.add(new StandardColumnContentProvider("manufacturingSite", false));
            columnConfigs.add(new StandardColumnContentProvider("oldRevision", false));
            columnConfigs.add(new StandardColumnContentProvider("newRevision", true));
            columnConfigs.add(new StandardColumnContentProvider("obsoleteDate", true));
            columnConfigs.add(new StandardColumnContentProvider("effectiveDate", true));
            columnConfigs.add(new StandardColumnContentProvider("disposition", false));
            columnConfigs.add(new StandardColumnContentProvider("globalLifeCyclePhaseCode", false));
            columnConfigs.add(new StandardColumnContentProvider("globalLifeCyclePhaseCodeOther", false));
            columnConfigs.add(new StandardColumnContentProvider("description", true));
            columnConfigs.add(new AdditionalAttributesColumnContentProvider(false, new AffectedItemsResolver()));
        }
    }

    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameAffectedItems");
    }

    public static class AffectedItemsResolver extends EmptyResolver {

        public List resolveAdditionalAttributesParents(PDXModel pdxModel) {
            List resolvedList = new LinkedList();
            // Only a Changes tag directly under the main object is searched. Without one, the
            // method returns the empty list, not null.
            XMLTagObject changes = XMLTagObject.getObject(pdxModel.getMainObject().getChildObjects(), "Changes");
            if (changes != null) {
                List allChanges = changes.getChildObjects();
                for (Iterator i = allChanges.iterator(); i.hasNext();) {
                    XMLTagObject oneChange = (XMLTagObject) i.next();
                    // A change without an AffectedItems tag adds nothing. For example, changes
                    // holding 2, none and 4 affected items give a list of 6 in change order.
                    XMLTagObject affectedItems = XMLTagObject.getObject(oneChange.getChildObjects(), "AffectedItems");
                    if (affectedItems != null) {
                        resolvedList.addAll(affectedItems.getChildObjects());
                    }
                }
            }
            return resolvedList;
        }
    }
}
