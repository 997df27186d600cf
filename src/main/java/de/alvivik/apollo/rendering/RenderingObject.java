package de.alvivik.apollo.rendering;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.MenuAndToolbar;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.TreeIcons;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.partsTable.treeTable.JTreeTable;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;
import de.alvivik.tools.TableSorter;
import de.alvivik.tools.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * This abstract class defines the necessary methods to add content for an object to
 * the tree, generate a display component and add some toolbar button.
 */
public abstract class RenderingObject {
	/** The log4j logger. */
	private static final Logger logger = Logger.getLogger(RenderingObject.class);

	/** Storage for the rendering object's tree node. */
	private PDXTreeNode treeNode;

	/** Flag whether the childs for the rendering object have already been added. */
	private boolean hasBeenAdded = false;

	/** The rendering object's XMLTagObject. */
	private XMLTagObject myXMLTagObject = null;

	/** True iff the toolbar shall be created. Only set in the constructor! */
	private boolean implementToolbar;

	/**
	 * Constructor of the class.
	 * 
	 * @param myXMLTagObject
	 *            the XMLTagObject to which the rendering object corresponds.
	 */
	public RenderingObject(final XMLTagObject myXMLTagObject) {
		// The toolbar is disabled, so getDisplayContent returns createDisplayContent unchanged.
		this(myXMLTagObject, false);
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param myXMLTagObject
	 *            the XMLTagObject to which the rendering object corresponds.
	 * @param implementToolbar
	 *            true iff the toolbar shall be created using the method {@link #getCustomToolbarButtons()}.
	 */
	public RenderingObject(final XMLTagObject myXMLTagObject, final boolean implementToolbar) {
		setMyXMLTagObject(myXMLTagObject);

		// Set only here; nothing changes it later.
		setImplementToolbar(implementToolbar);
	} // End of RenderingObject() [constructor]

	/**
	 * Setter for the flag whether to implement the toolbar.
	 * 
	 * @param implementToolbar
	 *            True iff the toolbars shall be implemented.
	 */
	private void setImplementToolbar(final boolean implementToolbar) {
		this.implementToolbar = implementToolbar;
	} // End of setImplementToolbar()

	/**
	 * Getter for the flag whether the toolbar is to be implemented.
	 * 
	 * @return True iff a toolbar is to be implemented. (independent from memory containing anything, it might be empty)
	 */
	private boolean implementToolbar() {
		return implementToolbar;
	} // End of implement Toolbar()

	/**
	 * Returns the foreground color for the tree nodes belonging to this object. This implementation simply returns null. If you want the
	 * tree nodes belonging to this object to be in a different color, you may overwrite this method in your subclasses.
	 * 
	 * @return null unless you overwrite this method.
	 */
	public Color getForeground() {
		return null;
	} // End of getForeground()

	/**
	 * Setter for the tree node.
	 * 
	 * @param treeNode
	 *            (may not be null)
	 */
	private void setTreeNode(final PDXTreeNode treeNode) {
		if (Util.checkObject(treeNode))
			this.treeNode = treeNode;
	} // End of setTreeNode

	/**
	 * Getter for the rendering object's tree node.
	 * 
	 * @return the rendering object's tree node (null if {@link #addNodeChilds(PDXTreeNode)} has not yet been called).
	 */
	public PDXTreeNode getTreeNode() {
		// Stays null until addNodeChilds has run once. getDisplayContent with the toolbar enabled
		// and createToolbar both need it set.
		return treeNode;
	} // End of getTreeNode()

	/**
	 * Adds the child nodes of the given node to the tree. Note: There is no child setter/getter method pair here. If you use a child list,
	 * you must declare your own.
	 * 
	 * @param myDOMTNWithiInTreeNode
	 *            the PDXTreeNode to add the children to (may not be null).
	 */
	public void addNodeChilds(final PDXTreeNode myDOMTNWithiInTreeNode) {
		/* check whether the children have already been added */
		if (!hasBeenAdded) {
			/* calls the child-adding method of the derived class */
			addNodeChildsImpl(myDOMTNWithiInTreeNode);

			/* save the tree node for later use */
			setTreeNode(myDOMTNWithiInTreeNode);

			/* marks the children as added */
			hasBeenAdded = true;
		} // End if
	}

	/**
	 * @param myDOMTNWithiInTreeNode
	 *            the PDXTreeNode to add the children to (may not be null).
	 * @see #addNodeChilds(PDXTreeNode)
	 */
	protected abstract void addNodeChildsImpl(PDXTreeNode myDOMTNWithiInTreeNode);

	/**
	 * Returns the display content for the rendering object, in case implement toolbar is turned off (see
	 * {@link #getDisplayContent()}). If implementToolbar is turned on, the toolbar contents are being added above.
	 * 
	 * @return the component for displaying the rendering object's content.
	 */
	protected abstract JComponent createDisplayContent();

	/**
	 * Returns the display content of the current RenderingObject, with a toolbar above it if one is to be implemented and there are
	 * buttons for it.
	 * 
	 * @return the component displaying the rendering object's content.
	 */
	public JComponent getDisplayContent() {
		/* if a toolbar shall not be created or there are not toolbar buttons */
		if (!implementToolbar())
			return createDisplayContent();

		/* buttons from subclass */
		List customToolbarButtons = getCustomToolbarButtons();

		/* if there are no buttons at all */
		if ((getTreeNode().getTree().getModel().getChildCount(getTreeNode()) + customToolbarButtons.size()) <= 0)
			return createDisplayContent();

		// Reached only when the toolbar is enabled and there is at least one child or custom
		// button. The tree node must already have been set by addNodeChilds, otherwise the child
		// count lookup above throws NullPointerException.
		JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

		/* add the toolbar */
		result.add(createToolbar(customToolbarButtons));

		/* add distance between toolbar and main panel */
		result.add(Box.createRigidArea(new Dimension(0, 10)));

		/* add the main panel */
		result.add(createDisplayContent());

		return result;
	} // End of getDisplayContent

	/**
	 * Returns a toolbar containing buttons to the current RenderingObject's child nodes, followed by the given extra buttons.
	 * 
	 * @param extraToolbarButtons
	 *            extra buttons for the toolbar.
	 * @return the toolbar panel
	 */
	protected JToolBar createToolbar(final List extraToolbarButtons) {
		JToolBar result = new JToolBar();
		// The toolbar cannot be dragged out of its panel.
		result.setFloatable(false);
		// Asks the look and feel to draw the buttons flat until the mouse is over them.
		result.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

		/* glue before the toolbar buttons */
		result.add(Box.createHorizontalGlue());

		/* dimension of the separators between the buttons */
		Dimension separatorDim = new Dimension(10, 0);

		/* add toolbar buttons for the childs to the toolbar */
		TreeModel model = getTreeNode().getTree().getModel();
		int childCount = model.getChildCount(getTreeNode());
		for (int i = 0; i < childCount; i++) {
			PDXTreeNode child = (PDXTreeNode) model.getChild(getTreeNode(), i);
			result.add(createToolbarButton(child));
			// A separator follows every child button except the last child when no extra buttons
			// come after it. 2 children and no extras give button, separator, button; with 1
			// extra, a separator also precedes the extra.
			if (i < childCount - 1 || extraToolbarButtons.size() > 0)
				/* don't add a separator after the last button */
				result.addSeparator(separatorDim);
		} // End for

		/* add extra toolbar buttons */
		for (Iterator iter = extraToolbarButtons.iterator(); iter.hasNext();) {
			// The list may hold only JButtons; anything else fails this cast.
			JButton button = (JButton) iter.next();
			result.add(button);

			/* don't add a separator after the last button */
			if (iter.hasNext())
				result.addSeparator(separatorDim);
		} // End for

		return result;
	} // End of createToolbar

	/**
	 * Constructs a list of buttons, which are displayed after the child node buttons in the component's toolbar. This implementation
	 * returns an empty list. You may overwrite it in order to add specific toolbar buttons.
	 * 
	 * @return a list of Buttons (can be empty).
	 */
	protected List getCustomToolbarButtons() {
		// Returns a fresh list on each call, so a caller may add to it. Overrides return their
		// buttons in display order.
		return new LinkedList();
	} // End of getCustomToolbarButtons()

	/**
	 * This method prepares a button which selects the given node in the tree, using the node's big icon.
	 * 
	 * @param node
	 *            the node, the button's action shall handle (may not be null).
	 * @return a JButton which is executing a certain action.
	 * @see #createToolbarButton(PDXTreeNode, Icon)
	 */
	protected JButton createToolbarButton(final PDXTreeNode node) {
		return createToolbarButton(node, null);
	} // End of createToolbarButton

	/**
	 * This method prepares a button which selects the given node in the tree and scrolls it into view.
	 * 
	 * @param node
	 *            the node, the button's action shall handle (may not be null).
	 * @param icon
	 *            the icon for the button (not scaled) (leave null to use the node's default icon).
	 * @return a JButton which is executing a certain action.
	 */
	protected JButton createToolbarButton(final PDXTreeNode node, final Icon icon) {
		((RenderingObject) node.getUserObject()).addNodeChilds(node);

		// A null icon falls back to the big icon for the node's current icon ID.
		Icon useIcon = icon;
		if (useIcon == null)
			useIcon = TreeIcons.getIconBig(node.getCurrentIconID());
		JButton button = new JButton(useIcon);
		// The button never takes keyboard focus, so clicking it leaves focus where it was.
		button.setFocusable(false);
		button.setToolTipText(node.toString());

		/* set the action associated to the button */
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/* select the node, the button corresponds to */
				TreePath tp = new TreePath(node.getPath());
				// The path is selected first, then scrolled into view, which expands its parents
				// as needed.
				node.getTree().setSelectionPath(tp);
				node.getTree().scrollPathToVisible(tp);
			} // End of actionPerformed()
		});

		return button;
	} // End of createToolbarButton

	/**
	 * Getter for the rendering object's XMLTagObject.
	 * 
	 * @return the rendering object's XMLTagObject.
	 */
	public XMLTagObject getMyXMLTagObject() {
		return myXMLTagObject;
	} // End of getMyXMLTagObject()

	/**
	 * Setter for the rendering object's XMLTagObject.
	 * 
	 * @param myPdxObject
	 *            may not be null
	 */
	private void setMyXMLTagObject(final XMLTagObject myPdxObject) {
		this.myXMLTagObject = myPdxObject;
	} // End of setMyXMLTagObject()

	/**
	 * Looks in the rendering object's XMLTagObject for any childs labeled {@code AdditionalAttributes} and creates table panels from
	 * these and adds these panels to the given list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panels to.
	 * @param panelHeader
	 *            the text to be shown in brackets after the group label in the panel header (may be null).
	 */
	protected void appendAdditionalAttributePanels(final List addTo, final String panelHeader) {
		appendAdditionalAttributePanels(addTo, getMyXMLTagObject(), panelHeader);
	} // End of addAdditionalAttributePanels

	/**
	 * Looks in the given XMLTagObject for any childs labeled {@code AdditionalAttributes} and creates table panels from these and adds
	 * these panels to the given list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panels to.
	 * @param xmlTagObject
	 *            the object which has childs of ID {@code AdditionalAttributes}.
	 * @param panelHeader
	 *            the text to be shown in brackets after the group label in the panel header (may be null).
	 */
	protected void appendAdditionalAttributePanels(final List addTo, final XMLTagObject xmlTagObject, final String panelHeader) {
		// Only direct children tagged AdditionalAttributes that have children of their own produce
		// a panel, one panel per such child.
		for (Iterator iter = xmlTagObject.getChildObjects().iterator(); iter.hasNext();) {
			XMLTagObject child = (XMLTagObject) iter.next();
			if (child.hasTagID("AdditionalAttributes")) {
				List attrList = child.getChildObjects();
				if (!attrList.isEmpty()) {
					// No preset columns; they come from the union of the attribute tags' keys.
					final DefaultTableModel model = generateNewTableModel(false);

					// attrList is non-empty here, which getKeyListForXMLTagObjectList requires.
					final List keyList = getKeyListForXMLTagObjectList(attrList);
					/* sort list to a well known order */
					Collections.sort(keyList, new Comparator() {
						/** The order of columns to appear in the table. */
						private final String[] ORDER = { "name", "value", "dimension", "dataType", "dataTypeOther", "description", };

						// Keys not listed in ORDER get position 0, the same as "name", and a match
						// on o1 skips the o2 test for that index only. Collections.sort is stable,
						// so equal positions keep their incoming order: [foo, value, name] has
						// positions 0, 1, 0 and sorts to [foo, name, value].
						public int compare(final Object o1, final Object o2) {
							int pos1 = 0, pos2 = 0;

							for (int i = 0; i < ORDER.length; i++) {
								if (ORDER[i].equals(o1))
									pos1 = i;
								else if (ORDER[i].equals(o2))
									pos2 = i;
							}

							if (pos1 > pos2)
								return 1;

							if (pos1 < pos2)
								return -1;

							return 0;
						}
					});

					addColumns(model, keyList);
					// Every row gets one cell per key, so a key missing from one attribute tag
					// still gets a cell in that row.
					int rowlength = keyList.size();

					/* iterate over all attribute tags */
					for (int i = 0; i < attrList.size(); i++) {
						XMLTagObject currentChild = (XMLTagObject) attrList.get(i);

						/* the content values for the current row */
						Object[] rowData = new Object[keyList.size()];

						/* iterate over the keys and fill the current row with the according values */
						for (int iter2 = 0; iter2 < rowlength; iter2++) {
							// Values are looked up by key, not position, so each row lines up with
							// the sorted column order.
							rowData[iter2] = Util.notNull(currentChild.getValue(keyList.get(iter2)));
						}

						/* add the datastructure to the model */
						model.addRow(rowData);
					} // End of for (iterator over all of the XML tag object's tags)

					/* create the table panel and add it to the list */
					generateCompleteTablePanelAndAddToList(addTo, (String) child.getValue("groupLabel") + " ["
							+ panelHeader + "]" /* table title */, model);
				} // End if (does the attributes list have any entries)
			} // End if (is the child an "AdditionalAttributes" tag)
		} // End for (all child tags of the given tag)
	} // End appendAdditionalAttributePanels

	/**
	 * Lays out the given panels vertically in a new panel.
	 * 
	 * @param components
	 *            the list containing all inner panels to layout.
	 * @return a JPanel containing all of the given components, layed under each other (not null).
	 * @see #generateListedPanel(List, String)
	 */
	protected JPanel generateListedPanel(final List components) {
		return generateListedPanel(components, null /* title */);
	} // End of generateListedPanel

	/**
	 * Lays out the given panels vertically in a new panel, inside a titled border if a title is given.
	 * 
	 * @param components
	 *            the list containing all inner panels to layout.
	 * @param title
	 *            the title for the generated border panel (may be null).
	 * @return a JPanel containing all of the given components, layed under each other (not null).
	 */
	protected JPanel generateListedPanel(final List components, final String title) {
		JPanel result = null;
		JPanel scollInnerPanel = null;
		/* create a new panel to layout all other panels using GridBagLayout */
		if (title == null || title.trim().length() <= 0) {
			// With a null or whitespace-only title, the grid panel itself is returned.
			result = new JPanel();
			scollInnerPanel = result;
		} else {
			// With a title, the grid panel is nested inside an etched, titled border panel.
			result = new JPanel();
			result.setName("borderPanel");
			scollInnerPanel = new JPanel();
			scollInnerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			result.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
			result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
			result.add(scollInnerPanel);
		}
		// One constraints object is reused for every add. GridBagLayout copies the constraints on
		// each add, so every field that differs must be set again beforehand. weighty stays 0
		// until the glue row.
		GridBagConstraints c = new GridBagConstraints();
		scollInnerPanel.setLayout(new GridBagLayout());

		/* layout all other panels inside this instance */
		int offset = 0;
		for (int i = 0; i < components.size(); i++) {
			// Every element must be a JPanel, or the cast throws ClassCastException.
			JPanel currentPanel = (JPanel) components.get(i);
			c.gridx = 0;
			// Panels and spacers take alternating rows. For 3 panels, the panels land on rows 0, 2
			// and 4, the spacers on 1 and 3, and the glue on row 5.
			c.gridy = offset++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			scollInnerPanel.add(currentPanel, c);

			if (i < components.size() - 1) {
				/* add some space between current and next panel */
				c.gridx = 0;
				c.gridy = offset++;
				c.fill = GridBagConstraints.NONE;
				c.weightx = 0;
				scollInnerPanel.add(Box.createRigidArea(new Dimension(0, 5)), c);
			} // End if (is there a further panel)
		} // End of for (all panels in components)

		/* add glue as last component to have anything at the bottom of the layout */
		c.gridx = 0;
		c.gridy = offset++;
		c.fill = GridBagConstraints.VERTICAL;
		c.weightx = 0;
		// Only the glue has vertical weight, so it takes all spare height and keeps the panels
		// packed at the top.
		c.weighty = 1;
		scollInnerPanel.add(Box.createVerticalGlue(), c);

		return result;
	} // End of generateListedPanel

	/**
	 * Creates a table panel with the given panel header and adds it to the list {@code addTo}. The table is sortable.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param model
	 *            the model to use for the JTable.
	 */
	protected void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader, final DefaultTableModel model) {
		// Defaults: sortable, no mouse listener, and no stored column widths.
		generateCompleteTablePanelAndAddToList(addTo, panelHeader, model, null, true, null);
	} // End of generateCompleteTablePanelAndAddToList()

	/**
	 * Creates a table panel with the given panel header and adds it to the list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param model
	 *            the model to use for the JTable.
	 * @param sortable
	 *            the created table shall be sortable by the different columns.
	 */
	protected void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader, final DefaultTableModel model,
			final boolean sortable) {
		generateCompleteTablePanelAndAddToList(addTo, panelHeader, model, null, sortable, null);
	} // End of generateCompleteTablePanelAndAddToList()

	/**
	 * Creates a table panel with the given panel header and adds it to the list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param treeTable
	 *            the table to use for the JTable.
	 * @param columnWidthStorageKey
	 *            a key to store column width's in preferences. Will be used like that: {@code columnWidthStorageKey + "." + columnName}.
	 *            Pass {@code null} to always calculate column width's for minimum width.
	 * @param tableRowColorProvider
	 *            the provider for colors of each rows foreground. Let the method decide by passing {@code null}.
	 */
	protected void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader,
			final JTreeTable treeTable, final String columnWidthStorageKey, final TableRowColorProvider tableRowColorProvider) {
		// Tree tables color the class of column 1. The plain table overloads use column 0.
		generateCompleteTablePanelAndAddToList(addTo, panelHeader, treeTable, null, 1, columnWidthStorageKey, tableRowColorProvider);
	} // End of generateCompleteTablePanelAndAddToList

	/**
	 * Creates a table panel with the given panel header and adds it to the list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param table
	 *            the table to use for the JTable.
	 * @param columnWidthStorageKey
	 *            a key to store column width's in preferences Will be used like that: {@code columnWidthStorageKey + "." + columnName}.
	 *            Pass {@code null} to always calculate column width's for minimum width.
	 */
	protected void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader, final JTable table,
			final String columnWidthStorageKey) {
		generateCompleteTablePanelAndAddToList(addTo, panelHeader, table, null, 0, columnWidthStorageKey, null);
	} // End of generateCompleteTablePanelAndAddToList

	/**
	 * Creates a table panel with the given panel header and adds it to the list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param mouseListener
	 *            the mouse listener to install on the {@link JTable} (may be null).
	 * @param table
	 *            the table to use for the JTable.
	 * @param columnWidthStorageKey
	 *            a key to store column width's in preferences. Will be used like that: {@code columnWidthStorageKey + "." + columnName}.
	 *            Pass {@code null} to always calculate column width's for minimum width.
	 */
	protected void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader, final MouseListener mouseListener,
			final JTable table, final String columnWidthStorageKey) {
		generateCompleteTablePanelAndAddToList(addTo, panelHeader, table, mouseListener, 0, columnWidthStorageKey, null);
	} // End of generateCompleteTablePanelAndAddToList()

	/**
	 * Creates a table panel with the given panel header and adds it to the list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param model
	 *            the model to use for the JTable.
	 * @param mouseListener
	 *            the mouse listener to install on the {@link JTable} (may be null).
	 * @param sortable
	 *            the created table shall be sortable by the different columns.
	 * @param columnWidthStorageKey
	 *            a key to store column width's in preferences. Will be used like that: {@code columnWidthStorageKey + "." + columnName}.
	 *            Pass {@code null} to always calculate column width's for minimum width.
	 */
	protected void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader, final DefaultTableModel model,
			final MouseListener mouseListener, final boolean sortable, final String columnWidthStorageKey) {
		JTable table = null;
		// The JTable sees the sorter, not the model. It starts sorted by the first column and
		// re-sorts on header clicks.
		if (sortable) {
			TableSorter sorter = new TableSorter(model);
			table = new JTable(sorter);
			sorter.sortByColumn(0);
			sorter.addMouseListenerToHeaderInTable(table);
		} else {
			table = new JTable(model);
		}
		// Continues through the JTable overload, which colors column class 0.
		generateCompleteTablePanelAndAddToList(addTo, panelHeader, mouseListener, table, columnWidthStorageKey);
	} // End of generateCompleteTablePanelAndAddToList()

	/**
	 * Create the full display panel for the table and adds it to the list {@code addTo}.
	 * 
	 * @param addTo
	 *            the list to add the panel to.
	 * @param panelHeader
	 *            the text to be shown in the panel header (may be null).
	 * @param table
	 *            the table to use for the JTable.
	 * @param mouseListener
	 *            the mouse listener to install on the {@link JTable} (may be null).
	 * @param colorColumnIndex
	 *            the index of the column whose column class gets the coloring cell renderer.
	 * @param columnWidthStorageKey
	 *            a key to store column width's in preferences. Will be used like that: {@code columnWidthStorageKey + "." + columnName}.
	 *            Pass {@code null} to always calculate column width's for minimum width.
	 * @param tableRowColorProvider
	 *            the provider for colors of each rows foreground. If {@code null}, rows whose last column holds an affected
	 *            {@code Item} are colored.
	 */
	private void generateCompleteTablePanelAndAddToList(final List addTo, final String panelHeader, final JTable table,
			final MouseListener mouseListener, final int colorColumnIndex, final String columnWidthStorageKey,
			TableRowColorProvider tableRowColorProvider) {
		/* create a new panel to layout all other panels using BoxLayout along Y axis */
		final JPanel result = new JPanel();
		result.setName("borderPanel");
		final JPanel scollInnerPanel = new JPanel();
		scollInnerPanel.setName("panel");
		scollInnerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		result.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), panelHeader));
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.add(scollInnerPanel);
		// The panel goes into the list before it is filled. The list holds the same object, so
		// everything added afterwards still shows up.
		addTo.add(result);

		/* layout all other panels inside this instance */
		scollInnerPanel.setLayout(new BoxLayout(scollInnerPanel, BoxLayout.Y_AXIS));
		/* add something to name the table */
		table.setName("table" + panelHeader);
		if (mouseListener != null) {
			table.addMouseListener(mouseListener);
		}

		// The default provider looks only at the last model column. A row is colored only when
		// that cell holds an XMLTagObject tagged "Item" that its model reports as affected. The
		// preference is read on every call, so toggling it takes effect on the next repaint.
		if (tableRowColorProvider == null) {
			tableRowColorProvider = new TableRowColorProvider() {
				public Color getForeground(final JTable tableToCheck, final int row) {
					if (Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("showAffectedItemsColor", true)) {
						TableModel model = tableToCheck.getModel();
						/* fetch the object */
						Object objectAtRow = model.getValueAt(row, model.getColumnCount() - 1);
						/* if it is an XMLTagObject */
						if (objectAtRow instanceof XMLTagObject) {
							XMLTagObject tagObject = (XMLTagObject) objectAtRow;
							/* if it is an item, which is affected */
							if (tagObject.hasTagID("Item") && tagObject.getPDXModel().isAffectedItem(tagObject)) {
								return Constants.loadColorFromPreference(Constants.PreferencesNodes.MISCELLANEOUS,
										"affectedItemsColor", Color.BLUE);
							}
						}
					}

					/* if no color has been returned */
					return null;
				}
			}; // End of new TableRowColorProvider()
		}
		// The renderer is registered per column class, so every column sharing the class of the
		// chosen column is rendered with it.
		setRightCellRendererForTable(table, colorColumnIndex, tableRowColorProvider);

		/* install pop up menu on JTable */
		installPopupMenu(table);

		/* calculate and set column widths */
		TableCellRenderer tableCellRenderer = table.getTableHeader().getDefaultRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		// Read once and used by every width listener below.
		final int margin = columnModel.getColumnMargin();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			final TableColumn column = columnModel.getColumn(i);

			if (columnWidthStorageKey != null) {
				String columnIdentifier = columnWidthStorageKey + "." + column.getIdentifier();
				final int width;
				// -1 means no stored value, so the width is calculated. For key "k" and a column
				// identified as "Name", the entry read is "k.Name".
				int storedValue = Constants.PreferencesNodes.TABLE_COLUMN_SIZES.getInt(columnIdentifier, -1);
				if (storedValue == -1) {
					width = calculateColumnWidth(table, i, tableCellRenderer, column);
				} else {
					width = storedValue;
				}
				/* listen for further width changes and store them */
				column.addPropertyChangeListener(new PropertyChangeListener() {
					// Runs on any property change of the column, not only width changes. The
					// stored value is the current width minus the column margin.
					public void propertyChange(PropertyChangeEvent evt) {
						Constants.PreferencesNodes.TABLE_COLUMN_SIZES.putInt(columnIdentifier, column.getWidth() - margin);
					}
				});
				// This is set after the listener is registered, so if it changes the preferred
				// width, the resulting property change already writes a value to the preferences.
				column.setPreferredWidth(width);
			} else {
				column.setPreferredWidth(calculateColumnWidth(table, i, tableCellRenderer, column));
			}
		} // End of for (all column of the table)

		// The table is not placed in a JScrollPane, which would otherwise host the header. Header
		// and body are therefore added separately, header first so it sits on top in the Y-axis
		// box.
		scollInnerPanel.add(table.getTableHeader());
		scollInnerPanel.add(table);
	} // End of generateCompleteTablePanelAndAddToList()

	/**
	 * Calculates the column with for the column of the given index.
	 * 
	 * @param table
	 *            the table to work on.
	 * @param columnIndex
	 *            the index of the colum to calculate width for.
	 * @param tableCellRenderer
	 *            the table cell renderer.
	 * @param column
	 *            the column.
	 * @return the width.
	 */
	private int calculateColumnWidth(final JTable table, final int columnIndex, final TableCellRenderer tableCellRenderer,
			final TableColumn column) {
		int result = 0;

		// In a JTreeTable, column 0 holds the tree, so the tree's preferred width, including the
		// indentation of expanded nodes, sets that column's width.
		if (columnIndex == 0 && table instanceof JTreeTable) {
			/* width depends on indent for use in JTreeTables */
			result = ((JTreeTable) table).getTree().getPreferredSize().width;
		} else {
			/* get basic column width from the header renderer component */
			Component tabCor = tableCellRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1,
					-1);
			/* add some space between two columns */
			result = tabCor.getMinimumSize().width + 10;
		}

		// Other columns get the header's minimum width plus 10: a header reporting a minimum of 60
		// yields 70.
		return result;
	} // End of calculateColumnWidth()

	/**
	 * Generates a panel containing the content of a contact.
	 * 
	 * @param addAt
	 *            the list to add the panel to.
	 * @param contactUniqueIdentifier
	 *            the unique identifier of the contact to display (may not be null).
	 * @param myHeader
	 *            the header to display.
	 */
	protected void generateCompleteContactsTablesAndAddToList(final List addAt, final String contactUniqueIdentifier,
			final String myHeader) {
		/* get the contact */
		XMLTagObject contact = getMyXMLTagObject().getPDXModel().getContactForContactUniqueIdentifier(contactUniqueIdentifier);

		/* check whether the contact was found */
		if (contact != null) {
			/* add a new model with two columns */
			DefaultTableModel model = generateNewTableModel(true);

			/* add rows to the table model */
			for (Iterator keyIter = contact.getKeys().iterator(); keyIter.hasNext();) {
				// Keys must be Strings, since the next line casts them.
				Object key = keyIter.next();
				model.addRow(new Object[] { key, contact.getValue((String) key) });
			} // end of fill the table model

			// The key/value table comes first, and any AdditionalAttributes panels of the contact
			// follow it.
			generateCompleteTablePanelAndAddToList(addAt, myHeader, model);

			/* add additional attributes for the contact */
			appendAdditionalAttributePanels(addAt, contact, myHeader);
		} else
			logger.error("Contact(uniqueIdentifier=" + contactUniqueIdentifier + ") has not been found!",
					new Throwable());
	} // End of generateContactsTableAndAddToList()

	/**
	 * Generates a table model and returns it.
	 * 
	 * @param addKeyValueColumns
	 *            true iff columns shall be added with getString(KeysColumn) and getString(ValuesColumn) as columns.
	 * @return a non-editable table model
	 */
	protected DefaultTableModel generateNewTableModel(boolean addKeyValueColumns) {
		DefaultTableModel result = new DefaultTableModel() {
			private static final long serialVersionUID = -8810107736355580030L;

			/**
			 * Prevent cell editing.
			 * 
			 * @param row
			 *            the row.
			 * @param column
			 *            the column.
			 * @return always {@code false}.
			 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
			 */
			public boolean isCellEditable(int row, int column) {
				// Every cell is read-only. The details dialog from the popup menu is the way to
				// read long values.
				return false;
			}
		};

		if (addKeyValueColumns) {
			/* add two columns */
			Collection columnIdentifiers = new LinkedList();
			// The key column comes first and the value column second, matching the row arrays
			// callers add.
			columnIdentifiers.add(Messages.getString("KeysColumn"));
			columnIdentifiers.add(Messages.getString("ValuesColumn"));
			addColumns(result, columnIdentifiers);
		}

		return result;
	} // End of generateNewTableModel()

	/**
	 * Adds the given columns to the model.
	 * 
	 * @param model
	 *            the model to add columns to.
	 * @param columnList
	 *            the collection of columns to add (the toString method of the object is used).
	 */
	protected void addColumns(final DefaultTableModel model, final Collection columnList) {
		/* add the different columns */
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			Object key = iter.next();
			// The object becomes the column identifier, and its toString is shown as the column
			// name.
			model.addColumn(key);
		} // End for (iterator over all keys, adding columns)
	} // End of addColumns

	/**
	 * Generates a list of all different keys of the given list of object. The list must only consist of XMLTagObjects.
	 * 
	 * @param childObjects
	 *            the list of XMLTagObjects (may not be null or empty and must only consist of XMLTagObjects).
	 * @return a list of string, obtained from the different XMLTagObject's keys.
	 */
	protected List getKeyListForXMLTagObjectList(final List childObjects) {
		/* start with the keys of the first object */
		Set keySet = ((XMLTagObject) childObjects.get(0)).getKeys();
		// Keys of the first object come first, in its set's iteration order. Later objects only
		// append keys not seen yet. get(0) throws IndexOutOfBoundsException on an empty list.
		List keyList = new LinkedList(keySet);

		/* add all additional keys to the key list */
		for (int iter = 1; iter < childObjects.size(); iter++) {
			XMLTagObject currentChild = (XMLTagObject) childObjects.get(iter);
			for (Iterator keyIter = currentChild.getKeys().iterator(); keyIter.hasNext();) {
				Object key = keyIter.next();
				// Skips keys already present, so every key appears once. The linear contains makes
				// this quadratic in the number of keys.
				if (!keyList.contains(key))
					keyList.add(key);
			}
		}
		return keyList;
	} // End of getKeyListForXMLTagObjectList

	/**
	 * Sets a coloring cell renderer for all cells of the class of a certain column.
	 * 
	 * @param table
	 *            the table to work on.
	 * @param ignoreColumn
	 *            the column whose class gets the renderer; nothing is set unless it lies before the last column.
	 * @param provider
	 *            the provider for row colors.
	 */
	protected void setRightCellRendererForTable(final JTable table, final int ignoreColumn, final TableRowColorProvider provider) {
		/* set the cell renderer only for a valid column before the last one */
		if (ignoreColumn >= 0 && ignoreColumn < table.getColumnCount() - 1) {
			// Only an index before the last column qualifies. With 2 columns only index 0 passes;
			// with 1 column nothing is set and the table keeps its default renderers.
			DefaultTableCellRenderer cellRenderer = new CellRenderer(provider);
			// Columns of other classes keep the table's default renderer, so they get neither
			// stripes nor row colors.
			table.setDefaultRenderer(table.getColumnClass(ignoreColumn), cellRenderer);
		}
	} // End of setRightCellRendererForTable

	/**
	 * Finds the first node below the given node whose XMLTagObject has the given unique id.
	 * 
	 * @param parent
	 *            the parent node to traverse recursively through the tree (may not be null).
	 * @param itemUniqueID
	 *            the unique id of the item to find under the current node.
	 * @return the first matching {@link PDXTreeNode}, null if none is found.
	 */
	public PDXTreeNode findFirstItem(final PDXTreeNode parent, final long itemUniqueID) {
		List result = new LinkedList();
		// onlyOne stops the search at the level where the first match is found.
		findItems(result, parent, itemUniqueID, true /* only one needed */, true /* recursive */);
		if (result.size() > 0)
			return (PDXTreeNode) result.get(0);

		// Returns null, not an empty node, when nothing matches.
		return null;
	} // End of findFirstItem()

	/**
	 * Finds the top level part nodes for the given structure node.
	 * 
	 * @param parent
	 *            the parent node whose direct children are checked (may not be null).
	 * @return array of PDXTreeNodes, each of which's users object is an RenderingObject whose XMLTagObject has the ID {@code Item} and
	 *         is no document.
	 */
	protected PDXTreeNode[] getTopLevelPartNodes(final PDXTreeNode parent) {
		List result = new LinkedList();

		// Only direct children are checked, and each child's children are added before it is
		// inspected.
		for (int iter = 0; iter < parent.getChildCount(); iter++) {
			PDXTreeNode child = (PDXTreeNode) parent.getChildAt(iter);
			((RenderingObject) child.getUserObject()).addNodeChilds(child);
			XMLTagObject tagObj = ((RenderingObject) child.getUserObject()).getMyXMLTagObject();
			// Item tags that DocumentDetector treats as documents are left out.
			if ((tagObj != null) && tagObj.hasTagID("Item") && !DocumentDetector.isDocumentTag(tagObj)) {
				result.add(child);
			} // End if
		}

		return (PDXTreeNode[]) result.toArray(new PDXTreeNode[result.size()]);
	} // End of getTopLevelPartNodes()

	/**
	 * Finds all nodes below the given node whose XMLTagObject has the given unique id.
	 * 
	 * @param parent
	 *            the parent node to traverse recursively through the tree (may not be null).
	 * @param itemUniqueID
	 *            the unique id of the item to find under the current node.
	 * @return the non-folder PDXTreeNodes whose {@link #getMyXMLTagObject()} has a unique id equal to {@code itemUniqueID}.
	 */
	public PDXTreeNode[] findItems(final PDXTreeNode parent, final long itemUniqueID) {
		List result = new LinkedList();
		findItems(result, parent, itemUniqueID, false /* only one needed */, true /* recursive */);

		PDXTreeNode[] resultArr = new PDXTreeNode[result.size()];
		result.toArray(resultArr);

		return resultArr;
	} // End of findItems()

	/**
	 * Finds all items below the given node, which have an item with the given unique id.
	 * 
	 * @param result
	 *            the result will be added to this list. Call with an empty list first!
	 * @param parent
	 *            the parent node to traverse recursively through the tree (may not be null).
	 * @param itemUniqueID
	 *            the unique id of the item to find under the current node.
	 * @param onlyOne
	 *            true iff only one child node is to be fetched. Leave {@code false} to have all affected ones.
	 * @param recursive
	 *            true iff this will find items recursively under the parent node.
	 */
	private void findItems(final List result, final PDXTreeNode parent, final long itemUniqueID, final boolean onlyOne,
			final boolean recursive) {
		for (int iter = 0; iter < parent.getChildCount(); iter++) {
			// The child's user object must be a RenderingObject. Its children are added before it
			// is inspected, so the search expands every node it visits.
			PDXTreeNode child = (PDXTreeNode) parent.getChildAt(iter);

			/* add the node's children if not added yet */
			((RenderingObject) child.getUserObject()).addNodeChilds(child);

			// Folder nodes are never matched themselves, but the recursive step below still
			// searches underneath them.
			boolean isDirectory = child.isFolder();

			/* add the current node, if it corresponds to the item id */
			if (!isDirectory) {
				XMLTagObject tagObj = ((RenderingObject) child.getUserObject()).getMyXMLTagObject();
				if ((tagObj != null) && tagObj.getUniqueID() == itemUniqueID) {
					result.add(child);
					// This return leaves only the current recursion level. Callers higher up keep
					// scanning their remaining children, so even with onlyOne the list can end up
					// holding more than one node. The first node added is the first match in
					// depth-first pre-order.
					if (onlyOne)
						return;
				} // End if
			} // End if

			/* continue search in children */
			if (recursive) {
				findItems(result, child, itemUniqueID, onlyOne, recursive);
				if (!recursive)
					break;
			}
		} // End for
	} // End of findItems()

	/**
	 * This method creates a popup menu and is used by {@link RenderingObject} methods which create {@link JTable}s. It handles the
	 * creation of a JDialog, which displays the contents of the cell you clicked on.
	 * 
	 * @param table
	 *            the table to install the pop up menu on.
	 */
	private void installPopupMenu(final JTable table) {
		// Only a click with button 3 opens the menu; other buttons are ignored.
		table.addMouseListener(new MouseAdapter() {
			/**
			 * Handles right-clicking on the JTable.
			 * 
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent) {@inheritDoc}
			 */
			public void mouseClicked(final MouseEvent e) {
				/* check if it is the right button */
				if (e.getButton() == MouseEvent.BUTTON3) {
					/* get row and column of the event source */
					final int row = table.rowAtPoint(e.getPoint());
					// -1 means the point lies outside any row or column, which is checked next.
					final int col = table.columnAtPoint(e.getPoint());
					/* check if a cell was clicked at all */
					if (row == -1 || col == -1)
						return;

					/* select only the cell the click occured on */
					table.clearSelection();
					// Selecting exactly the clicked cell shows which value the dialog will
					// display.
					table.setRowSelectionInterval(row, row);
					table.setColumnSelectionInterval(col, col);

					/* create the popup menu */
					JPopupMenu menu = new JPopupMenu();

					/* add details menu item */
					JMenuItem details = new JMenuItem(Messages.getString("TableCellDetails"));
					details.addActionListener(new ActionListener() {

						public void actionPerformed(final ActionEvent e) {
							// row and col are view indices captured at click time.
							// table.getValueAt reads them through the view, including any sorter.
							showCellDetailed(table, row, col);
						}

					});
					menu.add(details);

					/* show the popup at the click position */
					menu.show(table, e.getPoint().x, e.getPoint().y);
				} // End if
			} // End of mouseClicked()
		});
	} // End of installPopupMenu()

	/**
	 * Shows a JDialog holding with a JTextArea. This text area contains the string representation of the object the selected cell
	 * contains.
	 * 
	 * @param table
	 *            JTable the table contains the selected cell.
	 * @param row
	 *            the row the selected cell is in.
	 * @param col
	 *            the column the selected cell is in.
	 */
	void showCellDetailed(final JTable table, final int row, final int col) {
		JDialog dialog = null;
		// Walks up the parents to the first Dialog or Frame, which becomes the owner.
		Container ancestor = table.getParent();
		/* look for a parent frame to the table */
		while (ancestor != null) {
			/* look whether the table is inside of a Dialog or a Frame */
			if (ancestor instanceof Dialog)
				dialog = new JDialog((Dialog) ancestor);
			else if (ancestor instanceof Frame)
				dialog = new JDialog((Frame) ancestor);
			else {
				ancestor = ancestor.getParent();
				continue;
			} // endifelse (is an ancestor found or should we try again?)

			break;
		} // end while (look for ancestors)

		// If the table is not inside a Dialog or Frame, no dialog is created and the click does
		// nothing.
		if (dialog != null) {
			dialog.setTitle(table.getColumnName(col));

			/* set keyboard action for closing the dialog via escape key */
			final JDialog disposeDialog = dialog;
			final ActionListener closeListener = new ActionListener() {

				public void actionPerformed(final ActionEvent e) {
					disposeDialog.dispose();
				}

			};
			// Escape closes the dialog while it has focus, through the same listener as the File
			// menu item.
			dialog.getRootPane().registerKeyboardAction(closeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			/* fetch the value of the cell the user wants to see more details of */
			String text = Util.notNull(table.getValueAt(row, col)).toString();

			/* normalize the new lines for JTextArea */
			text = Util.replaceNewLinesWith(text, "\n");

			final JTextArea textArea = new JTextArea(text);
			textArea.setEditable(false);

			/* change font to monospaced */
			Font font = textArea.getFont();
			// Only the font family changes; the style and size of the default font are kept.
			textArea.setFont(new Font(Font.MONOSPACED, font.getStyle(), font.getSize()));

			/* add menu bar to dialog */
			JMenuBar menuBar = new JMenuBar();

			/* add the Menu File to the JMenuBar */
			JMenu mFile = MenuAndToolbar.createMenu("MenuFile");
			mFile.add(MenuAndToolbar.createStandardMenuItem("MenuFileCloseDetails", Util.createImageIcon(
					"images/menuAndToolbar/exit16.png", getClass()), closeListener));
			menuBar.add(mFile);

			/* add the Menu Edit to the JMenuBar */
			JMenu mEdit = MenuAndToolbar.createMenu("MenuEdit");
			mEdit.add(MenuAndToolbar.createStandardMenuItem("MenuEditSelectAll",
					Util.createImageIcon("images/menuAndToolbar/empty16.png", getClass()), new ActionListener() {

						public void actionPerformed(final ActionEvent e) {
							textArea.selectAll();
						}
					}));
			mEdit.add(MenuAndToolbar.createStandardMenuItem("MenuEditCopy",
					Util.createImageIcon("images/menuAndToolbar/copy16.png", getClass()), new ActionListener() {

						public void actionPerformed(final ActionEvent e) {
							StringSelection data = new StringSelection(textArea.getSelectedText());
							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
						}

					}));
			menuBar.add(mEdit);
			dialog.setJMenuBar(menuBar);

			/* wrap the text in a scrollpane, if it is too large to be displayed completely */
			JScrollPane scrollPane = new JScrollPane(textArea);

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			// The dialog is capped at 70% of the screen: a 1920x1080 screen allows at most
			// 1344x756.
			int maxDialogWidth = (int) (screenSize.width * 0.7);
			int maxDialogHeight = (int) (screenSize.height * 0.7);

			Dimension netPrefSize = textArea.getPreferredSize();

			/* calculate the width and height of the dialog */
			int dialogWidth = Math.min(maxDialogWidth, Math.max(netPrefSize.width, 300));
			int dialogHeight = Math.min(maxDialogHeight, Math.max(netPrefSize.height, 175));

			/* add width for vertical scrollbar and height for horizontal scrollbar */
			dialogWidth += scrollPane.getVerticalScrollBar().getPreferredSize().width;
			dialogHeight += scrollPane.getHorizontalScrollBar().getPreferredSize().height;

			scrollPane.setPreferredSize(new Dimension(dialogWidth, dialogHeight));

			JPanel content = new JPanel(new BorderLayout());
			content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			content.add(scrollPane, BorderLayout.CENTER);
			dialog.setContentPane(content);
			// Packs before centering so the final size is known.
			dialog.pack();
			Util.setWindowMiddle(dialog);
			// A JDialog created with an owner is modeless, so this returns at once and several
			// detail dialogs can be open together.
			dialog.setVisible(true);
		} // endif (have we found an ancestor?)
	} // End of showCellDetailed()

	/**
	 * Returns a string describing the object which is rendered by the RenderingObject.
	 * 
	 * @return a string describing the object which is rendered by the RenderingObject.
	 */
	public abstract String toString();

	/**
	 * This cell renderer alternates the row backgrounds, colors the rows' foreground using a {@link TableRowColorProvider} and sets
	 * the cell tooltips from the cell values.
	 */
	private static class CellRenderer extends DefaultTableCellRenderer {
		/**
		 * Generated serial version UID.
		 * 
		 * @see java.io.Serializable
		 */
		private static final long serialVersionUID = 868306014383968295L;

		/** The base foreground color, taken from the first rendered cell. */
		private Color standardForeground = null;

		/** The provider for row colors. */
		private TableRowColorProvider colorProvider = null;

		/**
		 * Creates the cell renderer.
		 * 
		 * @param aColorProvider
		 *            the provider for colors of the rows.
		 */
		CellRenderer(final TableRowColorProvider aColorProvider) {
			// The provider is used for every cell drawn; pass a non-null one.
			this.colorProvider = aColorProvider;
		}

		/** Sets the cell's foreground and returns the cell's component. <br /> {@inheritDoc} */
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			/* get the table cell component */
			Component tableCell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Selected cells keep the selection background set by super. Odd rows get COLOR_ROW1
			// and even rows COLOR_ROW2, counted by view row.
			if (!isSelected) {
				/* alter the background */
				if (row % 2 != 0) {
					tableCell.setBackground(Constants.COLOR_ROW1);
				} else {
					tableCell.setBackground(Constants.COLOR_ROW2);
				} // endif (is the current row even?)
			}

			// Captured once, from whatever foreground super set on the first cell this renderer
			// drew. Later resets reuse it.
			if (this.standardForeground == null)
				/* fetch the base color */
				this.standardForeground = tableCell.getForeground();

			// colorProvider must not be null. It is asked once per cell, so the row rule runs for
			// every column of the row.
			Color rowColor = this.colorProvider.getForeground(table, row);
			/* if there is a special color to be applied to the current row */
			if (rowColor != null) {
				// On selected rows the color is inverted to stay readable against the selection
				// background.
				if (isSelected) {
					/* invert the color */
					tableCell.setForeground(Util.invert(rowColor));
				} else {
					/* set the color */
					tableCell.setForeground(rowColor);
				}
			} else if (!isSelected) {
				/* reset standard base color */
				tableCell.setForeground(this.standardForeground);
			}

			/* set the cell's tool tip */
			Util.makeAndSetTooltip(this, value);

			// super returns this renderer itself, so the tooltip set on this applies to the
			// returned cell.
			return tableCell;
		} // End of getTableCellRendererComponent()

	} // End class CellRenderer
} // End of class RenderingObject
