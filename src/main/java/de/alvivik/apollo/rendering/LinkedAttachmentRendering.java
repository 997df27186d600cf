/*
 * Displays an attachment reached through a linked part and adds a toolbar button that jumps to
 * another tree node holding the same attachment. The toolbar sits above the panel passed in as
 * base, in a BorderLayout with a 10-pixel vertical gap.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

public class LinkedAttachmentRendering extends AttachmentRendering {

	public LinkedAttachmentRendering(XMLTagObject amTag) {
		super(amTag);
	}

	protected JPanel addActionPanel(JPanel base) {
		JToolBar toolBar;

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		toolBar.add(Box.createRigidArea(new Dimension(5, 0)));
		toolBar.add(Box.createHorizontalGlue());

		// The button gets two listeners: createToolbarButton registers this object with action
		// command "AttachmentGoto", and the anonymous listener below does the navigation.
		final JButton attachmentGotoButton = createToolbarButton(Util.createImageIcon("images/goto/attachment.png", getClass()), "AttachmentGoto");
		toolBar.add(attachmentGotoButton);
		attachmentGotoButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// Searches the whole tree from the root for nodes with this tag's unique ID and
				// selects the first one that is not this node. If nothing is found, or only this
				// node matches, nothing happens.
				PDXTreeNode treeRoot = (PDXTreeNode)getTreeNode().getRoot();
				
				PDXTreeNode items[] = findItems(treeRoot, getMyXMLTagObject().getUniqueID());
				
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						if (items[i] != getTreeNode()) {
							TreePath path = new TreePath(items[i].getPath());
							items[i].getTree().setSelectionPath(path);
							items[i].getTree().scrollPathToVisible(path);
							// Stops after the first match, so only one node is selected and
							// scrolled into view.
							return;
						}
					}
				}
			}

		});

		JPanel action_p = new JPanel(new BorderLayout(0, 10));

		action_p.add(toolBar, BorderLayout.NORTH);
		action_p.add(base, BorderLayout.CENTER);

		return action_p;
	}

	private JButton createToolbarButton(ImageIcon icon, String name) {
		JButton button = new JButton(icon);

		button.setFocusable(false);
		// The tooltip is looked up under the name plus "ToolTip", for example
		// "AttachmentGotoToolTip".
		button.setToolTipText(Messages.getString(name + "ToolTip"));
		button.setActionCommand(name);
		button.addActionListener(this);

		return button;
	}

}
