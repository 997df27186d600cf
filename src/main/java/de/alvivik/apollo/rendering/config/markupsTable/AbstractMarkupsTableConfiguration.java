/*
 * Serves as the base for the markup tables: subclasses fill the provider list and this class turns
 * it into a Swing table. createTable builds an ExtendedTableModel and a JTable whose header is a
 * GroupableTableHeader. It then asks each provider in list order to add its own column to the
 * model, the column model and the header, passing along the markups. No column comes from the
 * model automatically.
 */
package de.alvivik.apollo.rendering.config.markupsTable;

import de.alvivik.apollo.config.AbstractTableOrExportTypeConfiguration;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public abstract class AbstractMarkupsTableConfiguration extends TableConfiguration {

    public AbstractMarkupsTableConfiguration(String id) {

        super(id);
    }

    protected JTable createTable(RenderingObject info, List markups) {

        AbstractTableOrExportTypeConfiguration.ExtendedTableModel model = new AbstractTableOrExportTypeConfiguration.ExtendedTableModel();

        // The anonymous subclass exists only to swap in a groupable header, which the cast below
        // depends on.
        JTable table = new JTable(model) {

            private static final long serialVersionUID = 2848483635037899578L;

            protected JTableHeader createDefaultTableHeader() {

                // columnModel here is JTable's own protected field, already set by the time the
                // JTable constructor asks for the default header.
                return new GroupableTableHeader(columnModel);
            }
        };

        // Turned off so that changes to the model never make JTable rebuild its columns and throw
        // away those the providers create.
        table.setAutoCreateColumnsFromModel(false);

        TableColumnModel columnModel = table.getColumnModel();
        // This cast holds only because createDefaultTableHeader is overridden above.
        GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();

        // Each provider gets the full markup list, so every column spans all markups.
        for (int i = 0; i < getColumnContentProviders().size(); i++) {

            ColumnContentProvider currentProvider = (ColumnContentProvider) getColumnContentProviders().get(i);

            currentProvider.createTableColumn(model, columnModel, header, markups);
        }

        return table;
    }
}
