/*
 * Adds one column that holds, for each row, the ids of the row item's alternate items, each looked
 * up through the model and joined with ", ".
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.PDXTableModel;

import java.util.Iterator;
import java.util.List;

public class GlobalAlternateIdsColumnProvider extends PartIdColumnProvider {
    public GlobalAlternateIdsColumnProvider() {
    }

    public GlobalAlternateIdsColumnProvider(boolean activateForColumnName) {
        super("globalAlternateIds", activateForColumnName);
    }

    protected void addColumnToTableModel(PDXTableModel model, String columnID,
            List xmlTagObjects) {
        // Rows without an AlternateItems child keep null.
        Object[] datas = new Object[xmlTagObjects.size()];
        for (int i = 0; i < xmlTagObjects.size(); i++) {
            XMLTagObject obj = (XMLTagObject) xmlTagObjects.get(i);
            XMLTagObject alternateItemsObj = XMLTagObject.getObject(obj
                    .getChildObjects(), "AlternateItems");
            if (alternateItemsObj == null) {
                continue;
            }
            // Create a string representation for the alternate items
            StringBuffer alternates = new StringBuffer();
            for (Iterator iterator = alternateItemsObj.getChildObjects().iterator(); iterator.hasNext();) {
                XMLTagObject alternate = (XMLTagObject) iterator.next();
                XMLTagObject item = alternate.getPDXModel()
                        .getItemForAlternateItem(alternate);
                // -1 marks an alternate whose item is not found or whose getIdForPart returns -1,
                // and it is written as "n/a"; ids 12, not found and 7 give "12, n/a, 7".
                int id = -1;
                if (item != null) {
                    id = getIdForPart(item);
                }
                if (id == -1) {
                    alternates.append("n/a");
                } else {
                    alternates.append(id);
                }
                // The separator goes only between entries, never after the last one.
                if (iterator.hasNext()) {
                    // Seperate id's with commas
                    alternates.append(", ");
                }
            }
            datas[i] = alternates.toString();
        }
        model.addColumn(columnID, datas);
    }
}
