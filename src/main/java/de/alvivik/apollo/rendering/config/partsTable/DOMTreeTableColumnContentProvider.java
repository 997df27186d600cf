/*
 * Implemented by column providers that can add their column to a bill-of-materials tree table;
 * createBOMTreeTable casts every configured provider to it.
 */
package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.table.TableColumnModel;

public interface DOMTreeTableColumnContentProvider {

    public void createTableColumnForBOMTreeTable(PDXTableModel tableModel, TableColumnModel columnModel,
            GroupableTableHeader tableHeader, List parts);
}
