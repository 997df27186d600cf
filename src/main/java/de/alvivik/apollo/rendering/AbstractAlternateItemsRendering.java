/*
 * Base rendering for an item's alternate items. Subclasses fill the list through
 * createAlternateItemsList and setAlternateItems, and this class turns that list into child tree
 * nodes and a table panel. Both addNodeChildsImpl and createDisplayContent call
 * createAlternateItemsList first, so the list is refreshed before each read.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Messages;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

public abstract class AbstractAlternateItemsRendering extends RenderingObject {

  private List fAlternateItems;
  
  /**
   * @param myXMLTagObject
   */
  public AbstractAlternateItemsRendering(XMLTagObject myXMLTagObject) {
    super(myXMLTagObject);
  }

  /**
   * Returns the children of the element's AlternateItems tag, or null when it has none.
   */
  protected List getAlternateItemObjects(XMLTagObject element) {
    XMLTagObject alternateItems = XMLTagObject.getObject(element.getChildObjects(), "AlternateItems");
    if (alternateItems != null) {
      return alternateItems.getChildObjects();
    }
    return null;
  }

  /* (non-Javadoc)
   * @see de.alvivik.apollo.rendering.RenderingObject#addNodeChildsImpl(de.alvivik.apollo.PDXTreeNode)
   */
  protected void addNodeChildsImpl(final PDXTreeNode node) {
    // The subclass must leave a non-null list here; unlike createDisplayContent, this loop has no
    // null check.
    createAlternateItemsList();
    for (int i = 0; i < fAlternateItems.size(); i++) {
      XMLTagObject altItemSpec = (XMLTagObject)fAlternateItems.get(i);
      XMLTagObject altItemRef = getMyXMLTagObject().getPDXModel().getItemForAlternateItem(altItemSpec);
      // A node is skipped only when both the spec and its resolved item are null, so an unresolved
      // reference still gets a node.
      if (!(altItemSpec == null && altItemRef == null)) {
        RenderingObject renderingObject = new AlternateItemRendering(altItemSpec, altItemRef);
        PDXTreeNode temp = new PDXTreeNode(renderingObject, false, 10, node.getTree());
        node.add(temp);
      }
    }
  }

  protected JComponent createDisplayContent() {
    List panels = new LinkedList();
    createAlternateItemsList();
    // With no alternate items no table is added, and the listed panel is built from an empty list.
    if (fAlternateItems != null && ! fAlternateItems.isEmpty()) {
      
      String tableID = getTableConfigurationID();
      JTable boatable = UIConfigurationManager.getInstance().getSelectedProfile()
          .createTable(this, tableID, fAlternateItems);              
      generateCompleteTablePanelAndAddToList(panels, Messages.getString("PanelBoapTitle"),
          boatable, tableID);
    }
    return generateListedPanel(panels);
    
  }

  protected abstract String getTableConfigurationID();
  
  protected abstract void createAlternateItemsList();

  protected List getAlternateItems() {
    return fAlternateItems;
  }

  protected void setAlternateItems(List items) {
    fAlternateItems = items;
    
  }
}
