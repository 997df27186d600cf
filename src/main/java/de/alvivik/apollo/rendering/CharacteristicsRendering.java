/*
 * Groups all characteristics under one node. The constructor takes the "Characteristics" child of
 * the given object as its own tag object, which is null when that child is absent. Child nodes are
 * built per kind (measured, ranged, enumerated, textual), each from the direct child tags with the
 * matching tag ID. A kind with no matching tags gets no node. The display shows the
 * Characteristics tag's own attributes in a general table, or an empty listed panel when the tag
 * is missing.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * The rendering capsle for the characteristics
 */
public class CharacteristicsRendering extends RenderingObject {

    public CharacteristicsRendering(XMLTagObject myXMLTagObject) {
	super(XMLTagObject.getObject(myXMLTagObject.getChildObjects(), "Characteristics"));
    }

    /**
     * {@inheritDoc}
     */
    protected void addNodeChildsImpl(PDXTreeNode curNode) {
	// Without a Characteristics child nothing is added, since createCharacteristic reads the child
	// objects of the tag object.
	if (getMyXMLTagObject() != null) {
	    createCharacteristic(curNode, "MeasuredCharacteristic", Messages.getString("MeasuredCharacteristicName"),
		    Messages.getString("PanelMeasuredCharacteristicTitle"), 16);

	    createCharacteristic(curNode, "RangedCharacteristic", Messages.getString("RangedCharacteristicName"),
		    Messages.getString("PanelRangedCharacteristicTitle"), 17);

	    createCharacteristic(curNode, "EnumeratedCharacteristic", Messages.getString("EnumeratedCharacteristicName"),
		    Messages.getString("PanelEnumeratedCharacteristicTitle"), 18);

	    createCharacteristic(curNode, "TextualCharacteristic", Messages.getString("TextualCharacteristicName"),
		    Messages.getString("PanelTextualCharacteristicTitle"), 19);
	}
    }

    /**
     * Collects, in child order, every direct child whose tag ID matches resultTagName, and hands
     * them to a CharacteristicRendering together with the Characteristics tag itself and the given
     * titles.
     */
    private void createCharacteristic(PDXTreeNode curNode, String resultTagName, String nodeTitle,
	    String tableTitle, int tagType) {
	List allChilds = getMyXMLTagObject().getChildObjects();
	List measuredCharacteristics = new LinkedList();
	for (int cnt = 0; cnt < allChilds.size(); cnt++) {
	    XMLTagObject curObj = (XMLTagObject) allChilds.get(cnt);
	    if (curObj.hasTagID(resultTagName)) {
		measuredCharacteristics.add(curObj);
	    }
	}

	XMLTagObject[] measuredCharArray = new XMLTagObject[measuredCharacteristics.size()];
	measuredCharacteristics.toArray(measuredCharArray);

	// Only kinds with at least one match get a node; an object holding two ranged and no other
	// characteristics gets a single child node containing both.
	if (measuredCharArray.length > 0) {
	    CharacteristicRendering measured = new CharacteristicRendering(getMyXMLTagObject(), measuredCharArray,
		    nodeTitle, tableTitle);
	    curNode.add(new PDXTreeNode(measured, true, tagType, curNode.getTree()));
	}
    }

    /**
     * {@inheritDoc}
     */
    protected JComponent createDisplayContent() {
	List distPanelList = new LinkedList();

	// Guarded because the tag object is null when the constructor found no Characteristics child.
	if (getMyXMLTagObject() != null) {
	    // setup the content table
	    DefaultTableModel tableModel = generateNewTableModel(true);

	    Set keys = getMyXMLTagObject().getKeys();
	    Iterator it = keys.iterator();

	    Object key = null;
	    while (it.hasNext()) {
		key = it.next();

		tableModel.addRow(new Object[] { key, getMyXMLTagObject().getValue(key) });
	    }

	    generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelGeneralTitle"), tableModel);
	}

	return generateListedPanel(distPanelList);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	// The label comes from the message bundle alone, so it does not touch the possibly null tag
	// object.
	return Messages.getString("CharacteristicsName");
    }

}
// EOF
