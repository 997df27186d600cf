/*
 * Builds the table for a bill of materials export. When asked, the constructor appends a fixed,
 * ordered set of column content providers. createExportContent walks the item tree depth first and
 * collects rows into an AdditionalDataList. Each row is a BillOfMaterialItem or AlternateItem tag,
 * paired with its level string and alternate flag. Each visible provider then turns that list into
 * one column. The resolvers map a row to its item, or collect the tags whose additional attributes
 * feed the attribute columns. fIncludeDocuments decides whether document items and their subtrees
 * are walked at all.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AbstractTableOrExportTypeConfiguration;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.util.DocumentDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Abstract base class for export type configurations of bill of materials
 * export
 */
public abstract class BOMConfiguration extends ExportTypeConfiguration {

    /**
     * If true, controls whether to include documents in the exported bill of
     * materials structure.
     */
    private boolean fIncludeDocuments;

    /**
     * Constructor
     *
     * @param aName
     *            name of the export type
     * @param aIncludeAdditionalProviders
     *            should additional column content providers be included ?
     */
    public BOMConfiguration(String aName, boolean aIncludeAdditionalProviders,
                            boolean aIncludeDocuments) {
        super(aName);

        // This flag is read during every export by getBillOfMaterialParts. It filters children
        // even when no providers are added here.
        fIncludeDocuments = aIncludeDocuments;

        // When the flag is false, no providers are added here and the column list holds only what
        // the superclass set up. Columns appear in the order they are added, because
        // createExportContent walks this list in order.
        if (aIncludeAdditionalProviders) {
            List contentProviders = getColumnContentProviders();

            contentProviders.add(new LevelColumnContentProvider(true));

            // One PartResolver is shared by all Item columns. It keeps no state, so sharing is
            // harmless.
            PartResolver partResolver = new PartResolver();

            // Item columns hold no data of their own. The resolver maps each row tag to its item
            // first: AlternateItem rows map through getItemForAlternateItem, all other rows
            // through getItemForBillOfMaterialItem.
            contentProviders.add(createResolverColumnContentProvider("Item",
                    "itemIdentifier", true, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "revisionIdentifier", true, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "versionIdentifer", true, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "description", true, partResolver));

            // No resolver is passed to these providers.
            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "revisionIdentifier", false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "isSerializationRequired", false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "globalBillOfMaterialTypeCode",
                    false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "globalBillOfMaterialTypeCodeOther",
                    false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "notes", false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "billOfMaterialItemIdentifier",
                    false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "billOfMaterialItemUniqueIdentifier",
                    false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "itemQuantity", true));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "globalProductQuantityTypeCode",
                    false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "globalProductQuantityTypeCodeOther",
                    false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "description", false));

            contentProviders.add(createStandardColumnContentProvider(
                    "BillOfMaterialItem", "proprietarySequenceIdentifier",
                    false));

            AbstractBOMItemResolver bomItemResolver;

            // The resolver's document flag follows aIncludeDocuments. This way the
            // BillOfMaterialItem attribute column collects its parents under the same document
            // filter as the rows.
            if (aIncludeDocuments) {
                bomItemResolver = new ModularBOMItemResolver();
            } else {
                bomItemResolver = new BOMItemResolver();
            }

            contentProviders.add(new AdditionalAttributesColumnContentProvider(
                    "BillOfMaterialItem.additionalAttributes", false,
                    bomItemResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "itemUniqueIdentifier", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "globalLifeCyclePhaseCode", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "globalLifeCyclePhaseCodeOther", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "itemClassification", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "proprietaryProductFamily", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "category", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "globalProductUnitOfMeasureCode", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "makeBuy", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "makeBuyOther", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "minimumShippableRevision", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "revisionReleasedDate", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "revisionIncorporatedDate", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "isSerializationRequired", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "isCertificationRequired", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "ownerName", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "ownerContactUniqueIdentifier", false, partResolver));

            contentProviders.add(createResolverColumnContentProvider("Item",
                    "isTopLevel", false, partResolver));

            // Item additional attributes are collected from the children of the model's Items tag,
            // via PartResolver.resolveAdditionalAttributesParents.
            contentProviders.add(new AdditionalAttributesColumnContentProvider(
                    "Item.additionalAttributes", false, partResolver));

            contentProviders
                    .add(new ReferenceDesignatorColumnContentProvider(true));

            contentProviders
                    .add(new GlobalAlternateItemColumnContentProvider(true));

        }
    }

    /*
     * (non-Javadoc)
     *
     * @see de.alvivik.apollo.export.ExportTypeConfiguration#createExportContent(de.alvivik.apollo.PDXTreeNode, boolean)
     */
    protected TableModel createExportContent(PDXTreeNode aRootNode,
                                             boolean aFlattened) {
        // The root's user object must be a RenderingObject, or this cast throws.
        XMLTagObject myXMLTagObject = ((RenderingObject) aRootNode.getUserObject()).getMyXMLTagObject();

        // If the root has no tag object, the empty model is returned with no columns.
        AbstractTableOrExportTypeConfiguration.ExtendedTableModel result = new AbstractTableOrExportTypeConfiguration.ExtendedTableModel();

        if (myXMLTagObject != null) {
            AdditionalDataList dataList = new AdditionalDataList();

            int start = 0;

            // For a package root, the package itself gets no row. Each direct child of the tree
            // node becomes a level-0 row instead.
            if (myXMLTagObject.hasTagID("ProductDataeXchangePackage")) {
                // In case root is a pdx export, do not add parent items but
                // only the childs in the bill of materials expansion
                int numberOfChilds = aRootNode.getChildCount();

                for (int i = 0; i < numberOfChilds; i++) {
                    XMLTagObject currentChild = ((RenderingObject) ((PDXTreeNode) aRootNode
                            .getChildAt(i)).getUserObject()).getMyXMLTagObject();

                    // Top-level items are not BillOfMaterialItems. A virtual one is made so that
                    // every row in the list holds the same kind of tag as the child rows.
                    addItem(dataList, start, createVirtualBillOfMaterialItem(currentChild),
                            currentChild);

                    // Flattened output skips the BOM children, but addItem still adds the item's
                    // alternate rows, and addAlternateItems walks their children.
                    if (!aFlattened) {
                        addChilds(dataList, start + 1, currentChild);
                    }
                }
            } else {
                // In case root is something different from a PDX export,
                // add the corresponding item to the bill of materials items
                addItem(dataList, start, createVirtualBillOfMaterialItem(myXMLTagObject),
                        myXMLTagObject);

                if (!aFlattened) {
                    addChilds(dataList, start + 1, myXMLTagObject);
                }
            }

            List columnContentProviders = getColumnContentProviders();

            for (Iterator iter = columnContentProviders.iterator(); iter
                    .hasNext(); ) {
                ColumnContentProvider contentProvider = (ColumnContentProvider) iter
                        .next();

                // Hidden providers add no column, so the model's column count is the number of
                // visible providers.
                if (contentProvider.isVisible()) {
                    contentProvider.createTableColumn(result, dataList);
                }
            }
        }

        return result;
    }

    /**
     * The virtual item copies only one value: the item's itemUniqueIdentifier, stored as
     * billOfMaterialItemUniqueIdentifier. Any other BillOfMaterialItem attribute is absent on
     * top-level rows.
     */
    private XMLTagObject createVirtualBillOfMaterialItem(XMLTagObject aItem) {
        XMLTagObject result = new XMLTagObject("BillOfMaterialItem", aItem.getPDXModel());

        Map addData = new HashMap();

        addData.put("billOfMaterialItemUniqueIdentifier", aItem
                .getValue("itemUniqueIdentifier"));

        result.putMap(addData);

        return result;
    }

    /**
     * The AlternateItem's itemUniqueIdentifier is copied into a fresh AlternateItem tag. No other
     * values are copied.
     */
    private XMLTagObject createVirtualAlternateItem(XMLTagObject aItem) {
        XMLTagObject result = new XMLTagObject("AlternateItem", aItem.getPDXModel());

        Map addData = new HashMap();

        addData.put("itemUniqueIdentifier", aItem
                .getValue("itemUniqueIdentifier"));

        result.putMap(addData);

        return result;
    }

    private void addItem(AdditionalDataList aDataList, int aLevel,
                         XMLTagObject aBillOfMaterialItem, XMLTagObject aItem) {
        // Item rows carry a plain level such as "2" and a null global-alternate flag.
        aDataList.add(aBillOfMaterialItem, new AdditionalData(String
                .valueOf(aLevel), null));

        int subLevel = 0;

        // Alternates listed on the item are marked global (TRUE). The ones on the BOM line are
        // marked FALSE. Both calls share one sub-level counter. For example, at level 2, two
        // global alternates and one local alternate become "2.0", "2.1" and "2.2".
        subLevel = addAlternateItems(aDataList, aLevel, aItem, subLevel,
                Boolean.TRUE);
        subLevel = addAlternateItems(aDataList, aLevel, aBillOfMaterialItem,
                subLevel, Boolean.FALSE);
    }

    /**
     * Depth-first preorder: each BOM line's row and alternates come before its subtree, and the
     * subtree is one level deeper. The order of the list is the order of the table rows.
     */
    private void addChilds(AdditionalDataList aDataList, int aLevel,
                           XMLTagObject aParent) {
        List billOfMaterialParts = getBillOfMaterialParts(aParent);

        for (Iterator iter = billOfMaterialParts.iterator(); iter.hasNext(); ) {
            XMLTagObject lineItem = (XMLTagObject) iter.next();

            XMLTagObject lineItemItem = lineItem.getPDXModel()
                    .getItemForBillOfMaterialItem(lineItem);

            // A line whose item cannot be resolved is skipped together with everything below it.
            if (lineItemItem != null) {
                addItem(aDataList, aLevel, lineItem, lineItemItem);
                addChilds(aDataList, aLevel + 1, lineItemItem);
            }
        }
    }

    /**
     * Returns the children of the item's BillOfMaterial tag, or an empty list if the item has
     * none. Null children, lines with no resolvable item, and document items are dropped, unless
     * documents are included.
     */
    private List getBillOfMaterialParts(XMLTagObject aItem) {
        List result = new LinkedList();
        XMLTagObject billOfMaterialObject = XMLTagObject.getObject(aItem
                .getChildObjects(), "BillOfMaterial");

        if (billOfMaterialObject != null) {
            List billOfMaterialObjects = billOfMaterialObject.getChildObjects();

            for (int i = 0; i < billOfMaterialObjects.size(); i++) {
                XMLTagObject object = (XMLTagObject) billOfMaterialObjects
                        .get(i);

                if (object != null) {
                    XMLTagObject itemForBillOfMaterialItem = object.getPDXModel()
                            .getItemForBillOfMaterialItem(object);

                    if (itemForBillOfMaterialItem != null) {
                        if (fIncludeDocuments || !DocumentDetector.isDocumentTag(
                                itemForBillOfMaterialItem)) {
                            // If documents are included, all items are
                            // valid, otherwise add only items which are
                            // no documents
                            result.add(object);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the next free sub-level, so a second call continues the numbering instead of
     * starting again at 0.
     */
    private int addAlternateItems(AdditionalDataList aDataList, int aLevel,
                                  XMLTagObject aBillOfMaterialItem, int aSubLevel,
                                  Boolean aIsGlobalAlternateItem) {
        if (aBillOfMaterialItem != null) {
            XMLTagObject alternateItemsObject = XMLTagObject.getObject(
                    aBillOfMaterialItem.getChildObjects(), "AlternateItems");

            if (alternateItemsObject != null) {
                List alternateItems = alternateItemsObject.getChildObjects();

                for (Iterator iter = alternateItems.iterator(); iter.hasNext(); ) {
                    XMLTagObject alternateItem = (XMLTagObject) iter.next();

                    XMLTagObject alternateItemItem = alternateItem.getPDXModel()
                            .getItemForAlternateItem(alternateItem);

                    // Unresolvable alternates add no row and use up no sub-level number.
                    if (alternateItemItem != null) {
                        aDataList
                                .add(
                                        createVirtualAlternateItem(alternateItem),
                                        new AdditionalData(aLevel + "."
                                                + aSubLevel,
                                                aIsGlobalAlternateItem));

                        // An alternate's children sit at aLevel + 1, the same depth as the
                        // children of the row it belongs to.
                        addChilds(aDataList, aLevel + 1, alternateItemItem);

                        aSubLevel++;
                    }
                }
            }
        }
        return aSubLevel;
    }

    /**
     * Class that is attached to a list element
     */
    protected static class AdditionalData {

        /**
         * The bill of materials part level
         */
        private String fLevel;

        /**
         * Is the bill of material item a global alternate item ?
         */
        private Boolean fIsGlobalAlternateItem;

        /**
         * Constructor
         * 
         * @param aLevel
         *            the bill of materials part level
         * @param aIsGlobalAlternateItem
         *            is the bill of material item a global alternate item
         */
        public AdditionalData(String aLevel, Boolean aIsGlobalAlternateItem) {
            super();

            // Either "n" for an item row or "n.m" for an alternate row, as built in addItem and
            // addAlternateItems.
            fLevel = aLevel;

            // Null on item rows, TRUE or FALSE on alternate rows, so callers must allow for null.
            fIsGlobalAlternateItem = aIsGlobalAlternateItem;
        }

        /**
         * Get the bill of materials part level
         * 
         * @return the bill of materials part level
         */
        public String getLevel() {
            return fLevel;
        }

        /**
         * Is the bill of material item a global alternate item ?
         * 
         * @return true if the bill of material item is a global alternate item,
         *         false otherwise
         */
        public Boolean getIsGlobalAlternateItem() {
            return fIsGlobalAlternateItem;
        }
    }

    /**
     * Resolver class for parts
     */
    public static class PartResolver implements XMLTagObjectResolver {

        /*
         * (non-Javadoc)
         *
         * @see de.alvivik.apollo.config.XMLTagObjectResolver#resolveXMLTagObjectLink(de.alvivik.apollo.XMLTagObject)
         */
        public XMLTagObject resolveXMLTagObjectLink(XMLTagObject aObject) {
            // A null argument is returned unchanged.
            if (aObject != null) {
                if (aObject.hasTagID("AlternateItem")) {
                    return aObject.getPDXModel()
                            .getItemForAlternateItem(aObject);
                } else {
                    return aObject.getPDXModel().getItemForBillOfMaterialItem(
                            aObject);
                }
            } else {
                return aObject;
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see de.alvivik.apollo.config.XMLTagObjectResolver#resolveAdditionalAttributesParents(de.alvivik.apollo.PDXModel)
         */
        public List resolveAdditionalAttributesParents(PDXModel aModel) {
            // The parents are the children of the main object's Items tag. If that tag is missing,
            // the result is a new empty list.
            XMLTagObject items = XMLTagObject.getObject(aModel
                    .getMainObject().getChildObjects(), "Items");

            if (items != null) {
                return items.getChildObjects();
            } else {
                return new LinkedList();
            }
        }
    }

    /**
     * Resolver class for bill of material items
     */
    private static abstract class AbstractBOMItemResolver implements XMLTagObjectResolver {

        private boolean fIncludeDocuments;

        public AbstractBOMItemResolver(boolean aIncludeDocuments) {
            super();
            fIncludeDocuments = aIncludeDocuments;
        }

        /*
         * (non-Javadoc)
         *
         * @see de.alvivik.apollo.config.XMLTagObjectResolver#resolveXMLTagObjectLink(de.alvivik.apollo.XMLTagObject)
         */
        public XMLTagObject resolveXMLTagObjectLink(XMLTagObject aObject) {
            // A BillOfMaterialItem row is already the tag that holds the attributes, so it passes
            // through unchanged.
            return aObject;
        }

        /*
         * (non-Javadoc)
         *
         * @see de.alvivik.apollo.config.XMLTagObjectResolver#resolveAdditionalAttributesParents(de.alvivik.apollo.PDXModel)
         */
        public List resolveAdditionalAttributesParents(PDXModel aModel) {
            XMLTagObject items = XMLTagObject.getObject(aModel
                    .getMainObject().getChildObjects(), "Items");

            // Starting from each child of the Items tag, this gathers every BillOfMaterialItem
            // reachable through the BillOfMaterial tags. The result is in depth-first order.
            if (items != null) {
                // Resolve all bill of materials items against the items and
                // the parts they are referring to
                List childObjects = items.getChildObjects();

                LinkedList result = new LinkedList();

                for (Iterator iter = childObjects.iterator(); iter.hasNext(); ) {
                    XMLTagObject object = (XMLTagObject) iter.next();

                    addChildren(result, object);
                }

                return result;
            } else {
                return new LinkedList();
            }
        }

        private void addChildren(List aResult, XMLTagObject aObject) {
            XMLTagObject billOfMaterialsObject = XMLTagObject.getObject(aObject
                    .getChildObjects(), "BillOfMaterial");

            if (billOfMaterialsObject != null) {
                List billOfMaterialsObjects = billOfMaterialsObject.getChildObjects();

                for (Iterator iter = billOfMaterialsObjects.iterator(); iter
                        .hasNext(); ) {
                    XMLTagObject object = (XMLTagObject) iter.next();

                    XMLTagObject itemForBillOfMaterialItem = object.getPDXModel()
                            .getItemForBillOfMaterialItem(object);

                    // Resolve the bill of materials object against the item
                    if (itemForBillOfMaterialItem != null
                            && (fIncludeDocuments || !DocumentDetector
                            .isDocumentTag(itemForBillOfMaterialItem))) {
                        aResult.add(object);

                        // The recursion continues from the resolved item, not from the BOM line,
                        // because the nested BillOfMaterial tag hangs under the item.
                        addChildren(aResult, itemForBillOfMaterialItem);
                    }
                }
            }
        }
    }

    /**
     * Resolver class for bill of material items with documents not included
     */
    public static class BOMItemResolver extends AbstractBOMItemResolver {

        /**
         * Constructor
         */
        public BOMItemResolver() {
            // Documents are excluded, in line with a BOMConfiguration built with aIncludeDocuments
            // false.
            super(false);
        }
    }

    /**
     * Resolver class for bill of material items with documents included
     */
    public static class ModularBOMItemResolver extends
            AbstractBOMItemResolver {

        /**
         * Constructor
         */
        public ModularBOMItemResolver() {
            // Documents are included, so document items and their BOM subtrees are collected too.
            super(true);
        }
    }
}
