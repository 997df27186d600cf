/*
 * Base for columns that show an item's position in the export: the export sets a
 * unique-ID-to-position map, and getIdForPart reads it.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.StandardColumnContentProvider;

import java.util.Map;

public abstract class PartIdColumnProvider extends StandardColumnContentProvider {

  
  private Map fPartIdMap;
  
  public PartIdColumnProvider() {
    super();
  }

  public PartIdColumnProvider(String tagID, boolean visible) {
    super(tagID, visible);
  }

  public PartIdColumnProvider(String id, String tagID, boolean visible) {
    super(id, tagID, visible);
  }

  protected void setPartIdMap(Map map) {
    fPartIdMap = map;
  }

  /**
   * Returns the 1-based position, or -1 for an item not in the map; the map must be set first.
   */
  protected int getIdForPart(XMLTagObject itemTag) {
    Integer id = (Integer)fPartIdMap.get(itemTag.getUniqueID()); 
    if (id == null) {
      id = new Integer(-1);
    }
    return id.intValue();
  }  
}
