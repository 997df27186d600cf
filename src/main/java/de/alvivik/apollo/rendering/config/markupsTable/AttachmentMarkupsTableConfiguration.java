/*
 * Sets up the markup table for attachments. When init is true it registers ten markup columns,
 * covering the reference name, the resource identifier, the file identity and size, the checksum,
 * the description, the mime type and the modification date. Each column id is used as it stands as
 * the attribute key that is read from the old and new rows of each markup.
 */
package de.alvivik.apollo.rendering.config.markupsTable;

import de.alvivik.tools.Messages;

import java.util.List;

public class AttachmentMarkupsTableConfiguration extends AbstractMarkupsTableConfiguration {

    public static final String ID = "attachmentMarkups";

    public AttachmentMarkupsTableConfiguration(boolean init) {

        super(ID);

        if (init) {

            // The providers go into the list that createTable in the base class later walks in
            // order.
            List columnContentProviders = getColumnContentProviders();

            columnContentProviders.add(new MarkupsColumnContentProvider("referenceName", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("universalResourceIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("fileIdentifier", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("versionIdentifer", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("fileSize", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("checkSum", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("isFileIn", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("description", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("globalMimeTypeQualifierCode", true));
            columnContentProviders.add(new MarkupsColumnContentProvider("attachmentModificationDate", true));

        }
    }

    /**
     * The table's name is looked up in the message bundle, so it can be localized.
     */
    protected String getNameForConfigurationList() {

        return Messages.getString("ProfilesTableNameAttachmentMarkups");
    }
}
