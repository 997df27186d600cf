package de.alvivik.tools;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.TreeIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * A menu item which selects a node in the main tree and scrolls to it.
 */
public class PDXTreeNodeMenuItem extends JMenuItem implements ActionListener {
    /**
     * <code>serialVersionUID</code> for serialization of the java-object.
     */
    private static final long serialVersionUID = 4418207936450362514L;
    /**
     * The node to jump to.
     */
    private PDXTreeNode node;

    /**
     * Constructor with the text and icon of the node.
     * 
     * @param node
     *            The node to jump to.
     */
    public PDXTreeNodeMenuItem(PDXTreeNode node) {
        this(node.toString(), TreeIcons.getIcon(node.getCurrentIconID()), node);
    }

    /**
     * Constructor.
     * 
     * @param text
     *            The text of the menu item.
     * @param icon
     *            The icon of the menu item.
     * @param node
     *            The node to jump to.
     */
    public PDXTreeNodeMenuItem(String text, Icon icon, PDXTreeNode node) {
        super(text, icon);
        this.node = node;
        addActionListener(this);
    }

    /**
     * Select the node and scroll to it.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        TreePath path = new TreePath(node.getPath());
        node.getTree().setSelectionPath(path);
        node.getTree().scrollPathToVisible(path);
    }
}
