/*
 * Base rendering for markup lists, where each Markup pairs an old and a new row with a change
 * type. The list comes from the subclass's createMarkupList, is built lazily and cached, and
 * drives both the tree icon of MarkupPDXTreeNode and the table in createDisplayContent. In the
 * markup table, MarkupTableCellRenderer paints CellContent values with their own colors and an
 * optional strike line. Double clicks on a row go to mouseDoubleClicked.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public abstract class AbstractMarkupsRendering extends RenderingObject {

  final static Logger logger = Logger.getLogger(AbstractMarkupsRendering.class);

  /**
   * @param tag
   */
  public AbstractMarkupsRendering(XMLTagObject tag) {
    super(tag);
  }

  
  /**
   * Lazy cache filled by privateCreateMarkupList; it stays null until a list is accepted.
   */
  private List markupsList = null;


  /* (non-Javadoc)
   * @see de.alvivik.apollo.rendering.RenderingObject#addNodeChildsImpl(de.alvivik.apollo.PDXTreeNode)
   */
  protected void addNodeChildsImpl(PDXTreeNode node) {
    
  }

  /**
   * Only the table named "table" plus the display name gets the markup renderer. The renderer is
   * set per column class, so it covers every column of that class. It is installed only when col
   * lies from 0 to columnCount minus 2, e.g. with 5 columns, col 4 installs nothing. That table
   * also loses horizontal lines and row margin.
   */
  protected void setRightCellRendererForTable(final JTable nTable, int col, TableRowColorProvider provider) {
    if (("table" +getTableDisplayName()).equals(nTable.getName())) {
      MarkupTableCellRenderer markupRend = new MarkupTableCellRenderer();
      if (col >= 0 && col < nTable.getColumnCount() - 1) {
        nTable.setDefaultRenderer(nTable.getColumnClass(col), markupRend);
      }
      nTable.setShowHorizontalLines(false);
      nTable.setRowMargin(0);
    } else {
      super.setRightCellRendererForTable(nTable, col, provider);
    }
  }
  

  protected abstract String getTreeDisplayName();

  /**
   * @return to be displayed in the panel
   */
  protected abstract String getTableDisplayName();
  
  protected abstract String getTableIdentifierName();

  /**
   * @return the id of the table configuration
   */
  protected abstract String getTableConfigurationID();


  /* (non-Javadoc)
   * @see de.alvivik.apollo.rendering.RenderingObject#createDisplayContent()
   */
  protected JComponent createDisplayContent() {
    JComponent retValue = null;
    privateCreateMarkupList();
    List markupsList = getMarkupsList();
    if (markupsList != null && ! markupsList.isEmpty()) {
      List panels = new LinkedList();
      // dummy collects old and new rows only to test that at least one markup carries a row; the
      // table itself is built from the Markup objects.
      List dummy = new LinkedList();
      Iterator it = markupsList.iterator();
      while (it.hasNext()) {
        Markup val = (Markup)it.next();
        if (val.getOldRow() != null) {
          dummy.add(val.getOldRow());
        }
        if (val.getNewRow() != null) {
          dummy.add(val.getNewRow());
        }
      }
      if (! dummy.isEmpty()) {
        String tableID = getTableConfigurationID();
        JTable boatable = UIConfigurationManager.getInstance().getSelectedProfile()
            .createTable(this, tableID, markupsList);              
        generateCompleteTablePanelAndAddToList(panels, getTableDisplayName(), new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            // Only double clicks with a selected row are passed on, since getSelectedRow returns
            // -1 when nothing is selected.
            if (e.getClickCount() == 2) {
              JTable table = (JTable)e.getComponent();
              if (table != null) {
                int row = table.getSelectedRow();
                if (row != -1) {
                  mouseDoubleClicked(table,row);
                }
              }
            }
          }  
        }, boatable, getTableIdentifierName());
        appendAdditionalAttributePanels(panels, getTableDisplayName());
        retValue = generateListedPanel(panels);
      } else { // nothing to show, add some dummy panel
        retValue = new JPanel();         
      }
    } 
    // Covers a null or empty markup list.
    if (retValue == null) { // nothing to show, add some dummy panel
      retValue = new JPanel();         
    }
    
    return retValue;
  }
  
  public static class Markup {
  
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_NO_CHANGE = 3;
  
    private int markupTypeCode;
    private XMLTagObject oldRow;
    private XMLTagObject newRow;
  
    protected Markup(String typeCode, XMLTagObject oldRow, XMLTagObject newRow) {
      markupTypeCode = castTypeCode(typeCode);
    
      this.oldRow = oldRow;
      this.newRow = newRow;
    }
  
    /**
     * Maps Add, Modify, Delete and NoChange to 0 to 3. Any other string, null included, becomes -1
     * and logs a warning with a Throwable, so the log shows the calling stack.
     */
    private int castTypeCode(String code) {
      int res = -1;
      if ("Add".equals(code)) {
        res = TYPE_ADD;
      } else if ("Modify".equals(code)) {
        res = TYPE_MODIFY;
      } else if ("Delete".equals(code)) {
        res = TYPE_DELETE;
      } else if ("NoChange".equals(code)) {
        res = TYPE_NO_CHANGE;
      } else {
        logger.warn("undefined type code(" + code + ") for a markup element.", new Throwable());
      }
      return res;
    }
  
    public int getMarkupTypeCode() {
      return markupTypeCode;
    }
  
    public XMLTagObject getOldRow() {
      return oldRow;
    }
  
    public XMLTagObject getNewRow() {
      return newRow;
    }
  }
  
  /**
   * Value held by markup table cells. toString returns the text that DefaultTableCellRenderer
   * shows, while MarkupTableCellRenderer reads the colors, and a null strike color means no line.
   */
  public static class CellContent {
    private String string;
    private Color background;
    private Color foreground;
    private Color strikethrought;
    
    public CellContent(String string, 
        Color background, 
        Color foreground,
        Color strikethrought) {
      this.string = string;
      this.background = background;
      this.foreground = foreground;
      this.strikethrought = strikethrought;    
    }

    private String getString() {
      return string;
    }

    Color getBackground() {
      return background;
    }

    Color getForeground() {
      return foreground;
    }

    Color getStrikethrought() {
      return strikethrought;
    }    
  
    public String toString() {
      return getString();
    }
  }  
  private static class MarkupTableCellRenderer extends DefaultTableCellRenderer {
    
    private Color strikethrought = null;
    private static final long serialVersionUID = 868306014383968295L;
    
    MarkupTableCellRenderer() {
    }
  
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // One renderer instance serves every cell, so the strike color is reset on each call before
      // it may be set again.
      strikethrought = null;
      if (value != null) {
        // Non-null cell values must be CellContent, or the cast throws.
        CellContent cellContent = (CellContent)value;
        // Selected cells keep the selection background; a null foreground falls back to black.
        if (! isSelected) {
          comp.setBackground(cellContent.getBackground());
        }
        if (cellContent.getForeground() != null) {
          comp.setForeground(cellContent.getForeground());
        } else {
          comp.setForeground(Color.BLACK);
        }
        strikethrought = cellContent.getStrikethrought();
        Util.makeAndSetTooltip(this, value);
      }
      return comp;
    }
  
  
    /**
     * Draws the strike line through the vertical middle across the full width, e.g. a cell 20
     * pixels high gets a line at y 10, then restores the graphics color.
     */
    public void paint(Graphics g) {
      super.paint(g);
      
      if (strikethrought != null) {
        Color c = g.getColor();
        g.setColor(strikethrought);  
        int x = 0;
        int y = getHeight() / 2;
        int x2= getWidth();
        int y2= y;
        
        g.drawLine(x, y, x2, y2);   
        g.setColor(c);
      }
    }    
  }  
  public static class MarkupPDXTreeNode extends PDXTreeNode {
  
    private static final long serialVersionUID = -8735770536315694538L;
  
    public MarkupPDXTreeNode(AbstractMarkupsRendering rendering, boolean leaf, int iconID, int emptyIconID, JTree tree) {
      super(rendering, leaf, iconID, emptyIconID, tree);
    }
    
    
    /**
     * Builds the markup list if needed, then shows the normal icon for a non-empty list and the
     * empty icon otherwise. The list must be non-null after privateCreateMarkupList, or size()
     * throws.
     */
    public int getCurrentIconID() {
      AbstractMarkupsRendering markups = (AbstractMarkupsRendering)getUserObject();
      markups.privateCreateMarkupList();
      
      if (markups.getMarkupsList().size() > 0) {
        return getIconID();
      } else {
        return getEmptyIconID();
      }
    }
    
  }


  /**
   * Calls createMarkupList only while nothing is cached, so a list that setMarkupsList rejects
   * leads to another createMarkupList call on the next access.
   */
  void privateCreateMarkupList() {
    if (getMarkupsList() == null) {
      setMarkupsList(createMarkupList());
    }
  }

  protected abstract List createMarkupList();


  List getMarkupsList() {
    return markupsList;
  }


  /**
   * A list is stored only when Util.checkObject accepts it; otherwise the cache stays null.
   */
  private void setMarkupsList(List markupsList) {
    if (Util.checkObject(markupsList)) {
      this.markupsList = markupsList;
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The tree shows the subclass's tree display name.
    return getTreeDisplayName();
  }


  protected abstract void mouseDoubleClicked(JTable table, int i);
}
