/*
 * Builds a table column with one text entry per part, in list order: the number from getIdForPart,
 * or "n/a" when that lookup returns -1.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.PDXTableModel;

import java.util.List;

public class IdColumnProvider extends PartIdColumnProvider {

    public IdColumnProvider() {
        super();
    }

    public IdColumnProvider(boolean foldable) {
        super("id", foldable);
    }

    @Override
    protected void addColumnToTableModel(PDXTableModel pdxTableModel, String columnTitle,
            List parts) {
        Object[] entries = new Object[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            int id = getIdForPart((XMLTagObject)parts.get(i));
            // -1 marks a part with no id, so ids 7 and -1 give the entries "7" and "n/a".
            if (id == -1) {
                entries[i] = "n/a";
            } else {
                entries[i] = String.valueOf(id);
            }
        }
        pdxTableModel.addColumn(columnTitle, entries);

    }

}
