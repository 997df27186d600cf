/*
 * Sets up the markup table for bill-of-material items. When init is true it registers twelve
 * markup columns: identifiers, revision, serialization flag, type code and its other variant,
 * notes, quantity with its quantity type code and other variant, description and a proprietary
 * sequence identifier. Every column is built with the flag set to true. Each id is also the
 * attribute read from the old and new rows of a markup.
 */
package de.alvivik.apollo.rendering.config.markupsTable;

import de.alvivik.tools.Messages;

import java.util.List;

public class BOMMarkupsTableConfiguration extends AbstractMarkupsTableConfiguration {

    public static final String ID = "bomMarkups";

    /**
     * With init false the provider list is left empty here, and createTable would then produce a
     * table with no columns.
     */
    public BOMMarkupsTableConfiguration(boolean init) {

        super(ID);

        if (init) {

            List columnContentProviders = getColumnContentProviders();

            columnContentProviders.add(new MarkupsColumnContentProvider("billOfMaterialItemIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("revisionIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("isSerializationRequired", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalBillOfMaterialTypeCode", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalBillOfMaterialTypeCodeOther", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("notes", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("billOfMaterialItemUniqueIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("itemQuantity", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalProductQuantityTypeCode", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalProductQuantityTypeCodeOther", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("description", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("proprietarySequenceIdentifier", true));

        }
    }

    /**
     * The display name comes from the message bundle entry for the BOM markups table.
     */
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameBOMMarkups");
    }
}
