/*
 * Item rendering that marks affected items. It colors such items from preferences and adds a
 * toolbar button that jumps to the tree nodes of the items returned by getAffectedItems. The Impl
 * variants take the tag as a parameter, so a tag other than this rendering's own can be evaluated.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.TreeIcons;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.PDXTreeNodeMenuItem;
import de.alvivik.tools.PopupListener;
import de.alvivik.tools.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public abstract class AbstractItemRendering extends RenderingObject {

  /**
   * @param myXMLTagObject
   */
  public AbstractItemRendering(XMLTagObject myXMLTagObject) {
    super(myXMLTagObject, true);
  }
  
  protected List getCustomToolbarButtons() {
    return getCustomToolbarButtonsImpl(getMyXMLTagObject());
  }
  
  /**
   * Starts from the superclass buttons. For each affected item, the first tree node with its
   * unique ID is searched from the root, and items without a node are dropped, so no button is
   * added when none is found.
   */
  protected List getCustomToolbarButtonsImpl(XMLTagObject myTag) {
    List list = super.getCustomToolbarButtons();
    PDXModel model = myTag.getPDXModel();
    if (model.isAffectedItem(myTag)) {
      XMLTagObject[] objects = model.getAffectedItems(myTag);
      List affectedNodes = new LinkedList();
      for (int i = 0; i < objects.length; i++) {
        XMLTagObject affectedItem = objects[i];
        PDXTreeNode affectedNode = 
          findFirstItem((PDXTreeNode)getTreeNode().getRoot(), affectedItem.getUniqueID());
        if (affectedNode != null) {
          affectedNodes.add(affectedNode);
        }
      }
      if (affectedNodes.size() > 0) {
        JButton affectedItemsButton = new JButton(Util.createImageIcon(
            "images/goto/affectedItem.png",getClass()));
        affectedItemsButton.setFocusable(false);
        // A single target gets a plain button that selects it and scrolls to it; several targets
        // get a popup menu instead.
        if (affectedNodes.size() == 1) {
          final PDXTreeNode node = (PDXTreeNode)affectedNodes.get(0);
          affectedItemsButton.setToolTipText(Messages.getString("AffectedItemName"));
          // The listener keeps the one node found when the buttons were built.
          affectedItemsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              TreePath path = new TreePath(node.getPath());
              node.getTree().setSelectionPath(path);
              node.getTree().scrollPathToVisible(path);
            }
          });
        } else {
          JPopupMenu popupMenu = new JPopupMenu();
          Iterator it2 = affectedNodes.iterator();
          while (it2.hasNext()) {
            PDXTreeNode affectedNode = (PDXTreeNode)it2.next();
            // Each menu entry is labelled with the text and icon of the node two levels up, so
            // every affected node needs a grandparent.
            PDXTreeNode parentNode = (PDXTreeNode)affectedNode.getParent().getParent();
            String text = parentNode.toString();
            Icon icon = TreeIcons.getIcon(parentNode.getCurrentIconID());            
            PDXTreeNodeMenuItem item = new PDXTreeNodeMenuItem(text, icon, affectedNode);
            popupMenu.add(item);
          }
          affectedItemsButton.addMouseListener(new PopupListener(popupMenu));
          affectedItemsButton.setToolTipText(Messages.getString("AffectedItemsName"));
        }
        
        list.add(affectedItemsButton);
      }
      
    }
    return list;
  }

  public Color getForeground() {
    return getForegroundImpl(getMyXMLTagObject());
  }
  
  /**
   * Uses the preference color, blue by default, only when showAffectedItemsColor is on (default
   * true) and the tag is affected; otherwise the superclass color applies.
   */
  protected Color getForegroundImpl(XMLTagObject object) {
    if (Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("showAffectedItemsColor", true) && 
        object.getPDXModel().isAffectedItem(object)) {
      return Constants.loadColorFromPreference(
          Constants.PreferencesNodes.MISCELLANEOUS, 
          "affectedItemsColor", Color.BLUE);
    } else {
      return super.getForeground();
    }
  }
}
