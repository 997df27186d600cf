/*
 * Tree node that wraps a RenderingObject and carries two icon ids: one for when it has children
 * and one for when it is empty. Different ids mark the node as a folder. When sorting is enabled,
 * children are inserted in the order given by a collator for the selected language, comparing
 * their toString text.
 */
package de.alvivik.apollo;

import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.Util;

import java.awt.Color;
import java.text.Collator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class PDXTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = -6319137836918620321L;
	
	private boolean sortChildren;
	private int iconID;
	private int emptyIconID;
	
	private JTree tree;

	public PDXTreeNode(RenderingObject userObject, boolean sortChildren, int iconID, JTree tree)
	{
		// Passing the same id for both states means isFolder() is false for this node.
		this(userObject, sortChildren, iconID, iconID, tree);
	}
	
	public PDXTreeNode(RenderingObject userObject, boolean sortChildren, int iconID, int emptyIconID, JTree tree)
	{
		super(userObject);
		
		setSortChildren(sortChildren);
		setIconID(iconID);
		setEmptyIconID(emptyIconID);
		setTree(tree);
	}
	
    /**
     * Inserts the new child before the first existing child it sorts ahead of, so equal names land
     * after the existing ones. With children "B" and "D", adding "C" puts it at index 1. Unsorted
     * nodes simply append.
     */
    public void add(PDXTreeNode newChild)
    {
    	if (isSortChildren())
    	{
	    	for(int i = 0; i < getChildCount(); i++)
	    	{
	    		PDXTreeNode n = (PDXTreeNode)getChildAt(i);
	    		if(newChild.compareTo(n) < 0)
	    		{
	    			super.insert(newChild, i);
	    			return;
	    		}
	    	}
    	}
    	super.add(newChild);
    }
    
    private int compareTo(Object o)
    {
    	return Util.compare(Collator.getInstance(LanguageSupport.getSelectedLanguage()), this.toString(), o.toString());
    }
	
	private boolean isSortChildren()
	{
		return sortChildren;
	}

	private void setSortChildren(boolean sortByName)
	{
		this.sortChildren = sortByName;
	}

	protected int getIconID()
	{
		return iconID;
	}

	private void setIconID(int iconID)
	{
		this.iconID = iconID;
	}

	protected int getEmptyIconID()
	{
		return emptyIconID;
	}

	private void setEmptyIconID(int emptyIconID)
	{
		this.emptyIconID = emptyIconID;
	}

	public JTree getTree()
	{
		return tree;
	}

	private void setTree(JTree tree)
	{
		if(Util.checkObject(tree))
		{
			this.tree = tree;
		}
	}

	/**
	 * A node with any children uses iconID, and a childless node uses emptyIconID.
	 */
	public int getCurrentIconID()
	{
		int currentID = 0;
		
		if(getChildCount() > 0)
		{
			currentID = getIconID();
		}
		else
		{
			currentID = getEmptyIconID();	
		}
		
		return currentID;
	}

	/**
	 * True when the node has children, and also for nodes whose two icon ids are equal.
	 */
	public boolean isFullFolder()
	{
		return getIconID() == getCurrentIconID();
	}
	
	public boolean isFolder()
	{
		return getIconID() != getEmptyIconID();
	}
	
	public Color getForeground()
	{
		return ((RenderingObject)getUserObject()).getForeground();
	}
}
