/*
 * Tree model that can hide folder nodes with no children. While the hideEmptyTreeElements
 * preference is on, child counts, lookups by index and leaf checks only consider visible children.
 * Otherwise it defers to DefaultTreeModel. The flag follows that preference live, and each change
 * reloads the tree. Every counting pass first calls addNodeChilds on each child, so a folder's
 * contents exist before it is judged empty.
 */
package de.alvivik.apollo;

import de.alvivik.apollo.rendering.RenderingObject;

import java.util.Enumeration;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class PDXTreeModel extends DefaultTreeModel
{
	private static final long serialVersionUID = 5527524337086531787L;
	
	/**
	 * The initializer is overwritten in the constructor by the stored preference, which defaults
	 * to false.
	 */
	boolean isHidingEmptyFolders = true;
	
	public PDXTreeModel(TreeNode root)
	{
		super(root);
		
		isHidingEmptyFolders = Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("hideEmptyTreeElements", false);
		
		Constants.PreferencesNodes.MISCELLANEOUS.addPreferenceChangeListener(new PreferenceChangeListener()
		{
			public void preferenceChange(PreferenceChangeEvent evt)
			{
				if("hideEmptyTreeElements".equals(evt.getKey()))
				{
					// Boolean.valueOf yields false for a null value, so a removed preference turns
					// hiding off.
					isHidingEmptyFolders = Boolean.valueOf(evt.getNewValue());
					reload();
				}
			}
		});
	}
	
	/**
	 * Returns the index-th visible child. With children [file, empty folder, full folder], index 1
	 * gives the full folder. An index past the visible children returns null.
	 */
	public Object getChild(Object parent, int index)
	{
		if(isHidingEmptyFolders)
		{
			int count = 0;
		    for (Enumeration e = ((TreeNode)parent).children(); e.hasMoreElements();)
		    {
		    	final PDXTreeNode child = (PDXTreeNode)e.nextElement();
		    	((RenderingObject)child.getUserObject()).addNodeChilds(child);
		    	if(checkChild(child))
		    	{
		    		if(count == index)
		    		{
		    			return child;
		    		}
		    		count++;
		    	}
		    }
		    return null;
		}
		else
		{
			return super.getChild(parent, index);
		}
	}
	
	public int getChildCount(Object parent)
	{
		if (isHidingEmptyFolders)
		{
			int count = 0;
		    for (Enumeration e = ((TreeNode)parent).children(); e.hasMoreElements();)
		    {
		    	final PDXTreeNode child = (PDXTreeNode)e.nextElement();
		    	((RenderingObject)child.getUserObject()).addNodeChilds(child);
		    	if(checkChild(child))
		    	{
		    		count++;
		    	}
		    }
		    return count;
		}
		else
		{
			return super.getChildCount(parent);
		}
	}
	
	private boolean checkChild(PDXTreeNode child)
	{
		// Non-folders are always shown, while folders are shown only when they currently have
		// children.
		return !child.isFolder() || (child.isFolder() && child.isFullFolder());
	}	
	
	public boolean isLeaf(Object node)
	{
		if(isHidingEmptyFolders)
		{
		    PDXTreeNode treeNode = (PDXTreeNode)node;
		    if(treeNode.getAllowsChildren())
		    {
		    	// A node that allows children still counts as a leaf when none of them are
		    	// visible.
		    	return getChildCount(treeNode) == 0;
		    }
		    return true;
		}
		else
		{
			return super.isLeaf(node);
		}
	}
	
	public int getIndexOfChild(Object parent, Object child)
	{
		if(isHidingEmptyFolders)
		{
		    // Calls getChild once per visible position, and each call rescans all children. It
		    // returns -1 when the child is not visible.
		    int count = getChildCount(parent);
		    for (int i = 0; i < count; i++)
		    {
		    	if (getChild(parent, i).equals(child))
		        {
		    		return i;
		    	}
		    }
		    return -1;
		}
		else
		{
			return super.getIndexOfChild(parent, child);
		}
	}
}
