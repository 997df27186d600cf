/*
 * Part-value column provider that can also add its column to the bill-of-materials tree table.
 * While createTableColumnForBOMTreeTable runs, a flag makes addColumnToTableModel register only
 * the identifier and this provider on the tree model. At all other times it defers to the
 * inherited table behavior.
 */
package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.ResolverColumnContentProvider;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.table.TableColumnModel;

public class PartColumnContentProvider extends ResolverColumnContentProvider
        implements DOMTreeTableColumnContentProvider {
    private boolean createColumnForBOMTreeTable = false;
    
    public
    PartColumnContentProvider() {
    	// The no-argument form leaves the identifier and resolver null and the column hidden.
    	this(null, false, null);
    }

    public
    PartColumnContentProvider(String columnIdentifier, boolean visible, XMLTagObjectResolver objectResolver) {
        // When no display name is given, the identifier also serves as the column's display name.
        this(columnIdentifier, columnIdentifier, visible, objectResolver);
    }

    public
    PartColumnContentProvider(String columnIdentifier, String columnDisplayName, boolean visible,
            XMLTagObjectResolver objectResolver) {
        super(columnIdentifier, columnDisplayName, visible, objectResolver);
    }

    public void createTableColumnForBOMTreeTable(PDXTableModel tableModel, TableColumnModel columnModel,
            GroupableTableHeader tableHeader, List parts) {
        // The flag wraps the inherited call, so only column additions made during it go to the
        // tree model.
        createColumnForBOMTreeTable  = true;
        createTableColumn(tableModel, columnModel, tableHeader, parts);
        createColumnForBOMTreeTable = false;
    }

    
    protected void addColumnToTableModel(PDXTableModel tableModel, String columnIdentifier, List parts) {
        if (createColumnForBOMTreeTable ) {
            tableModel.addColumn(columnIdentifier, this);
        }
        else {
            super.addColumnToTableModel(tableModel, columnIdentifier, parts);
        }
    }
    
	
}
