/*
 * Defines the table configuration registered under the ID "attachments". When asked for default
 * contents, its constructor fills the inherited column provider list with ten standard attachment
 * columns. It then adds one additional attributes column, which gets its parent elements from
 * AttachmentsResolver by way of XMLTagObject.searchAttachments on the model's main object. The
 * table's display name comes from a message key.
 */
package de.alvivik.apollo.rendering.config.attachmentsTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.tools.Messages;

import java.util.List;

public class AttachmentsTableConfiguration extends TableConfiguration {

    public static final String ID = "attachments";

    public AttachmentsTableConfiguration(boolean withDefaultContents) {
        super(ID);

        // With false the constructor adds no columns here, so the provider list stays as the
        // superclass created it.
        if (withDefaultContents) {
            // create default table structure
            List collection = this.getColumnContentProviders();

            // standard columns
            collection.add(new StandardColumnContentProvider("referenceName", true));
            collection.add(new StandardColumnContentProvider("universalResourceIdentifier", true));
            collection.add(new StandardColumnContentProvider("fileIdentifier", true));
            collection.add(new StandardColumnContentProvider("versionIdentifer", false));
            collection.add(new StandardColumnContentProvider("fileSize", true));
            collection.add(new StandardColumnContentProvider("checkSum", false));
            collection.add(new StandardColumnContentProvider("isFileIn", true));
            collection.add(new StandardColumnContentProvider("description", true));
            collection.add(new StandardColumnContentProvider("globalMimeTypeQualifierCode", true));
            // attachmentModificationDate is the last standard column, and the additional
            // attributes column is appended right after it, so it ends up at the end of the list.
            collection.add(new StandardColumnContentProvider("attachmentModificationDate", false));

            // additional attributes column
            collection.add(new AdditionalAttributesColumnContentProvider(false, new AttachmentsResolver()));
        }
    }

    @Override
    protected String getNameForConfigurationList() {
        return Messages.getString("ProfilesTableNameAttachments");
    }

    public static class AttachmentsResolver extends EmptyResolver {

        @Override
        public List resolveAdditionalAttributesParents(PDXModel model) {
            // The search starts from the model's main object, and its result is handed back
            // directly, without filtering or copying here.
            return XMLTagObject.searchAttachments(model.getMainObject(), false);
        }
    }
}
