/*
 * Builds table columns from the Characteristics child of each row's XML tag object, making one
 * column per category, occurrence number and field of the characteristics that match the column
 * name. The type picks both the field list and the provider's names, and it is saved to and
 * restored from an XML attribute. The collected columns are sorted by CharacteristicComparator
 * before they are added, so occurrence numbers run in numeric order and fields follow the order of
 * getColumnsFor.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.tools.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CharacteristicColumnContentProvider extends
        StandardColumnContentProvider {
    private static final String TYPE_NAME = "type";

    public static final int MEASURED = 0;

    public static final int RANGED = 1;

    public static final int ENUMERATED = 2;

    public static final int TEXTUAL = 3;

    /**
     * One of the four constants above, or -1 from the no-argument constructor.
     */
    private int type;

    /**
     * With type -1 the name helpers give an empty base and getColumnsFor gives no fields, so
     * addColumnToTableModel adds no columns unless fromXML later sets a type.
     */
    public CharacteristicColumnContentProvider() {
        this(-1, false);
    }

    /**
     * The column name comes from getColumnNameFor; RANGED, for example, gives
     * "rangedCharacteristics" and "RangedCharacteristic".
     */
    public CharacteristicColumnContentProvider(int type, boolean activateForColumnName) {
        super(getColumnNameFor(type), getNameFor(type) + "Characteristic",
              activateForColumnName);
        this.type = type;
    }

    /**
     * Prefixes the given ID, so "x" with MEASURED becomes "x.MeasuredCharacteristic".
     */
    public CharacteristicColumnContentProvider(String columnID, int type,
            boolean activateForColumnName) {
        super(columnID + "." + getNameFor(type) + "Characteristic",
              getNameFor(type) + "Characteristic", activateForColumnName);
        this.type = type;
    }

    /**
     * For each row, every characteristic whose tag ID matches columnName fills one column per
     * field under the key columnName.category.n.field; rows that lack a characteristic keep null
     * in that column.
     */
    protected void addColumnToTableModel(PDXTableModel model,
            String columnName, List xmlTagObjects) {
    	String[] columns = getColumnsFor(type);
        Map columnData = new HashMap();
        for (int i = 0; i < xmlTagObjects.size(); i++) {
            XMLTagObject xmlTagObject = (XMLTagObject) xmlTagObjects.get(i);
            XMLTagObject characteristicsObject = XMLTagObject.getObject(xmlTagObject
                    .getChildObjects(), "Characteristics");
            if (characteristicsObject != null) {
                String category = (String) Util.notNull(characteristicsObject
                        .getValue("category"));
                // Reset for each row, so the first matching characteristic of every row shares n =
                // 1, the second shares n = 2, and so on.
                int characteristicCount = 1;
                List characteristics = characteristicsObject.getChildObjects();
                for (Iterator j = characteristics.iterator(); j.hasNext();) {
                    XMLTagObject characteristicObject = (XMLTagObject) j.next();
                    if (characteristicObject.hasTagID(columnName)) {
                        for (int k = 0; k < columns.length; k++) {
                            // Add the column to the table model
                            StringBuffer columnNameBuffer = new StringBuffer(columnName);
                            columnNameBuffer.append(".");
                            columnNameBuffer.append(category);
                            columnNameBuffer.append(".");
                            columnNameBuffer.append(characteristicCount);
                            columnNameBuffer.append(".");
                            columnNameBuffer.append(columns[k]);
                            String key = columnNameBuffer.toString();
                            // A column is created the first time any row produces its key, and it
                            // is sized to hold all rows.
                            Object[] datas = (Object[]) columnData.get(key);
                            if (datas == null) {
                                datas = new Object[xmlTagObjects.size()];
                                columnData.put(key, datas);
                            }
                            datas[i] = characteristicObject.getValue(columns[k]);
                        }
                        characteristicCount++;
                    }
                }
            }
        }
        // HashMap key order is arbitrary, so the keys are sorted before the columns are added.
        List columnNameList = new LinkedList(columnData.keySet());
        Collections.sort(columnNameList, new CharacteristicComparator(columns));
        for (Iterator k = columnNameList.iterator(); k.hasNext();) {
            String key = (String) k.next();
            model.addColumn(key, (Object[]) columnData.get(key));
        }
    }

    /**
     * Lower-cases only the first letter and appends "Characteristics": ENUMERATED gives
     * "enumeratedCharacteristics", and an unknown type gives just "Characteristics".
     */
    private static String getColumnNameFor(int type) {
        StringBuffer result = new StringBuffer(getNameFor(type));
        if (result.length() > 0) {
            result.replace(0, 1, String.valueOf(Character.toLowerCase(result
                    .charAt(0))));
        }
        result.append("Characteristics");
        return result.toString();
    }

    private static String getNameFor(int type) {
        switch (type) {
        case MEASURED:
            return "Measured";
        case RANGED:
            return "Ranged";
        case ENUMERATED:
            return "Enumerated";
        case TEXTUAL:
            return "Textual";
        default:
            return "";
        }
    }

    /**
     * Field names read from each characteristic; their order here is also the order the comparator
     * gives the last key segment.
     */
    private String[] getColumnsFor(int type2) {
        switch (type2) {
        case MEASURED:
            return new String[] { "definitionSource",
                                 "measuredCharacteristicName",
                                 "measuredCharacteristicValue",
                                 "engineeringUnitOfMeasure",
                                 "engineeringNegativeTolerance",
                                 "engineeringPositiveTolerance" };
        case RANGED:
            return new String[] { "definitionSource",
                                 "rangedCharacteristicName",
                                 "rangedCharacteristicLowerValue",
                                 "rangedCharacteristicUpperValue",
                                 "engineeringUnitOfMeasure",
                                 "engineeringNegativeTolerance",
                                 "engineeringPositiveTolerance" };
        case ENUMERATED:
            return new String[] { "definitionSource",
                                 "enumeratedCharacteristicName",
                                 "enumeratedCharacteristicValue" };
        case TEXTUAL:
            return new String[] { "definitionSource",
                                 "textualCharacteristicName",
                                 "textualCharacteristicValue" };
        default:
            return new String[] {};
        }
    }

    public void toXML(Element elem) {
        super.toXML(elem);
        // Stores the type as a decimal number so fromXML can restore it.
        elem.setAttribute(TYPE_NAME, String.valueOf(type));
    }

    public void fromXML(Node node) {
        super.fromXML(node);
        // A missing attribute keeps the current type; a non-numeric value makes parseInt throw
        // NumberFormatException.
        Node item = node.getAttributes().getNamedItem(TYPE_NAME);
        if (item != null) {
            type = Integer.parseInt(item.getNodeValue());
        }
    }

    /**
     * Keys with a different number of segments compare as plain strings. Otherwise every segment
     * before the position compares as a string, the position compares as a number, and the last
     * compares by its position in fOrder.
     */
    private static class CharacteristicComparator implements Comparator {
        private String[] fOrder;

        CharacteristicComparator(String[] order) {
            fOrder = order;
        }

        public int compare(Object obj1, Object obj2) {
            String o1 = String.valueOf(obj1);
            String o2 = String.valueOf(obj2);
            String[] keys1 = o1.split("\\.");
            String[] keys2 = o2.split("\\.");
            // A category containing a dot adds segments, so such keys fall back to plain string
            // order here.
            if ((keys1.length - keys2.length) != 0) {
                return o1.compareTo(o2);
            }
            int lastElement = keys1.length - 1;
            // Compare all but the last key normally, the position segment numerically
            for (int i = 0; i < lastElement; i++) {
                // In the position segment a shorter digit string is smaller, so "9" sorts before
                // "10"; strings of equal length compare as text, which matches numeric order for
                // unpadded digits.
                int result = (i == lastElement - 1 && keys1[i].length() != keys2[i].length())
                        ? keys1[i].length() - keys2[i].length()
                        : keys1[i].compareTo(keys2[i]);
                if (result != 0) {
                    return result;
                }
            }
            // Compare the last key against the order
            int index1 = 0;
            int index2 = 0;
            for (int i = 0; i < fOrder.length; i++) {
                if (fOrder[i].equals(keys1[lastElement])) {
                    index1 = i;
                } else if (fOrder[i].equals(keys2[lastElement])) {
                    index2 = i;
                }
            }
            if (index1 > index2) {
                return 1;
            }
            if (index1 < index2) {
                return -1;
            }
            return 0;
        }
    }
}
