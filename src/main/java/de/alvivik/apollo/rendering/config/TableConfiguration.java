/*
 * Base for the configurable object tables. createTable builds a sortable JTable from the
 * subclass's column content providers and adds an extra model column holding each row's
 * XMLTagObject. A double click uses that column to select the matching tree node. The sort column
 * and direction are cached per rendering object and reapplied when a table is built again for the
 * same object. fromXML maps an id attribute to a concrete subclass created with false, while
 * createTableConfigurationList creates one of each subclass with true.
 */
package de.alvivik.apollo.rendering.config;

import de.alvivik.apollo.Main;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AbstractTableOrExportTypeConfiguration;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.rendering.config.affectedItemsTable.AffectedItemsTableConfiguration;
import de.alvivik.apollo.rendering.config.alternateItems.GlobalAlternateItemsTableConfiguration;
import de.alvivik.apollo.rendering.config.alternateItems.LocalAlternateItemsTableConfiguration;
import de.alvivik.apollo.rendering.config.approversTable.ApproversTableConfiguration;
import de.alvivik.apollo.rendering.config.attachmentsTable.AttachmentsTableConfiguration;
import de.alvivik.apollo.rendering.config.changeHistoryTable.ChangeHistoryTableConfiguration;
import de.alvivik.apollo.rendering.config.changesTable.ChangesTableConfiguration;
import de.alvivik.apollo.rendering.config.documentsTable.DocumentsTableConfiguration;
import de.alvivik.apollo.rendering.config.historyTable.HistoryTableConfiguration;
import de.alvivik.apollo.rendering.config.manufacturersTable.ManufacturersTableConfiguration;
import de.alvivik.apollo.rendering.config.markupsTable.AMLMarkupsTableConfiguration;
import de.alvivik.apollo.rendering.config.markupsTable.AttachmentMarkupsTableConfiguration;
import de.alvivik.apollo.rendering.config.markupsTable.BOMMarkupsTableConfiguration;
import de.alvivik.apollo.rendering.config.partsTable.PartsTableConfiguration;
import de.alvivik.apollo.rendering.config.suppliersTable.SuppliersTableConfiguration;
import de.alvivik.tools.TableSorter;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class TableConfiguration extends AbstractTableOrExportTypeConfiguration
{

    /** the column identifier (decoupled from xml tag name) of the xml objects */
    public static final String XML_TAG_OBJECT_COLUMN_NAME = "xmlTagObjectColumn";
    
    /**
     * getRootNodeNameForXML returns this same name, and fromXML requires it.
     */
    private final static String ROOT_NAME = "tableConfiguration";
    
    /** the mapping for the table sorting cache */
    AbstractMap tableSortingCache = new HashMap();
    
    /** Creates a new instance of TableConfiguration
     * @param id The id used to identify this
     */
    public TableConfiguration(String id)
    {
        super(id);
    }
    
    /**
     * Creates a sortable table showing the given objects; a double click selects the matching tree node.
     */
    protected JTable createTable(final RenderingObject renderingObject, java.util.List xmlTagObjects)
    {
        // The JTable sees only the sorter, which wraps this model, so table.getModel() later
        // returns the sorter.
        final AbstractTableOrExportTypeConfiguration.ExtendedTableModel model = new AbstractTableOrExportTypeConfiguration.ExtendedTableModel();
        
        final TableSorter sorter = new TableSorter(model);
        
        final JTable table = new JTable(sorter)
        {
            private static final long serialVersionUID = 2848483635037899578L;

            /**
             * Enable groupable header tables.
             */
            protected JTableHeader createDefaultTableHeader()
            {
                return new GroupableTableHeader(columnModel);
            }           
        };
        table.setAutoCreateColumnsFromModel(false); 
        
        final TableColumnModel columnModel = table.getColumnModel();
        GroupableTableHeader header = (GroupableTableHeader)table.getTableHeader();      
        
        // Providers run in list order; each one fills the model and adds its own column and header
        // entries.
        for (int i = 0; i < getColumnContentProviders().size(); i++)
        {
            ColumnContentProvider provider = (ColumnContentProvider)getColumnContentProviders().get(i);
            provider.createTableColumn(model, columnModel, header, xmlTagObjects);
        }

        // Holds one entry per input object, in the same order as the rows the providers created.
        XMLTagObject[] objectMapping = new XMLTagObject[xmlTagObjects.size()];
        
        // add a column to link the visible part rendering object
        XMLTagObjectResolver resolver = getResolver();
        for (int i = 0; i < objectMapping.length; i++)
        {
            XMLTagObject xmlTagObject = (XMLTagObject)xmlTagObjects.get(i);
            
            // resolve the xml tag object link
            if (resolver != null)
            {
                // A resolver can swap the object for the one its link points to. By default
                // getResolver returns null, so the input object is kept.
                xmlTagObject = resolver.resolveXMLTagObjectLink(xmlTagObject);
            }
            
            objectMapping[i] = xmlTagObject;
        }
        // The double-click handler looks up this column by the same name.
        model.addColumn(XML_TAG_OBJECT_COLUMN_NAME, objectMapping);
        
        // get and refresh table sorting
        if (tableSortingCache.containsKey(renderingObject))
        {
            // The cache entry holds the column identifier and a Boolean for ascending order, as
            // written by the listener below.
            Object[] sorting = (Object[])tableSortingCache.get(renderingObject);
            Object columnIdentifier = sorting[0];
            // try to find the column which equals to the identifier
            for (int i = 0; i < columnModel.getColumnCount(); i++)
            {
                Object equalColumnIdentifier = columnModel.getColumn(i).getIdentifier();
                // The match is by identifier, not index, so a changed column layout still finds
                // the column. If no column matches, no sort is applied.
                if (columnIdentifier.equals(equalColumnIdentifier))
                {
                    boolean ascending = ((Boolean)sorting[1]).booleanValue();
                    // The sorter works with model indices, so the view index is converted first.
                    sorter.sortByColumn(table.convertColumnIndexToModel(i), ascending);
                    break;
                }   
            }
        }
        else
        {
            // With no cached sort, the table is sorted by model column 0.
            sorter.sortByColumn(0);
        }
        
        // add a table sort listener
        TableSorter.TableSortListener listener = new TableSorter.TableSortListener()
        {
            public void tableSorted(int column, boolean ascending)
            {
                // The listener gets a model column index; the view index is used to find the
                // TableColumn and its identifier.
                int viewIndex = table.convertColumnIndexToView(column);
                if (viewIndex < columnModel.getColumnCount())
                {
                    TableColumn sortedColumn = columnModel.getColumn(viewIndex);
                    
                    // remember the column identifier and the ascending flag
                    Object identifier = sortedColumn.getIdentifier();
                    Object[] sorting = new Object[] {identifier, new Boolean(ascending)};

                    // Each sort overwrites the entry, so only the latest sort is remembered. The
                    // cache belongs to this configuration, so it outlives the table.
                    tableSortingCache.put(renderingObject, sorting);
                }
            }
        };
        sorter.addMouseListenerToHeaderInTable(table, listener);
             
        
        // register the mouse listener in order to support double clicks
        MouseAdapter doubleClickAdapter = new MouseAdapter()
        {
            public void mouseClicked(final MouseEvent evt)
            {
                // Only double clicks are handled; single clicks just select a row.
                if (evt.getClickCount() == 2)
                {     
                    JTable table = (JTable)evt.getSource();
                    if (table != null)
                    {
                        // show a wait cursor while searching the node
                        final Container source = Main.getInstance().getRenderer().getCursorComponent();
                        final Cursor previousCursor = source.getCursor();
                        source.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        
                        // This is a view row, read through the sorter returned by
                        // table.getModel(). When nothing is selected the value is -1 and no node
                        // is looked up.
                        int rowIndex = table.getSelectedRow();
                        if (rowIndex != -1)
                        {
                            // try to find the column which contains the rendering object
                            int selectedColumn = -1;
                            TableModel model = table.getModel();
                            for (int i = 0; i < model.getColumnCount(); i++)
                            {
                                String name = model.getColumnName(i);
                                if (XML_TAG_OBJECT_COLUMN_NAME.equals(name))
                                {
                                    selectedColumn = i;
                                }
                            }
                            
                            // as this column is a standard one, there should be no error
                            if (selectedColumn != -1)
                            {
                                final XMLTagObject selectedObject = (XMLTagObject)model.getValueAt(rowIndex, selectedColumn);
                                if (selectedObject != null)
                                {
                                    // Searches from the rendering object's own tree node for the
                                    // first item with the object's unique ID.
                                    PDXTreeNode node = renderingObject.findFirstItem(renderingObject.getTreeNode(), selectedObject.getUniqueID());
                                    if (node != null)
                                    {
                                        TreePath selectionPath = new TreePath(node.getPath());
                                        // The path is selected first and then scrolled into view,
                                        // so the found node is both selected and visible.
                                        node.getTree().setSelectionPath(selectionPath);
                                        node.getTree().scrollPathToVisible(selectionPath);
                                    }
                                }   
                            }                            
                        }
                        source.setCursor(previousCursor);
                    } 
                }  
            }  
        };
        
        table.addMouseListener(doubleClickAdapter);
        
        return table;
    }
    
    /**
     * Gets the resolver to use to resolve "link" entries.
     *
     * @return the resolver to use for resolving links or {@code null} if none specified.
     */
    protected XMLTagObjectResolver getResolver()
    {
        // Subclasses override this to resolve link entries; the base class does not resolve them.
        return null;
    }

    /**
     * Returns null when the node is null, has another name, lacks an id attribute, or has an
     * unknown id. Otherwise the new configuration loads its own settings from the node.
     */
    public static TableConfiguration fromXML(Node node)
    {
        if (node == null)
            return null;
        if (!ROOT_NAME.equals(node.getNodeName()))
            return null;

        // get the id of this configuration
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem("id");
        if (attribute == null)
            return null;

        TableConfiguration tableConfiguration = createTableConfigurationForId(attribute.getNodeValue());
        if (tableConfiguration == null)
            return null;

        tableConfiguration.loadFromXML(node);

        return tableConfiguration;
    }

    protected String getRootNodeNameForXML()
    {
        return ROOT_NAME;
    }


    /**
     * Each known id yields a new instance created with false. Any other id, including one that
     * differs only in case, gives null.
     */
    private static TableConfiguration createTableConfigurationForId(String id)
    {
        if ("parts".equals(id))
            return new PartsTableConfiguration(false);

        if ("changes".equals(id))
            return new ChangesTableConfiguration(false);

        if ("documents".equals(id))
            return new DocumentsTableConfiguration(false);

        if ("attachments".equals(id))
            return new AttachmentsTableConfiguration(false);

        if ("manufacturers".equals(id))
            return new ManufacturersTableConfiguration(false);

        if ("suppliers".equals(id))
            return new SuppliersTableConfiguration(false);

        if ("affectedItems".equals(id))
            return new AffectedItemsTableConfiguration(false);

        if ("approvers".equals(id))
            return new ApproversTableConfiguration(false);

        if ("history".equals(id))
            return new HistoryTableConfiguration(false);

        if ("changeHistory".equals(id))
            return new ChangeHistoryTableConfiguration(false);

        if ("bomMarkups".equals(id))
            return new BOMMarkupsTableConfiguration(false);

        if ("amlMarkups".equals(id))
            return new AMLMarkupsTableConfiguration(false);

        if ("attachmentMarkups".equals(id))
            return new AttachmentMarkupsTableConfiguration(false);

        if ("globalAlternateItems".equals(id))
            return new GlobalAlternateItemsTableConfiguration(false);

        if ("localAlternateItems".equals(id))
            return new LocalAlternateItemsTableConfiguration(false);

        return null;
    }

    /**
     * Creates one instance of each of the fifteen configurations with true. The list order here,
     * not the order in createTableConfigurationForId, fixes the list's order.
     */
    protected static java.util.List createTableConfigurationList()
    {
        java.util.List tableConfigurations = new LinkedList();

        tableConfigurations.add(new PartsTableConfiguration(true));
        tableConfigurations.add(new DocumentsTableConfiguration(true));
        tableConfigurations.add(new AttachmentsTableConfiguration(true));
        tableConfigurations.add(new ManufacturersTableConfiguration(true));
        tableConfigurations.add(new SuppliersTableConfiguration(true));
        tableConfigurations.add(new ChangesTableConfiguration(true));
        tableConfigurations.add(new AffectedItemsTableConfiguration(true));
        tableConfigurations.add(new ApproversTableConfiguration(true));
        tableConfigurations.add(new HistoryTableConfiguration(true));
        tableConfigurations.add(new ChangeHistoryTableConfiguration(true));
        tableConfigurations.add(new BOMMarkupsTableConfiguration(true));
        tableConfigurations.add(new AMLMarkupsTableConfiguration(true));
        tableConfigurations.add(new AttachmentMarkupsTableConfiguration(true));
        tableConfigurations.add(new GlobalAlternateItemsTableConfiguration(true));
        tableConfigurations.add(new LocalAlternateItemsTableConfiguration(true));

        return tableConfigurations;
    }
}
