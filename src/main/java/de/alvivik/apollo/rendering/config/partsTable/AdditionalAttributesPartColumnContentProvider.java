/*
 * Adds an additional-attributes column either to the normal parts table or to the
 * bill-of-materials tree table. A flag that is set only during createTableColumnForBOMTreeTable
 * makes addColumnToTableModel choose a plain named column on the tree model over the inherited
 * table behavior. This lets one provider instance serve both kinds of table.
 */
package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.table.TableColumnModel;

public class AdditionalAttributesPartColumnContentProvider extends AdditionalAttributesColumnContentProvider
        implements DOMTreeTableColumnContentProvider {
    /**
     * Read by addColumnToTableModel to choose the target model. It is true only while
     * createTableColumnForBOMTreeTable is running.
     */
    private boolean createColumnForBOMTreeTable = false;
    
    public
    AdditionalAttributesPartColumnContentProvider() {
    }

    public
    AdditionalAttributesPartColumnContentProvider(String columnIdentifier, boolean visible,
            XMLTagObjectResolver objectResolver) {
        super(columnIdentifier, visible, objectResolver);
    }

    public void createTableColumnForBOMTreeTable(PDXTableModel tableModel, TableColumnModel columnModel,
            GroupableTableHeader tableHeader, List parts) {
        // Setting the flag before the inherited column creation and clearing it afterwards sends
        // only additions made during that call down the tree-table branch.
        createColumnForBOMTreeTable  = true;
        createTableColumn(tableModel, columnModel, tableHeader, parts);
        createColumnForBOMTreeTable = false;
    }

    protected void addColumnToTableModel(PDXTableModel tableModel, String columnIdentifier, String columnDisplayName,
            String additionalAttributeName, List additionalAttributeParents) {
        
        if (createColumnForBOMTreeTable) {
            // The tree model gets a TableModelName built from identifier, display name and
            // attribute name, with this provider as the data source. The attribute parent list is
            // not passed on.
            tableModel.addColumn(new TableModelName(columnIdentifier, columnDisplayName, additionalAttributeName),
                    this);
        }
        else {
            super.addColumnToTableModel(tableModel, columnIdentifier, columnDisplayName, additionalAttributeName,
                    additionalAttributeParents);
        }
    }
	
}
