/*
 * Adds an isGlobalAlternateItem column filled from each row's additional data, written as "true"
 * or "false".
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.StandardColumnContentProvider;

import java.util.List;

public class GlobalAlternateItemColumnContentProvider extends
        StandardColumnContentProvider {
    public GlobalAlternateItemColumnContentProvider() {
        this(false);
    }

    public GlobalAlternateItemColumnContentProvider(
            boolean activateForColumnName) {
        super("isGlobalAlternateItem", activateForColumnName);
    }

    protected void addColumnToTableModel(PDXTableModel model, String columnID,
            List xmlTagObjects) {
        Object[] datas = new Object[xmlTagObjects.size()];
        // Any other list type gives a column of nulls, and so does any row whose flag is null.
        if (xmlTagObjects instanceof AdditionalDataList) {
            AdditionalDataList list = (AdditionalDataList) xmlTagObjects;
            for (int i = 0; i < list.size(); i++) {
                BOMConfiguration.AdditionalData data = (BOMConfiguration.AdditionalData) list
                        .getAdditionalData(i);
                Boolean flag = data.getIsGlobalAlternateItem();
                if (flag != null) {
                    datas[i] = String.valueOf(flag);
                }
            }
        }
        model.addColumn(columnID, datas);
    }
}
