/*
 * Fills a table column with the level stored in each row's additional data, which is read by index
 * from an AdditionalDataList.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.StandardColumnContentProvider;

import java.util.List;

public class LevelColumnContentProvider extends StandardColumnContentProvider {

    public LevelColumnContentProvider() {
        this(false);
    }

    public LevelColumnContentProvider(boolean foldable) {
        super("level", foldable);
    }

    @Override
    protected void addColumnToTableModel(PDXTableModel pdxTableModel, String columnTitle,
            List parts) {
        Object[] entries = new Object[parts.size()];
        // Any other list type leaves every entry null, but the column still gets one entry per
        // part.
        if (parts instanceof AdditionalDataList) {
            AdditionalDataList dataList = (AdditionalDataList)parts;
            for (int i = 0; i < dataList.size(); i++) {
                // Entry i belongs to part i, and its additional data is cast to
                // BOMConfiguration.AdditionalData before the level is read.
                entries[i] = ((BOMConfiguration.AdditionalData)dataList.getAdditionalData(i)).getLevel();
            }
        }
        pdxTableModel.addColumn(columnTitle, entries);

    }

}
