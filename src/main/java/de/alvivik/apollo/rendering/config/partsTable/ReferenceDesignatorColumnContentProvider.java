package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;

/**
 * Reference designator column of the parts table, also for the BOM tree table. It is hidden
 * unless constructed with visible true.
 */
public class ReferenceDesignatorColumnContentProvider extends PartColumnContentProvider {

    public
    ReferenceDesignatorColumnContentProvider() {
        this(false);
    }

    public
    ReferenceDesignatorColumnContentProvider(boolean visible) {
        super("referenceDesignatorNames", visible, null);
    }

    /**
     * The value depends only on the given tag; the key is ignored.
     */
    public Object getDataFor(Object key, XMLTagObject object) {
        return PDXModel.createReferenceDesignatorsString(object);
    }
}
