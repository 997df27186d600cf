/*
 * Builds a column that lists, for each part, the ids of its local alternates as a comma-separated
 * string. getLocalAlternateItemsForPart scans the Items of the part's model, skips document tags
 * and walks each item's BillOfMaterial. Every bill-of-material entry that resolves to an item with
 * the same unique id as the part adds the children of its AlternateItems tag.
 * addColumnToTableModel then maps each alternate back to its item and formats that item's id,
 * writing "n/a" when no item or no id is found.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.util.DocumentDetector;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocalAlternateIdsColumnProvider extends PartIdColumnProvider {

    public LocalAlternateIdsColumnProvider() {
        super();
    }

    public LocalAlternateIdsColumnProvider(boolean foldable) {
        super("localAlternateIds", foldable);
    }

    @Override
    protected void addColumnToTableModel(PDXTableModel pdxTableModel, String columnTitle,
            List parts) {
        Object[] entries = new Object[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            // A part with no alternates gets an empty list and so an empty string entry.
            List localAlternateParts = getLocalAlternateItemsForPart((XMLTagObject)parts.get(i));
            StringBuffer altPartsList = new StringBuffer();
            for (Iterator it = localAlternateParts.iterator(); it.hasNext();) {
                XMLTagObject altPart = (XMLTagObject)it.next();
                // The alternate element is resolved to the item it refers to; a null result leaves
                // id at -1, which prints "n/a".
                XMLTagObject pdxAltPart = altPart.getPDXModel().getItemForAlternateItem(altPart);
                int id = -1;
                if (pdxAltPart != null) {
                    id = getIdForPart(pdxAltPart);
                }
                if (id == -1) {
                    altPartsList.append("n/a");
                } else {
                    altPartsList.append(id);
                }
                // The separator goes only between entries, so alternates that resolve to 4, to
                // nothing and to 9 give "4, n/a, 9".
                if (it.hasNext()) {
                    altPartsList.append(", ");
                }
            }
            entries[i] = altPartsList.toString();
        }
        pdxTableModel.addColumn(columnTitle, entries);
    }

    /**
     * Searches every bill of material in the model, so a part used in two bills of material
     * collects the alternates from both, duplicates included.
     */
    private List getLocalAlternateItemsForPart(XMLTagObject partItem) {
        List alternateItems = new LinkedList();
        XMLTagObject itemsTag = XMLTagObject.getObject(partItem.getPDXModel().getMainObject()
                .getChildObjects(), "Items");
        if (itemsTag != null) {
            List items = itemsTag.getChildObjects();
            for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();) {
                XMLTagObject item = (XMLTagObject)itemIterator.next();
                if (DocumentDetector.isDocumentTag(item)) {
                    continue;
                }
                XMLTagObject bomTag = XMLTagObject.getObject(item.getChildObjects(),
                        "BillOfMaterial");
                if (bomTag != null) {
                    List bomItems = bomTag.getChildObjects();
                    for (Iterator it = bomItems.iterator(); it.hasNext();) {
                        XMLTagObject bomItem = (XMLTagObject)it.next();
                        XMLTagObject pdxItem = bomItem.getPDXModel().getItemForBillOfMaterialItem(
                                bomItem);
                        // A bill-of-material entry is linked to the part by comparing unique ids,
                        // not object references.
                        if (pdxItem != null && partItem.getUniqueID() == pdxItem.getUniqueID()) {
                            XMLTagObject alternateItemsTag = XMLTagObject.getObject(bomItem
                                    .getChildObjects(), "AlternateItems");
                            if (alternateItemsTag != null) {
                                List altItems = alternateItemsTag.getChildObjects();
                                alternateItems.addAll(altItems);
                            }
                        }
                    }
                }
            }
        }
        // The list is empty when the model has no Items tag or when no bill-of-material entry
        // resolves to the part.
        return alternateItems;
    }

}
