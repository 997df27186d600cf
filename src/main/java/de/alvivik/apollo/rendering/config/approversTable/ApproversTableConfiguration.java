/*
 * Table configuration with id "approvers". When column providers are requested, the constructor
 * appends twelve standard columns and one additional-attributes column to the inherited provider
 * list. The name shown in the configuration list is looked up by message key. ApproversResolver
 * gives the additional-attributes column its rows by walking the Changes tag under the main object
 * and gathering the children of each change's Approvers tag into one flat list.
 */
package de.alvivik.apollo.rendering.config.approversTable;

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

public class ApproversTableConfiguration extends TableConfiguration {

    public static final String ID = "approvers";

    /**
     * Passing false yields a table with its id and no providers. Otherwise the provider list
     * follows the order of the add calls below, with the additional-attributes provider last.
     */
    public ApproversTableConfiguration(boolean containColumnProviders) {
        super(ID);

        if (containColumnProviders) {
            List columnConfigs = getColumnContentProviders();
            columnConfigs.add(new StandardColumnContentProvider("approverName", true));
            columnConfigs.add(new StandardColumnContentProvider("globalEngineeringChangeResponseCode", false));
            columnConfigs.add(new StandardColumnContentProvider("globalEngineeringChangeResponseCodeOther", false));
            columnConfigs.add(new StandardColumnContentProvider("comments", false));
            columnConfigs.add(new StandardColumnContentProvider("workflow", false));
            columnConfigs.add(new StandardColumnContentProvider("globalApproverTypeCode", true));
            columnConfigs.add(new StandardColumnContentProvider("globalApproverTypeCodeOther", false));
            columnConfigs.add(new StandardColumnContentProvider("approverContactUniqueIdentifier", false));
            columnConfigs.add(new StandardColumnContentProvider("alternateApproverContactUniqueIdentifier", false));
            columnConfigs.add(new StandardColumnContentProvider("approvedDate", false));
            columnConfigs.add(new StandardColumnContentProvider("approverWorkflowStatus", false));
            columnConfigs.add(new StandardColumnContentProvider("alternateApproverName", false));
            // Each configuration builds its own resolver for the additional-attributes column.
            columnConfigs.add(new AdditionalAttributesColumnContentProvider(false, new ApproversResolver()));
        }
    }

    /**
     * The label is fetched through Messages on every call rather than being stored.
     */
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameApprovers");
    }

    public static class ApproversResolver extends EmptyResolver {

        public List resolveAdditionalAttributesParents(PDXModel pdxModel) {
            List resolvedList = new LinkedList();
            // Only a Changes tag directly under the main object is searched. Without it, the
            // result is an empty list, not null.
            XMLTagObject changes = XMLTagObject.getObject(pdxModel.getMainObject().getChildObjects(), "Changes");
            if (changes != null) {
                List allChanges = changes.getChildObjects();
                for (Iterator i = allChanges.iterator(); i.hasNext();) {
                    XMLTagObject oneChange = (XMLTagObject) i.next();
                    // Changes without an Approvers tag are skipped. For example, two changes with
                    // 3 and 2 approvers give 5 entries, with the first change's approvers first.
                    XMLTagObject approvers = XMLTagObject.getObject(oneChange.getChildObjects(), "Approvers");
                    if (approvers != null) {
                        resolvedList.addAll(approvers.getChildObjects());
                    }
                }
            }
            return resolvedList;
        }
    }
}
