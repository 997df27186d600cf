package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.table.TableColumnModel;

/**
 * Reference designator column that can also be built into the BOM tree table.
 */
public class ReferenceDesignatorColumnContentProvider
        extends de.alvivik.apollo.export.ReferenceDesignatorColumnContentProvider
        implements DOMTreeTableColumnContentProvider {
    private boolean createColumnForBOMTreeTable = false;

    public
    ReferenceDesignatorColumnContentProvider() {
    }

    public
    ReferenceDesignatorColumnContentProvider(boolean visible) {
        super(visible);
    }

    public void createTableColumnForBOMTreeTable(PDXTableModel tableModel, TableColumnModel columnModel,
            GroupableTableHeader tableHeader, List parts) {
        // True only while createTableColumn runs, so addColumnToTableModel registers the column
        // with the tree model.
        createColumnForBOMTreeTable = true;
        createTableColumn(tableModel, columnModel, tableHeader, parts);
        createColumnForBOMTreeTable = false;
    }

    protected void addColumnToTableModel(PDXTableModel tableModel, String columnIdentifier, List parts) {
        if (createColumnForBOMTreeTable) {
            tableModel.addColumn(columnIdentifier, this);
        }
        else {
            super.addColumnToTableModel(tableModel, columnIdentifier, parts);
        }
    }
}
