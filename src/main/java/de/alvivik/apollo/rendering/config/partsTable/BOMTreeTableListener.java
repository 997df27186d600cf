/*
 * Callback that receives the tree table and the part a user double-clicked in it.
 */
package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.partsTable.treeTable.JTreeTable;

public
interface BOMTreeTableListener {

    public
    void doubleClicked(JTreeTable treeTable, XMLTagObject item);
    
}
