/*
 * Configures the parts table and builds a bill-of-materials tree table from it. The constructor
 * can append part, BOM-item, additional-attribute and reference-designator columns to the
 * inherited provider list. createBOMTreeTable builds a BOMTreeModel whose nodes pair each BOM item
 * with the item it resolves to, and lets every provider add its column. It then restores or
 * applies a sort, expands all rows and wires header-click sorting and a double-click callback. The
 * last sort is kept per rendering object in tableSortingCache, so a rebuilt tree table reopens
 * sorted the same way.
 */
package de.alvivik.apollo.rendering.config.partsTable;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.TreeIcons;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.apollo.rendering.config.UIProfile;
import de.alvivik.apollo.rendering.config.partsTable.treeTable.AbstractTreeTableModel;
import de.alvivik.apollo.rendering.config.partsTable.treeTable.JTreeTable;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class PartsTableConfiguration extends TableConfiguration {

    public static final String ID = "parts";
	
	// Key is RenderingObject, value is Object[] (identifier, boolean);
	AbstractMap tableSortingCache = new HashMap();
	
	/**
	 * With createColumns false, the provider list stays as the superclass set it up. With true,
	 * providers are appended in the order their columns follow the first tree column. Each one
	 * must implement DOMTreeTableColumnContentProvider, because createBOMTreeTable casts to it.
	 */
	public
	PartsTableConfiguration(boolean createColumns) {
		super(ID);
		
		if (createColumns) {
			List columnContentProviders = getColumnContentProviders();
			
			// One PartResolver is shared by all Item columns, including the Item additional
			// attributes. The BOM-item additional attributes use a BOMItemResolver instead.
			PartResolver partResolver = new PartResolver();
			columnContentProviders.add(createPartColumnContentProvider("Item", "itemIdentifier",
					true, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "revisionIdentifier",
					true, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "versionIdentifer",
					true, partResolver));
            // Of the BillOfMaterialItem columns, only itemQuantity and description start visible.
            columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "revisionIdentifier",
                    false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "isSerializationRequired",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "globalBillOfMaterialTypeCode",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "globalBillOfMaterialTypeCodeOther",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "notes",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "billOfMaterialItemIdentifier",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "billOfMaterialItemUniqueIdentifier",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "itemQuantity",
					true));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "globalProductQuantityTypeCode",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "globalProductQuantityTypeCodeOther",
					false));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "description",
					true));
			columnContentProviders.add(createStandardPartColumnContentProvider("BillOfMaterialItem", "proprietarySequenceIdentifier",
					false));
			columnContentProviders.add(new AdditionalAttributesPartColumnContentProvider("BillOfMaterialItem.additionalAttributes", false, new BOMItemResolver()));
			
			
		    columnContentProviders.add(createPartColumnContentProvider("Item", "itemUniqueIdentifier",
		            false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "globalLifeCyclePhaseCode",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "globalLifeCyclePhaseCodeOther",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "itemClassification",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "proprietaryProductFamily",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "category",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "globalProductUnitOfMeasureCode",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "makeBuy",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "makeBuyOther",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "minimumShippableRevision",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "revisionReleasedDate",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "revisionIncorporatedDate",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "isSerializationRequired",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "isCertificationRequired",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "ownerName",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "ownerContactUniqueIdentifier",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "isTopLevel",
					false, partResolver));
			columnContentProviders.add(createPartColumnContentProvider("Item", "description",
					false, partResolver));
			columnContentProviders.add(new AdditionalAttributesPartColumnContentProvider("Item.additionalAttributes",
			        false, partResolver));
			
			// Appended last and visible from the start.
			columnContentProviders.add(new ReferenceDesignatorColumnContentProvider(true));
		}
	}
	
	
	protected StandardPartColumnContentProvider createStandardPartColumnContentProvider(String parent,
			String columnName, boolean visible) {
	    // For example, parent "BillOfMaterialItem" and column "notes" give the identifier
	    // "BillOfMaterialItem.notes", with "notes" alone as the display name.
	    String columnIdentifier = new StringBuffer().append(parent).append(".").append(columnName).toString();
		return new StandardPartColumnContentProvider(columnIdentifier, columnName, visible);
	}

	
	/**
	 * Create the TreeTable Model for the UI and add the UI specific listeners.
	 */
	public JTreeTable createBOMTreeTable(final RenderingObject ro,
	        XMLTagObject rootNode,
	        final BOMTreeTableListener listener) {

	    // The root node wraps rootNode with no BOM item, so its row shows empty cells; the whole
	    // subtree below it is built here at once.
	    final BOMTreeModel bomTreeModel = new BOMTreeModel(rootNode);
	    // After every structure change, including each sort, the tree is expanded fully again from
	    // its first row.
	    bomTreeModel.addTreeModelListener(new TreeModelListener() {
	        public
            void treeNodesChanged(TreeModelEvent e) {
            }
            public
            void treeNodesInserted(TreeModelEvent e) {
            }
            public
            void treeNodesRemoved(TreeModelEvent e) {
            }
            public
            void treeStructureChanged(TreeModelEvent e) {
                // The source is the table that sortByColumn hands to fireTreeStructureChanged; the
                // null check skips events raised without one.
                JTreeTable treeTable = (JTreeTable) e.getSource();
                if (treeTable != null) {
                    expandAPath(treeTable.getTree(), treeTable.getTree().getPathForRow(0));
                }
            }
	        
	    });
        final JTreeTable treeTable = new JTreeTable(bomTreeModel) ;
        final TableColumnModel columnModel = treeTable.getColumnModel();
        GroupableTableHeader tableHeader = new GroupableTableHeader(columnModel);
        treeTable.setTableHeader(tableHeader);
        // Model index 0 is the tree column. Its model entry has a null provider, so getValueAt
        // shows the node's toString text there and getColumnClass reports the tree model class for
        // it.
        TableColumn firstColumn = new TableColumn(0);
        firstColumn.setHeaderValue(Messages.getString("PanelTreeBomFirstColumn"));
        columnModel.addColumn(firstColumn);
        bomTreeModel.addColumn("firstTreeTableColumn", (ColumnContentProvider) null);
        
        
        // Each provider gets the top-level BOM item list, recomputed by getBOMParts for every
        // call.
        List columnContentProviders = getColumnContentProviders();
        for (Iterator iterator = columnContentProviders.iterator(); iterator.hasNext();) {
            DOMTreeTableColumnContentProvider columnContentProvider = (DOMTreeTableColumnContentProvider) iterator.next();
            columnContentProvider.createTableColumnForBOMTreeTable(bomTreeModel, columnModel, tableHeader,
                    PartsTableConfiguration.getBOMParts(rootNode));
        }
        // With automatic creation off, JTable keeps this hand-built column model instead of
        // rebuilding columns from the model when its structure changes.
        treeTable.setAutoCreateColumnsFromModel(false);
        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Leaves get one icon, and closed and open branches share another.
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) treeTable.getTree().getCellRenderer();
        renderer.setLeafIcon(TreeIcons.getIcon(10));
        renderer.setClosedIcon(TreeIcons.getIcon(11));
        renderer.setOpenIcon(TreeIcons.getIcon(11));
        
        // A cached sort is restored by column identifier rather than by index, converting the
        // found view index to a model index. If no column has that identifier any more, nothing is
        // sorted. Without a cache entry the tree sorts by column 0, ascending. Both paths run
        // before the sort listener is attached, so neither writes to the cache.
        if (tableSortingCache.containsKey(ro)) {
        	Object[] tableSorting = (Object[]) tableSortingCache.get(ro); 
        	Object columnIdentifier = tableSorting[0];
        	for (int i=0; i<columnModel.getColumnCount(); i++) {
        		if (columnIdentifier.equals(columnModel.getColumn(i).getIdentifier()) ) {
        			boolean ascending = ((Boolean) tableSorting[1]).booleanValue();
        	        bomTreeModel.sortByColumn(treeTable, treeTable.convertColumnIndexToModel(i), ascending);
        	        break;
        		}
        	}
        }
        else {
        	bomTreeModel.sortByColumn(treeTable, 0);
        }
        // the table will also sort its TreeNodes
        bomTreeModel.addMouseListenerToHeaderInTable(treeTable, new BOMTreeModel.TableSortListener() {
        	// Receives the model column from sortByColumn, maps it to its view column and caches
        	// that column's identifier with the direction. For example, a shift-click on a header
        	// stores that header's identifier with Boolean.FALSE.
        	public
        	void tableSorted(int reallyColumn, boolean ascending) {
        		int viewColumn = treeTable.convertColumnIndexToView(reallyColumn);
        		// Skips caching when the converted index lies beyond the columns in the view.
        		if (viewColumn >= columnModel.getColumnCount()) {
        			return;
        		}
                TableColumn tableColumn = columnModel.getColumn(viewColumn);
                Object columnIdentifier = tableColumn.getIdentifier();
                
                Object[] tableSorting = new Object[]{columnIdentifier, new Boolean(ascending)};
                tableSortingCache.put(ro, tableSorting);
                
        	}
        });
        expandAPath(treeTable.getTree(), treeTable.getTree().getPathForRow(0));
        
        treeTable.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		// Only double clicks act. The node comes from the tree's current selection, not
        		// from the click position, and its resolved item (rootNode for the root row) goes
        		// to the listener.
        		if( e.getClickCount() == 2) {
        			TreePath selectionPath = treeTable.getTree().getSelectionPath();
        			if (selectionPath != null) {
        				BOMTreeModel.Node lastPathComponent = (BOMTreeModel.Node) selectionPath.getLastPathComponent();
        				XMLTagObject item = lastPathComponent.getItem();
        				listener.doubleClicked(treeTable, item);
        			}
        		}
        	}
    	});
        
        return treeTable;
    }
	
	// recursively expands the path and all of its descendants
    void expandAPath(JTree tree, TreePath treePath) {
        // Recurses through the tree model over every child, so each branch down to the deepest BOM
        // level ends up open.
        tree.expandPath(treePath);
        Object el = treePath.getLastPathComponent();
        TreeModel model = tree.getModel();
        int childCount = model.getChildCount(el);
        for (int i = 0; i < childCount; i++) {
            Object child = model.getChild(el, i);
            expandAPath(tree, treePath.pathByAddingChild(child));
        }
	}

	static List getBOMParts(XMLTagObject parentBO) {
	    // Returns a new list of the BOM items under parentBO's BillOfMaterial child whose
	    // referenced item exists and is not a document. For example, three BOM items, one
	    // resolving to a document and one resolving to nothing, give a one-element list. A null
	    // parent or a missing BillOfMaterial gives an empty list.
	    if (parentBO != null) { 
    		XMLTagObject billOfMaterial = XMLTagObject.getObject(parentBO.getChildObjects(), "BillOfMaterial");
    		
    		if (billOfMaterial != null) {
    		    List boms = billOfMaterial.getChildObjects();
    			List billOfMaterialItems = new LinkedList();
    			// skip all BOMItems which reference a document
    			for (Iterator iterator = boms.iterator(); iterator.hasNext();) {
    				XMLTagObject billOfMaterialItem = (XMLTagObject) iterator.next();
    				XMLTagObject nextLevelParentBO = billOfMaterialItem.getPDXModel().getItemForBillOfMaterialItem(billOfMaterialItem);
    				if (nextLevelParentBO != null && ! DocumentDetector.isDocumentTag(nextLevelParentBO)) {
    					billOfMaterialItems.add(billOfMaterialItem);
    				}
    			}
    			return billOfMaterialItems;
    		}
	    }
		// empty
		return new LinkedList();
	}


	protected String getNameForConfigurationList() {
		return Messages.getString("ProfilesTableNamePart");
	}


    /**
     * Each call returns a new PartResolver.
     */
    protected XMLTagObjectResolver getResolver() {
        return new PartResolver();
    }
    
    public
    static class BOMItemResolver extends EmptyResolver {
        /**
         * Collects, as additional-attribute parents, every BOM item under the BillOfMaterial of
         * every entry in the main object's Items. The list is empty when there is no Items child.
         */
        public List resolveAdditionalAttributesParents(PDXModel model) {
            List result = new LinkedList();
            XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
            if (items != null) {
                List objects = items.getChildObjects();
                for (Iterator objIt = objects.iterator(); objIt.hasNext();) {
                    XMLTagObject xmlTagObject = (XMLTagObject) objIt.next();
                    XMLTagObject billOfMaterial = XMLTagObject.getObject(xmlTagObject.getChildObjects(), "BillOfMaterial");
                    if (billOfMaterial != null) {
                        result.addAll(billOfMaterial.getChildObjects());
                    }
                }
            }
            return result;
        }
        
    }

	public
	static class PartResolver extends EmptyResolver {
        
		/**
		 * Maps a BOM item to the item it references; null input gives null.
		 */
		public XMLTagObject resolveXMLTagObjectLink(XMLTagObject item) {
			if (item != null) {
				return item.getPDXModel().getItemForBillOfMaterialItem(item);
			}
			return item;
		}
        
        /**
         * Parents for item additional attributes are all Items entries except documents.
         */
        public List resolveAdditionalAttributesParents(PDXModel model) {
            List results = new LinkedList();
            XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
            if (items != null) {
                List objects = items.getChildObjects();
                for (Iterator objIt = objects.iterator(); objIt.hasNext();) {
                    XMLTagObject xmlTagObject = (XMLTagObject) objIt.next();
                    if (! DocumentDetector.isDocumentTag(xmlTagObject)) {
                        results.add(xmlTagObject);
                    }
                }
            }
            return results;
        }   
	}
	
	/**
	 * Tree model behind the BOM tree table. Each row is a Node, and columns holds one Column per
	 * model index, in the order addColumn was called.
	 */
	public static class BOMTreeModel extends AbstractTreeTableModel implements PDXTableModel {

	    public static interface TableSortListener extends EventListener {
	        public void tableSorted(int column, boolean ascending);
	    }
	    
	    private List columns = new LinkedList();
	    
        /**
         * Pairs a column name with its provider; a null provider marks the tree column.
         */
        private static class Column {
            private Object columnName;
            private ColumnContentProvider contentProvider;
            Column(Object columnName, ColumnContentProvider contentProvider) {
                this.columnName = columnName;
                this.contentProvider = contentProvider;
            }
            Object getColumnName() {
                return columnName;
            }
            ColumnContentProvider getContentProvider() {
                return contentProvider;
            }
        }
		
		public int getChildCount(Object parent) {
			return ((Node) parent).getChildCount();
		}

		/**
		 * Holds the BOM item that links the node to its parent (null for the root) and the item it
		 * resolves to. The constructor builds all descendants at once through getBOMParts,
		 * resolving the item again for each BOM item kept, so the tree shows the data as it was at
		 * construction.
		 */
		public static class Node {
			private XMLTagObject bomItem;
			private XMLTagObject item;
			private List childs;
			Node(XMLTagObject bomItem, XMLTagObject item) {
				this.bomItem = bomItem;
				this.item = item;
				List subBOMItems = getBOMParts(item);
				childs = new LinkedList();
				for (Iterator iterator = subBOMItems.iterator(); iterator.hasNext();) {
					XMLTagObject subBOMItem = (XMLTagObject) iterator.next();
					XMLTagObject subItem = subBOMItem.getPDXModel().getItemForBillOfMaterialItem(subBOMItem);
					childs.add(new Node(subBOMItem, subItem));
				}
			}
			/**
			 * Sorts the children at every level with the same comparator; the node itself never
			 * moves, so the root is never compared. Collections.sort is stable, so ties keep their
			 * earlier order.
			 */
			void sort(Comparator comparator) {
				Collections.sort(childs, comparator);
				for (Iterator iterator = childs.iterator(); iterator.hasNext();) {
					Node child = (Node) iterator.next();
					child.sort(comparator);
				}
			}
			XMLTagObject getBOMItem() {
				return bomItem;
			}
			XMLTagObject getItem() {
				return item;
			}
			/**
			 * Exchanges two children in place; an index outside the child list throws from
			 * List.get.
			 */
			void swap(int row1, int row2) {
				Object o1 = childs.get(row1);
				Object o2 = childs.get(row2);
				childs.set(row1, o2);
				childs.set(row2, o1);
			}
			int getChildCount() {
				return childs.size();
			}
			Node getChild(int i) {
				return (Node) childs.get(i);
			}
			public String toString() {
			    // A selected UI profile names the node. Otherwise the text is the item identifier
			    // plus a space and the revision when one exists, e.g. "A100 C", or an empty string
			    // when there is no item.
			    UIProfile profile = UIConfigurationManager.getInstance().getSelectedProfile();
			    if (profile != null) {
			        return profile.generatePartName(item);
			    }
				StringBuffer buffer = new StringBuffer();
				if (item != null) {
					buffer.append(item.getValue("itemIdentifier"));
					String revision = (String) item.getValue("revisionIdentifier");
					if (revision != null) {
						buffer.append(" ");
						buffer.append(revision);
					}
				}
				return buffer.toString();
			}
		}

        public BOMTreeModel(XMLTagObject rootNode) {
            super(new Node(null, rootNode));
        }

        public int getColumnCount() {
            return columns.size();
        }

        /**
         * The root row has no BOM item and is empty in every column. Providers receive the BOM
         * item, not the resolved item, so item columns reach the item through their resolver. A
         * column without a provider shows the node text.
         */
        public Object getValueAt(Object node, int column) {
            Column addinfo = (Column) columns.get(column);
            Object columnName = addinfo.getColumnName();
            Node cmpNode = (Node)node;
			XMLTagObject xmlTagObject = cmpNode.getBOMItem();
            if (xmlTagObject != null) {
                ColumnContentProvider contentProvider = addinfo.getContentProvider();
                if (contentProvider != null) {
                    return contentProvider.getDataFor(columnName, xmlTagObject);
                }
                return cmpNode.toString();
            }
            return "";
        }
        
        /**
         * Does nothing; columns join this model only through the provider overload.
         */
        public void addColumn(Object columnName, Object[] attributes) {
        }
        
        public void addColumn(Object columnName, ColumnContentProvider contentProvider) {
            columns.add(new Column(columnName, contentProvider));
        }

        public Object getColumnName(int column) {
            return ((Column) columns.get(column)).getColumnName();
        }

		/**
		 * Column 0 reports the tree table model class and every other column reports Object. Both
		 * classes are looked up on first use and kept in static fields.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return treeTableModelClass == null ? (treeTableModelClass = classForName("de.alvivik.apollo.rendering.config.partsTable.treeTable.TreeTableModel")) : treeTableModelClass;
			}
			return objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
		}

		public Color getForeground(Object node) {
		    // When the showAffectedItemsColor preference is on (on by default), items their model
		    // marks as affected use the affectedItemsColor preference, blue by default. All other
		    // rows get null.
		    if (Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("showAffectedItemsColor", true)) {
			    XMLTagObject affectedItem = ((Node) node).getItem();
				if (affectedItem != null && affectedItem.getPDXModel().isAffectedItem(affectedItem)) {
					return Constants.loadColorFromPreference(Constants.PreferencesNodes.MISCELLANEOUS,
                            "affectedItemsColor", Color.BLUE);
				}
		    }
		    return null;
		}
		
		public Object getChild(Object parent, int index) {
			return ((Node) parent).getChild(index);
		}

		/**
		 * A single header click sorts by the clicked column, ascending unless Shift is held; a
		 * click outside any column gives -1 and is ignored. Each call adds another header
		 * listener, but only the latest sort listener is kept.
		 */
		public void addMouseListenerToHeaderInTable(final JTreeTable table, final TableSortListener tableSortListener) {
			final JTreeTable tableView = table;
            tableView.setColumnSelectionAllowed(false);
            MouseAdapter listMouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    TableColumnModel columnModel = tableView.getColumnModel();
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = tableView.convertColumnIndexToModel(viewColumn);
                    if(e.getClickCount() == 1 && column != -1) {
                    	boolean ascending  = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
                        sortByColumn(tableView, column, ascending);
                    }
                }
            };
            JTableHeader th = tableView.getTableHeader();
            th.addMouseListener(listMouseListener);
			this.tableSortListener = tableSortListener;
		}
		private TableSortListener tableSortListener;

		/**
		 * Default direction is ascending.
		 */
		public void sortByColumn(JTreeTable table, int column) {
			sortByColumn(table, column, true);
		}
		public void sortByColumn(JTreeTable table, final int column, final boolean ascending) {
			// Rows are compared with a collator for the selected language on the values getValueAt
			// returns, so every column must yield Strings or null. For descending order, nonzero
			// results are negated.
			final Collator collator = 
				Collator.getInstance(LanguageSupport.getSelectedLanguage());
			
			((Node) getRoot()).sort(new Comparator() {
				public int compare(Object t1, Object t2) {
			        Node xmlTagObject1 = (Node)t1;
			        Node xmlTagObject2 = (Node)t2;
					String compareTO1 = (String) getValueAt(xmlTagObject1, column);
					String compareTO2 = (String) getValueAt(xmlTagObject2, column);
					int result = Util.compare(collator, compareTO1, compareTO2);
					if (result != 0) {
						result = ascending ? result : - result;
					}
					return result;
				}
			});
			// The table is passed as the event source, which the structure listener in
			// createBOMTreeTable casts back to JTreeTable to re-expand the tree. The sort listener
			// hears of the sort only after that.
			fireTreeStructureChanged(table, new Object[]{getRoot()}, null, null);
			if (tableSortListener != null) {
				tableSortListener.tableSorted(column, ascending);
			}
		}

	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, with the original exception as its
	 * cause.
	 */
	static Class classForName(String clazzName) {
		try {
			return Class.forName(clazzName);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	/**
	 * Filled on first use by getColumnClass and reused after that.
	 */
	private static Class treeTableModelClass;
	private static Class objectClass;
}
