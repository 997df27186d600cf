/*
 * Draws each PDXTreeNode with the icon matching whether it has children. When its rendering object
 * supplies a foreground color, that color is used as is, or as inverted by Util.invert while the
 * row is selected.
 */
package de.alvivik.apollo;

import de.alvivik.tools.Util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PDXTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = -6538691577626008989L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
		// The superclass sets up the label's text and default colors first; the icon and color
		// overrides follow.
		Component cellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		PDXTreeNode node = (PDXTreeNode)value;
	    ((JLabel)cellRendererComponent).setIcon(TreeIcons.getIcon(node.getCurrentIconID()));
	    
	    final Color color = node.getForeground();
	    // A null color keeps the default foreground from the superclass.
	    if(color != null)
	    {
			if(sel)
			{
				cellRendererComponent.setForeground(Util.invert(color));
			}
			else
			{
				cellRendererComponent.setForeground(color);
			}
	    }
	    return cellRendererComponent;
    }
}
