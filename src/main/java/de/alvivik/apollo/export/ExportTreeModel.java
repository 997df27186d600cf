/*
 * Supplies the export tree. The constructor adds one root child per top-level item, and the
 * getChild and getChildCount methods fill in nodes as they are asked for them. A node with icon ID
 * 13 answers from its own children. Any other node first has its rendering object add its child
 * nodes, then passes the question to its first child with icon ID 11. isLeaf and getIndexOfChild
 * are built on these two methods, so they follow the same redirection.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.PartRendering;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.util.DocumentDetector;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

/**
 * TreeModel for the export project view.
 */
public class ExportTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = -62993114687546500L;

	public ExportTreeModel(PDXTreeNode root) {
		super(root);
		addRootChildren(root);
	}

    /**
     * Each child is expanded in turn until one with icon ID 11 is found; without such a child the
     * result is null.
     */
    public Object getChild(Object object, int index) {
        PDXTreeNode rootNode = (PDXTreeNode) object;
        if (rootNode.getCurrentIconID() == 13) {
            return rootNode.getChildAt(index);
        }
        RenderingObject renderingObject = (RenderingObject) rootNode
                .getUserObject();
        renderingObject.addNodeChilds(rootNode);
        Enumeration nodes = rootNode.children();
        while (nodes.hasMoreElements()) {
            PDXTreeNode child = (PDXTreeNode) nodes.nextElement();
            renderingObject = (RenderingObject) child.getUserObject();
            renderingObject.addNodeChilds(child);
            if (child.getCurrentIconID() == 11) {
                return child.getChildAt(index);
            }
        }
        return null;
    }

    /**
     * Must follow the same path as getChild so that indices counted here are valid there; returns
     * 0 when no child has icon ID 11.
     */
    public int getChildCount(Object object) {
        PDXTreeNode rootNode = (PDXTreeNode) object;
        if (rootNode.getCurrentIconID() == 13) {
            return rootNode.getChildCount();
        }
        RenderingObject renderingObject = (RenderingObject) rootNode
                .getUserObject();
        renderingObject.addNodeChilds(rootNode);
        Enumeration nodes = rootNode.children();
        while (nodes.hasMoreElements()) {
            PDXTreeNode child = (PDXTreeNode) nodes.nextElement();
            renderingObject = (RenderingObject) child.getUserObject();
            renderingObject.addNodeChilds(child);
            if (child.getCurrentIconID() == 11) {
                return child.getChildCount();
            }
        }
        return 0;
    }

    /**
     * Collects the non-document items by itemUniqueIdentifier, drops those that another item's
     * bill of material or alternate list references unless isTopLevel is "Yes", and adds a node
     * for each item left.
     */
    private void addRootChildren(PDXTreeNode root) {
        RenderingObject renderingObject = (RenderingObject) root.getUserObject();
        XMLTagObject topLevelTag = renderingObject.getMyXMLTagObject();
        XMLTagObject itemsTag = XMLTagObject.getObject(topLevelTag
                .getChildObjects(), "Items");
        Map referenceMap = new HashMap();
        Set referenceList = new HashSet();
        if (itemsTag != null) {
            List items = itemsTag.getChildObjects();
            if (items != null) {
                for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                    XMLTagObject item = (XMLTagObject) iterator.next();
                    if (DocumentDetector.isDocumentTag(item)) {
                        // Ignore documents
                        continue;
                    }
                    // A later item with the same identifier replaces the earlier one.
                    referenceMap.put(item.getValue("itemUniqueIdentifier"),
                            item);
                    referenceList.addAll(getBOMReferences(item));
                    referenceList.addAll(getAlternateItemReferences(item));
                }
            }
        }
        // Remove all referenced items that are not top level from the Map
        for (Iterator iterator = referenceList.iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            XMLTagObject item = (XMLTagObject) referenceMap.get(key);
            // For example, if A's bill of material lists B and B is not marked top level, only A
            // becomes a root child; referenced identifiers with no item in the map are skipped.
            if (item != null
                    && (!"Yes".equals(item
                            .getValue("isTopLevel")))) {
                referenceMap.remove(key);
            }
        }
        // Root children follow HashMap iteration order, not document order.
        for (Iterator iterator = referenceMap.values().iterator(); iterator
                .hasNext();) {
            XMLTagObject child = (XMLTagObject) iterator.next();
            RenderingObject rendering = new PartRendering(null, child);
            PDXTreeNode node = new PDXTreeNode(rendering, false,
                    10, root.getTree());
            root.add(node);
            rendering.addNodeChilds(node);
        }
    }

    /**
     * Gathers each bill-of-material entry's identifier together with that entry's alternate items.
     */
    private Set getBOMReferences(XMLTagObject item) {
        Set result = new HashSet();
        XMLTagObject bom = XMLTagObject.getObject(item.getChildObjects(),
                "BillOfMaterial");
        if (bom != null) {
            List children = bom.getChildObjects();
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                XMLTagObject child = (XMLTagObject) iterator.next();
                result.add(child.getValue("billOfMaterialItemUniqueIdentifier"));
                result.addAll(getAlternateItemReferences(child));
            }
        }
        return result;
    }

    private Set getAlternateItemReferences(XMLTagObject item) {
        Set result = new HashSet();
        XMLTagObject alternateItems = XMLTagObject.getObject(item
                .getChildObjects(), "AlternateItems");
        if (alternateItems != null) {
            List children = alternateItems.getChildObjects();
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                XMLTagObject child = (XMLTagObject) iterator.next();
                result.add(child.getValue("itemUniqueIdentifier"));
            }
        }
        return result;
    }

    /**
     * Nodes that disallow children are leaves without being expanded; the others are leaves when
     * the redirected count is 0.
     */
    public boolean isLeaf(Object node) {
        PDXTreeNode currentNode = (PDXTreeNode) node;
        if (currentNode.getAllowsChildren()) {
            return (getChildCount(currentNode) == 0);
        }
        return true;
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) {
            return -1;
        }
        // Linear search, in which each getChild call repeats the child expansion.
        int count = getChildCount(parent);
        for (int i = 0; i < count; i++) {
            if (child.equals(getChild(parent, i))) {
                return i;
            }
        }
        return -1;
    }
}
