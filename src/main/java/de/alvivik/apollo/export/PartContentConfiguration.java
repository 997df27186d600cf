/*
 * Builds the part-content export table from the selected tree node. It collects item tags,
 * optionally walking bills of material and alternate items recursively, numbers them by position,
 * and lets each visible column provider fill one column of an ExtendedTableModel. Id-based
 * providers receive that numbering through setPartIdMap before they build their columns.
 * PartResolver supplies the non-document entries under the model's Items tag as parents for the
 * additional attributes column.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AbstractTableOrExportTypeConfiguration;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

public class PartContentConfiguration extends ExportTypeConfiguration {


  public static final String ID = "partContent";
  
  /**
   * With createDefault false the column list is left as the superclass provides it. Otherwise
   * columns are appended in display order, and each provider's boolean gives its initial
   * visibility.
   */
  public PartContentConfiguration(boolean createDefault) {
    super(ID);
    if (createDefault) {
      List columns = getColumnContentProviders();
      columns.add(new IdColumnProvider(true));
      columns.add(new StandardColumnContentProvider("itemIdentifier", true));
      columns.add(new StandardColumnContentProvider("revisionIdentifier", true));
      columns.add(new StandardColumnContentProvider("versionIdentifer", true));
      columns.add(new StandardColumnContentProvider("itemUniqueIdentifier", false));
      columns.add(new StandardColumnContentProvider("globalLifeCyclePhaseCode", false));
      columns.add(new StandardColumnContentProvider("globalLifeCyclePhaseCodeOther", false));
      columns.add(new StandardColumnContentProvider("globalProductTypeCode", false));
      columns.add(new StandardColumnContentProvider("itemClassification", false));
      columns.add(new StandardColumnContentProvider("proprietaryProductFamily", false));
      columns.add(new StandardColumnContentProvider("category", false));
      columns.add(new StandardColumnContentProvider("globalProductUnitOfMeasureCode", false));
      columns.add(new StandardColumnContentProvider("makeBuy", false));
      columns.add(new StandardColumnContentProvider("makeBuyOther", false));
      columns.add(new StandardColumnContentProvider("minimumShippableRevision", false));
      columns.add(new StandardColumnContentProvider("revisionReleasedDate", false));
      columns.add(new StandardColumnContentProvider("revisionIncorporatedDate", false));
      columns.add(new StandardColumnContentProvider("isSerializationRequired", false));
      columns.add(new StandardColumnContentProvider("isCertificationRequired", false));
      columns.add(new StandardColumnContentProvider("ownerName", false));
      columns.add(new StandardColumnContentProvider("ownerContactUniqueIdentifier", false));
      columns.add(new StandardColumnContentProvider("isTopLevel", false));
      columns.add(new StandardColumnContentProvider("description", true));
      columns.add(new CharacteristicColumnContentProvider(0, true));
      columns.add(new CharacteristicColumnContentProvider(1, true));
      columns.add(new CharacteristicColumnContentProvider(2, true));
      columns.add(new CharacteristicColumnContentProvider(3, true));
      // This column gets PartResolver as its tag resolver.
      columns.add(new AdditionalAttributesColumnContentProvider(false, new PartResolver()));
      columns.add(new GlobalAlternateIdsColumnProvider(true));
      columns.add(new LocalAlternateIdsColumnProvider(true));
    }
  }
  
  protected String getNameForConfigurationList() {
    return Messages.getString("ExportTypeNamePartContent");
  }

  protected TableModel createExportContent(PDXTreeNode tree, boolean onlyExportSelection) {
    // The tree node's user object must be a RenderingObject, or the cast throws; a null tag yields
    // an empty model.
    XMLTagObject itemRoot = ((RenderingObject)tree.getUserObject()).getMyXMLTagObject();
    AbstractTableOrExportTypeConfiguration.ExtendedTableModel model = new AbstractTableOrExportTypeConfiguration.ExtendedTableModel();
    if (itemRoot != null) {
      List exportItems = new LinkedList();
      // For a package root the export starts from each direct child node, so the package tag
      // itself never becomes a row.
      if (itemRoot.hasTagID("ProductDataeXchangePackage")) {
        int n = tree.getChildCount();
        for (int i = 0; i < n; i++) {
          XMLTagObject item = ((RenderingObject)((PDXTreeNode)tree.getChildAt(i)).getUserObject()).getMyXMLTagObject();
          // The contains check keeps an item reached twice to a single row; with
          // onlyExportSelection set, only these direct children are exported.
          if (!exportItems.contains(item)) {
            exportItems.add(item);
            if (!onlyExportSelection) {
              addChilds(exportItems, item);
            }
          }
        }
      } else {
        // Any other root exports itself and, unless onlyExportSelection is set, everything
        // reachable from it.
        exportItems.add(itemRoot);
        if (!onlyExportSelection) {
          addChilds(exportItems, itemRoot);
        }
      }
      
      // Numbering needs the finished list, so the map is built only after all items are collected.
      Map itemMap = createPartIdMap(exportItems);         
      List columns = getColumnContentProviders();
      Iterator it = columns.iterator();
      while (it.hasNext()) {
        ColumnContentProvider curr = (ColumnContentProvider)it.next();
        if (curr.isVisible()) {
          // Id-based providers must get the map before createTableColumn, since getIdForPart reads
          // it without a null check.
          if (curr instanceof PartIdColumnProvider) {
            ((PartIdColumnProvider)curr).setPartIdMap(itemMap);
          }
          curr.createTableColumn(model, exportItems);          
        }
      }
    }
    return model;
    
  }

  /**
   * Maps each item's unique ID to its 1-based row position, e.g. [A, B, C] gives A to 1, B to 2
   * and C to 3. If two items share a unique ID, the later position overwrites the earlier.
   */
  private Map createPartIdMap(List exportItems) {
    Map map = new HashMap();
    for (int i = 0; i < exportItems.size(); i++) {
      XMLTagObject curr = (XMLTagObject)exportItems.get(i);
      map.put(curr.getUniqueID(), i+1);
    }
    return map;
  }

  /**
   * Depth-first walk: the item's own alternate items come first. Then each bill of material entry
   * is resolved to its item and added, followed by that entry's alternate items and a recursive
   * descent into the item.
   */
  private void addChilds(List exportItems, XMLTagObject item) {
    XMLTagObject altItem = XMLTagObject.getObject(item.getChildObjects(), "AlternateItems");     
    addAlternateItems(exportItems, altItem);    
    
    XMLTagObject mainBoM = XMLTagObject.getObject(item.getChildObjects(), "BillOfMaterial");
    if (mainBoM != null) {
      Iterator it = mainBoM.getChildObjects().iterator();
      while (it.hasNext()) {
        XMLTagObject boMi = (XMLTagObject)it.next();
        XMLTagObject itemTag = boMi.getPDXModel().getItemForBillOfMaterialItem(boMi);
        // Unresolved entries, document tags and items already listed are skipped. Because an item
        // is added before recursing into it, a cycle in the structure stops at the second visit.
        if (!(itemTag == null || (DocumentDetector.isDocumentTag(itemTag)) || exportItems.contains(itemTag))) {
          exportItems.add(itemTag);
          altItem = XMLTagObject.getObject(boMi.getChildObjects(), "AlternateItems");     
          addAlternateItems(exportItems, altItem); 
          addChilds(exportItems, itemTag);
        }
      }
    }
  }
  
  /**
   * Resolves each child of an AlternateItems tag to its item, with the same skip rules and
   * recursion as addChilds; a null tag adds nothing.
   */
  private void addAlternateItems(List exportItems, XMLTagObject altItem) {
    if (altItem != null) {
      Iterator it = altItem.getChildObjects().iterator();
      while (it.hasNext()) {
        XMLTagObject tagObject = (XMLTagObject)it.next();
        XMLTagObject itemTag = tagObject.getPDXModel().getItemForAlternateItem(tagObject);
        if (!(itemTag == null || (DocumentDetector.isDocumentTag(itemTag)) || exportItems.contains(itemTag))) {
          exportItems.add(itemTag);
          addChilds(exportItems, itemTag);
        }
      }
    }
            
  }
  
  /**
   * Links resolve to the tag itself, and the attribute parents are the Items children that are not
   * documents; without an Items tag the list is empty.
   */
  public static class PartResolver implements XMLTagObjectResolver {

    public XMLTagObject resolveXMLTagObjectLink(XMLTagObject tag) {
      return tag;
    }

    public List resolveAdditionalAttributesParents(PDXModel model) {
      List list = new LinkedList();
      XMLTagObject itemsTag = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
      if (itemsTag != null) {
        Iterator it = itemsTag.getChildObjects().iterator();
        while (it.hasNext()) {
          XMLTagObject item = (XMLTagObject)it.next();
          if (!DocumentDetector.isDocumentTag(item)) {
            list.add(item);
          }
        }
      }
      return list;
    }
    
  }
}
