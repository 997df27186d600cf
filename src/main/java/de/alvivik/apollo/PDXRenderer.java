/*
 * Swing panel that shows an opened model as a split pane: a tree on the left built from the
 * model's main object, and the display content of the selected node on the right. open stores the
 * model and then builds the whole view; close tears it down and releases tree navigation. Tree
 * children are filled in lazily: when a node is about to expand, each of its children gets
 * addNodeChilds, so the next level exists before it is shown. The split pane's divider position is
 * read from preferences and written back whenever it moves.
 */
package de.alvivik.apollo;

import de.alvivik.apollo.rendering.ProductDataeXchangePackageRendering;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PDXRenderer extends JPanel implements TreeWillExpandListener, TreeSelectionListener, PropertyChangeListener, TreeModelListener
{
	private static final long serialVersionUID = -5418005737082872044L;

	private PDXModel model;
	private JPanel content;
	private JTree tree;
	
	/**
	 * Receives the tree in initContent and is disposed in close.
	 */
	private TreeNavigation treeNavigation;

	/**
	 * Kept so valueChanged can reset its vertical scroll position.
	 */
	private JScrollPane fContentScrollPane;
	
	public PDXRenderer(TreeNavigation treeNavigation)
	{
		super(new BorderLayout());
		
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		
		this.treeNavigation = treeNavigation;
	}
	
	/**
	 * setModel must come first, because initContent reads getModel().getMainObject().
	 */
	public void open(PDXModel model)
	{
		setModel(model);
		initContent();
	}
	
	private void initContent()
	{
		setTree(new JTree());
		
		ProductDataeXchangePackageRendering root = new ProductDataeXchangePackageRendering(getModel().getMainObject());
		PDXTreeNode rootTree = new PDXTreeNode(root, false, 13, getTree());
		// Fills the root's first level up front, because the will-expand listener only adds
		// children to nodes below an expanding node.
		root.addNodeChilds(rootTree);
		getTree().setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
		PDXTreeModel fTreeModel = new PDXTreeModel(rootTree);
		getTree().setModel(fTreeModel);
		fTreeModel.addTreeModelListener(this);
		getTree().setCellRenderer(new PDXTreeCellRenderer());
		
		// Row 0 is selected before the selection listener is registered, so valueChanged does not
		// fire here. The root's content is added directly further down instead.
		getTree().setSelectionRow(0);
		getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		getTree().addTreeWillExpandListener(this);
		getTree().addTreeSelectionListener(this);
		
		treeNavigation.initTreeNavigation(getTree());
		
		setContent(new JPanel(new BorderLayout()));
		getContent().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContent().add(root.getDisplayContent(), BorderLayout.CENTER);
		fContentScrollPane = new JScrollPane(getContent());
		fContentScrollPane.getHorizontalScrollBar().setUnitIncrement(25);
		fContentScrollPane.getVerticalScrollBar().setUnitIncrement(25);
		JSplitPane divider = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(getTree()), fContentScrollPane);
		
		divider.setOneTouchExpandable(true);
		// Falls back to 250 when no stored location exists.
		divider.setDividerLocation(Constants.PreferencesNodes.MISCELLANEOUS.getInt("splitPaneDividerLocation", 250));
		divider.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		
		add(divider, BorderLayout.CENTER);
		
		revalidate();
		repaint();
	}
	
	/**
	 * setModel(null) also passes null on to UIConfigurationManager.profileLinking.
	 */
	public void close()
	{
		removeAll();
		treeNavigation.disposeTreeNavigation();
		repaint();
		setModel(null);
	}
	
	/**
	 * Cursor changes go to the parent container, so the panel must already be added to one when
	 * these listeners fire.
	 */
	public Container getCursorComponent()
	{
		return getParent();
	}
	
	/**
	 * Shows a wait cursor while the selected node's content is built. It then swaps that content
	 * in, scrolled back to the top.
	 */
	public void valueChanged(TreeSelectionEvent event)
	{
		Cursor originalCursor = getCursorComponent().getCursor();
		getCursorComponent().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		PDXTreeNode node = (PDXTreeNode)event.getPath().getLastPathComponent();
	    RenderingObject nodeInfo = (RenderingObject)node.getUserObject();
	    JComponent data = nodeInfo.getDisplayContent();
	    
	    getContent().removeAll();

		JScrollBar scVertical = fContentScrollPane.getVerticalScrollBar();
		if(scVertical!= null)
		{
			scVertical.setValue(0);
		}
	    
	    getContent().add(data, BorderLayout.CENTER);
	    getContent().revalidate();
	    getContent().repaint();
	    
	    getCursorComponent().setCursor(originalCursor);
	}
	
	/**
	 * Requires a current selection path, since getSelectionPath() is dereferenced without a check.
	 */
	public void updateContent()
	{
		if(getTree() != null)
		{
			getTree().updateUI();
			JComponent data = ((RenderingObject)((PDXTreeNode)getTree().getSelectionPath().getLastPathComponent()).getUserObject()).getDisplayContent();
			getContent().removeAll();
			getContent().add(data, BorderLayout.CENTER);
			getContent().revalidate();
			getContent().repaint();
		}
	}

	/**
	 * Every divider move writes the new location to preferences, and initContent reads it the next
	 * time.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		JSplitPane divider = (JSplitPane)event.getSource();
		Constants.PreferencesNodes.MISCELLANEOUS.putInt("splitPaneDividerLocation", divider.getDividerLocation());
	}

	public void treeWillCollapse(TreeExpansionEvent event)
	{
		
	}

	/**
	 * Populates each child of the expanding node one level ahead, so those children can show their
	 * own expand handles.
	 */
	public void treeWillExpand(TreeExpansionEvent event)
	{
		Cursor originalCursor = getParent().getCursor();
		getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		PDXTreeNode node = (PDXTreeNode)event.getPath().getLastPathComponent();
		for(int i = 0; i < node.getChildCount(); i++)
		{
			PDXTreeNode currentChild = (PDXTreeNode)node.getChildAt(i);
			RenderingObject current = (RenderingObject)currentChild.getUserObject();
			current.addNodeChilds(currentChild);
		}
		
		getParent().setCursor(originalCursor);
	}

	public void treeNodesChanged(TreeModelEvent event)
	{		
	}

	public void treeNodesInserted(TreeModelEvent event)
	{
	}

	public void treeNodesRemoved(TreeModelEvent event)
	{
	}

	/**
	 * After a structural reload, selection returns to the root and the navigation history is
	 * cleared.
	 */
	public void treeStructureChanged(TreeModelEvent event)
	{
		Object root = getTree().getModel().getRoot();
		getTree().setSelectionPath(new TreePath(root));
		treeNavigation.clearHistoryList();
	}
	
	public PDXModel getModel()
	{
		return model;
	}

	private void setModel(PDXModel model)
	{
		this.model = model;
		UIConfigurationManager.getInstance().profileLinking(model);
	}

	private JPanel getContent()
	{
		return content;
	}

	private void setContent(JPanel content)
	{
		if(Util.checkObject(content))
		{
			this.content = content;
		}
	}

	protected JTree getTree()
	{
		return tree;
	}

	/**
	 * The tree is stored and named "JTree" only when Util.checkObject accepts it.
	 */
	private void setTree(JTree tree)
	{
		if(Util.checkObject(tree))
		{
			tree.setName("JTree");
			
			this.tree = tree;
		}
	}
}
