package de.alvivik.apollo.rendering.config.partsTable;

/**
 * Part column without a resolver: reads the value from the BOM item itself.
 */
public class StandardPartColumnContentProvider extends PartColumnContentProvider {

    /**
     * For re-creation by class name; the loader sets id and visibility afterwards.
     */
    public
    StandardPartColumnContentProvider() {
    }

    /**
     * @param columnIdentifier
     *            the identifier, e.g. "BillOfMaterialItem.notes"
     * @param columnDisplayName
     *            the value name read from the BOM item, shown as the header
     * @param visible
     *            true if the column is shown
     */
    public
    StandardPartColumnContentProvider(String columnIdentifier, String columnDisplayName, boolean visible) {
        super(columnIdentifier, columnDisplayName, visible, null);
    }
}
