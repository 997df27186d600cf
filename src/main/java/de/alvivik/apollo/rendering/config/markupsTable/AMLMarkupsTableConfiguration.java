/*
 * Sets up the markup table for approved manufacturer list entries. When init is true it registers
 * eight markup columns. The id of each column is also the attribute that
 * MarkupsColumnContentProvider reads from a markup's old and new rows.
 */
package de.alvivik.apollo.rendering.config.markupsTable;

import de.alvivik.tools.Messages;

import java.util.List;

public class AMLMarkupsTableConfiguration extends AbstractMarkupsTableConfiguration {

    public static final String ID = "amlMarkups";

    public AMLMarkupsTableConfiguration(boolean init) {

        super(ID);

        if (init) {

            // Columns are appended to the superclass's provider list, and
            // AbstractMarkupsTableConfiguration.createTable builds them in this same order.
            List columnContentProviders = getColumnContentProviders();

            columnContentProviders.add(new MarkupsColumnContentProvider("manufacturerPartIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("manufacturerPartUniqueIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("manufacturerContactUniqueIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalManufacturerPartStatusCode", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalManufacturerPartStatusCodeOther", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalPreferredStatusCode", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("description", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("manufacturedBy", true));
        }
    }

    /**
     * The display name comes from the message bundle rather than from ID.
     */
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameAMLMarkups");
    }
}
