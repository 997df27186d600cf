/*
 * Builds an export table of parts with their manufacturers and suppliers. It covers one selected
 * part, or every top-level part of the package, and unless told otherwise their bill-of-materials
 * descendants too, with one row per manufacturer/supplier combination. The constructor fills the
 * inherited provider list with item, approved manufacturer, manufacturer part, approved supplier
 * and supplier part columns. createExportContent collects parts with addItem and addChilds, lets
 * each visible provider fill a column, then drops rows that repeat an earlier row cell for cell.
 * addItem adds a part once per row, and four stateful resolvers walk those rows through
 * getRowItems with a per-part counter, so addItem and getRowItems must number rows identically.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AbstractTableOrExportTypeConfiguration;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Configuration of the Manufacturer Supplier list table.
 */
public class ManufacturerSupplierListConfiguration extends ExportTypeConfiguration {

    public static final String ID = "manufacturerSupplierList";

    /**
     * Constructor
     */
    public ManufacturerSupplierListConfiguration(boolean withColumns) {
	super(ID);
	// When withColumns is false no providers are added here and the list keeps whatever the
	// superclass put in it.
	if (withColumns) {
	    // createExportContent later visits this list front to back, so the order of the add calls
	    // below is the order in which the columns are created.
	    List columnContentProviders = getColumnContentProviders();
	    // Item Part
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "itemIdentifier", true));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "revisionIdentifier", true));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "versionIdentifer", true));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "itemUniqueIdentifier", false));
	    columnContentProviders
		    .add(createStandardColumnContentProvider("Item", "globalLifeCyclePhaseCode", false));
	    columnContentProviders
		    .add(createStandardColumnContentProvider("Item", "globalLifeCyclePhaseCodeOther", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "globalProductTypeCode", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "itemClassification", false));
	    columnContentProviders
		    .add(createStandardColumnContentProvider("Item", "proprietaryProductFamily", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "category", false));
	    columnContentProviders
		    .add(createStandardColumnContentProvider("Item", "globalProductUnitOfMeasureCode", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "makeBuy", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "makeBuyOther", false));
	    columnContentProviders
		    .add(createStandardColumnContentProvider("Item", "minimumShippableRevision", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "revisionReleasedDate", false));
	    columnContentProviders
		    .add(createStandardColumnContentProvider("Item", "revisionIncorporatedDate", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "isSerializationRequired", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "isCertificationRequired", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "ownerName", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "ownerContactUniqueIdentifier",
		    false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "isTopLevel", false));
	    columnContentProviders.add(createStandardColumnContentProvider("Item", "description", false));
	    // Four characteristic columns for the item, one each for the indexes 0 to 3.
	    columnContentProviders.add(new CharacteristicColumnContentProvider("Item", 0, false));
	    columnContentProviders.add(new CharacteristicColumnContentProvider("Item", 1, false));
	    columnContentProviders.add(new CharacteristicColumnContentProvider("Item", 2, false));
	    columnContentProviders.add(new CharacteristicColumnContentProvider("Item", 3, false));
	    // Additional attributes for items are found through PartResolver, which lists the
	    // non-document items of the model.
	    columnContentProviders
		    .add(new AdditionalAttributesColumnContentProvider("Item.additionalAttributes", false,
			    new PartResolver()));
	    // Approved Manufacturer List Item
	    ApprovedManufacturerListItemResolver approvedManufacturerListItemResolver = new ApprovedManufacturerListItemResolver();
	    // One resolver instance serves every column of this group, its additional attributes
	    // column included, so its row counter carries over between columns. The counter restarts
	    // when the part changes and wraps after the part's last row, so repeated passes over the
	    // same part repeat the same row sequence.
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "manufacturerPartIdentifier", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "manufacturerPartUniqueIdentifier", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "manufacturerContactUniqueIdentifier", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "globalManufacturerPartStatusCode", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "globalManufacturerPartStatusCodeOther", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "globalPreferredStatusCode", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "description", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedManufacturerListItem",
		    "manufacturedBy", false, approvedManufacturerListItemResolver));
	    columnContentProviders.add(new AdditionalAttributesColumnContentProvider(
		    "ApprovedManufacturerListItem.additionalAttributes", false, approvedManufacturerListItemResolver));
	    // ManufacturerPart
	    ManufacturerPartResolver manufacturerPartResolver = new ManufacturerPartResolver();
	    // Like the group above, all manufacturer part columns share this single
	    // ManufacturerPartResolver and its counter.
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "manufacturerName",
		    true, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "manufacturerPartIdentifier", true, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "manufacturerPartUniqueIdentifier", false, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "manufacturerContactUniqueIdentifier", false, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "globalManufacturerPartStatusCode", true, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "globalManufacturerPartStatusCodeOther", false, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "referenceNotes",
		    false, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "manufacturerPartType", false, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "description", false,
		    manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "owner", false,
		    manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart",
		    "ownerContactUniqueIdentifier", false, manufacturerPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ManufacturerPart", "isTopLevel", false,
		    manufacturerPartResolver));
	    columnContentProviders.add(new AdditionalAttributesColumnContentProvider(
		    "ManufacturerPart.additionalAttributes", false, manufacturerPartResolver));
	    // ApprovedSupplierListItem
	    ApprovedSupplierListItemResolver approvedSupplierListItemResolver = new ApprovedSupplierListItemResolver();
	    // All approved supplier columns share this one resolver and its counter; it yields a
	    // different supplier entry for each row of an AML entry.
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedSupplierListItem",
		    "supplierPartIdentifier", false, approvedSupplierListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedSupplierListItem",
		    "supplierPartUniqueIdentifier", false, approvedSupplierListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedSupplierListItem",
		    "supplierPartContactUniqueIdentifier", false, approvedSupplierListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedSupplierListItem",
		    "globalSupplierPartStatusCode", false, approvedSupplierListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedSupplierListItem", "comments",
		    false, approvedSupplierListItemResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("ApprovedSupplierListItem", "suppliedBy",
		    false, approvedSupplierListItemResolver));
	    columnContentProviders.add(new AdditionalAttributesColumnContentProvider(
		    "ApprovedSupplierListItem.additionalAttributes", false, approvedSupplierListItemResolver));
	    // SupplierPart
	    SupplierPartResolver supplierPartResolver = new SupplierPartResolver();
	    // Supplier part columns share one resolver, which maps each row's supplier entry to its
	    // supplier part.
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "supplierPartIdentifier",
		    false, supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart",
		    "supplierPartUniqueIdentifier", false, supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "supplierName", false,
		    supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart",
		    "supplierContactUniqueIdentifier", false, supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart",
		    "globalSupplierPartStatusCode", false, supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "referenceNotes", false,
		    supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "supplierPartType",
		    false, supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "ownerName", false,
		    supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart",
		    "ownerContactUniqueIdentifier", false, supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "isTopLevel", false,
		    supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart", "description", false,
		    supplierPartResolver));
	    columnContentProviders.add(createResolverColumnContentProvider("SupplierPart",
		    "globalReturnProductInstructionCode", false, supplierPartResolver));
	    columnContentProviders.add(new AdditionalAttributesColumnContentProvider(
		    "SupplierPart.additionalAttributes", false, supplierPartResolver));

	}
    }

    @Override
    protected String getNameForConfigurationList() {
	// The display name comes from the message bundle under this key.
	return Messages.getString("ExportTypeNameManufacturerList");
    }

    /**
     * The package root expands to its direct tree children, and any other node stands for its own
     * tag object. Unless onlySelectedPart is set, each of these also brings in its BOM
     * descendants. The resulting list holds one entry per table row and is handed to every visible
     * provider.
     */
    protected TableModel createExportContent(PDXTreeNode pdxTree, boolean onlySelectedPart) {
	XMLTagObject object = ((RenderingObject) pdxTree.getUserObject()).getMyXMLTagObject();

	AbstractTableOrExportTypeConfiguration.ExtendedTableModel tableModel = new AbstractTableOrExportTypeConfiguration.ExtendedTableModel();
	// With no tag object behind the node, the freshly created model is returned without any
	// provider having filled it.
	if (object != null) {
	    // get childs
	    LinkedList list = new LinkedList();
	    // The package root tag itself gets no rows; only its children in the tree are exported.
	    if (object.hasTagID("ProductDataeXchangePackage")) {
		int childs = pdxTree.getChildCount();
		for (int i = 0; i < childs; i++) {
		    XMLTagObject part = ((RenderingObject) ((PDXTreeNode) pdxTree.getChildAt(i)).getUserObject())
			    .getMyXMLTagObject();
		    // addItem runs before addChilds, so a part's rows come before the rows of its BOM
		    // descendants.
		    addItem(list, part);
		    if (!onlySelectedPart) {
			addChilds(list, part);
		    }
		}
	    } else {
		addItem(list, object);
		if (!onlySelectedPart) {
		    addChilds(list, object);
		}
	    }
	    Iterator columnContentProviders = getColumnContentProviders().iterator();
	    while (columnContentProviders.hasNext()) {
		ColumnContentProvider columnContentProvider = (ColumnContentProvider) columnContentProviders.next();
		// Providers that are not visible add no column and never see the list.
		if (columnContentProvider.isVisible()) {
		    columnContentProvider.createTableColumn(tableModel, list);
		}
	    }
	    // remove identical lines
	    for (int i = 0; i < tableModel.getRowCount(); i++) {
		// Row j is compared with the earlier row i in every column after Util.notNull. Only a row
		// equal in all columns is removed, so the first occurrence survives.
		for (int j = i + 1; j < tableModel.getRowCount(); j++) {
		    boolean remove = true;
		    for (int x = 0; x < tableModel.getColumnCount(); x++) {
			if (!Util.notNull(tableModel.getValueAt(i, x)).equals(
				Util.notNull(tableModel.getValueAt(j, x)))) {
			    remove = false;
			}
		    }
		    if (remove) {
			tableModel.removeRow(j);
			// removeRow moves later rows up, so j steps back to test the row that now sits at
			// position j.
			j--;
		    }
		}
	    }
	}
	return tableModel;
    }

    /**
     * Add all childs (of the BOM) of the given XMLTagObject to the list
     * 
     * @param list
     *            All items will be added to this list
     * @param object
     *            The object of the items
     */
    private void addChilds(List list, XMLTagObject object) {
	// Only the BillOfMaterial child is followed. A part without one adds nothing, and each bill
	// entry is mapped to its item through the entry's PDXModel.
	XMLTagObject bom = XMLTagObject.getObject(object.getChildObjects(), "BillOfMaterial");
	if (bom != null) {
	    // get parts for all bom items
	    Iterator iterator = bom.getChildObjects().iterator();
	    while (iterator.hasNext()) {
		XMLTagObject next = (XMLTagObject) iterator.next();
		XMLTagObject item = next.getPDXModel().getItemForBillOfMaterialItem(next);
		// Unresolved entries and document items are skipped together with everything below them.
		if ((item != null) && !DocumentDetector.isDocumentTag(item)) {
		    addItem(list, item);
		    // Recursing right after adding gives depth-first order: an item's whole subtree
		    // precedes its next sibling.
		    addChilds(list, item);
		}
	    }
	}
    }

    /**
     * Adds the item to the list once for every row it needs: one row per
     * approved manufacturer list item plus one for every further approved
     * supplier of the manufacturer parts, but at least one row.
     * 
     * @param list
     *            List the item will be added to
     * @param object
     *            The XMLObject to add
     */
    private void addItem(List list, XMLTagObject object) {
	// The count starts at the number of AML entries. Each entry whose manufacturer part has an
	// ApprovedSupplierList then adds size - 1, because its first supplier shares the entry's row.
	// Example: two entries, the first with three suppliers and the second without a manufacturer
	// part, give 2 + (3 - 1) = 4 rows.
	int approvedSuppliers = 0;
	// get manufacturer part
	XMLTagObject parts = XMLTagObject.getObject(object.getChildObjects(), "ApprovedManufacturerList");
	if (parts != null) {
	    List manuParts = parts.getChildObjects();
	    approvedSuppliers += manuParts.size();
	    Iterator iterator = manuParts.iterator();
	    while (iterator.hasNext()) {
		XMLTagObject part = (XMLTagObject) iterator.next();
		// Entries whose manufacturer part cannot be resolved keep their single row and add no
		// supplier rows.
		XMLTagObject manuPart = part.getPDXModel().getManufacturerPartForApprovedManufacturerListItem(part);
		if (manuPart != null) {
		    // then the approvedSupplierList
		    XMLTagObject supparts = XMLTagObject.getObject(manuPart.getChildObjects(),
			    "ApprovedSupplierList");
		    if (supparts != null) {
			List suppList = supparts.getChildObjects();
			// An empty supplier list subtracts one, matching the zero rows getRowItems gives such
			// an entry.
			approvedSuppliers += suppList.size() - 1;
		    }
		}
	    }
	}
	// A part without an AML, or whose entries net to zero rows, still gets one row, for which
	// getRowItems returns three nulls.
	if (approvedSuppliers == 0) {
	    approvedSuppliers++;
	}
	// add object n*
	for (int i = 0; i < approvedSuppliers; i++) {
	    // The same reference is added repeatedly, so rows of one part are told apart only by the
	    // order of resolver calls, not by the list entry.
	    list.add(object);
	}
    }

    /**
     * Returns the approved manufacturer list item, its manufacturer part and the approved supplier
     * list item of the given row of the part, with rows counted as in addItem. Entries that do not
     * exist are null. Returns null when the part has fewer rows.
     */
    private static XMLTagObject[] getRowItems(XMLTagObject object, int row) {
	// Walks the AML entries, subtracting each entry's row count from index until index falls
	// inside one entry. With the four-row example from addItem, row 3 passes the first entry (3 -
	// 3 = 0) and lands on the second, giving {second entry, null, null}.
	XMLTagObject parts = XMLTagObject.getObject(object.getChildObjects(), "ApprovedManufacturerList");
	int index = row;
	if (parts != null) {
	    Iterator iterator = parts.getChildObjects().iterator();
	    while (iterator.hasNext()) {
		XMLTagObject part = (XMLTagObject) iterator.next();
		XMLTagObject manuPart = part.getPDXModel().getManufacturerPartForApprovedManufacturerListItem(part);
		// A missing manufacturer part and a missing supplier list are treated alike: one row with
		// a null supplier entry.
		XMLTagObject supparts = (manuPart == null) ? null : XMLTagObject.getObject(
			manuPart.getChildObjects(), "ApprovedSupplierList");
		List suppList = (supparts == null) ? null : supparts.getChildObjects();
		int rows = (suppList == null) ? 1 : suppList.size();
		// An entry with an empty supplier list spans zero rows, so this test never selects it.
		if (index < rows) {
		    return new XMLTagObject[] { part, manuPart,
			    (suppList == null) ? null : (XMLTagObject) suppList.get(index) };
		}
		index -= rows;
	    }
	}
	// A part without rows of its own still gets one row, as in addItem.
	return (row == 0) ? new XMLTagObject[3] : null;
    }

    /**
     * Resolver for a Part within the items list. The top XMLObject (the main
     * XMLObject of the PDXModel) holds the list with the parts.
     */
    public static class PartResolver extends EmptyResolver {

	/**
	 * Collects the non-document children of the main object's Items element, or an empty list when
	 * there is no Items element.
	 */
	public List resolveAdditionalAttributesParents(PDXModel model) {
	    List list = new LinkedList();
	    XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
	    if (items != null) {
		Iterator iterator = items.getChildObjects().iterator();
		while (iterator.hasNext()) {
		    XMLTagObject next = (XMLTagObject) iterator.next();
		    if (!DocumentDetector.isDocumentTag(next)) {
			list.add(next);
		    }
		}
	    }
	    return list;
	}

    }

    /**
     * Resolver for the ApprovedManufacturerListItem elements
     */
    public static class ApprovedManufacturerListItemResolver extends EmptyResolver {

	/**
	 * Part passed on the previous call; a different part restarts the row counter.
	 */
	private XMLTagObject lastObject = null;

	/**
	 * Row of the part for the next call, counted as in addItem. It wraps to 0 after the part's
	 * last row.
	 */
	private int count = 0;

	/**
	 * Returns the AML entry of the part's current row and advances the counter. When the counter
	 * runs past the part's rows, getRowItems returns null and the counter wraps to 0. Calls for a
	 * four-row part therefore yield rows 0, 1, 2, 3, 0, 1 and so on.
	 */
	public XMLTagObject resolveXMLTagObjectLink(XMLTagObject object) {
	    // object is the Part
	    if ((lastObject == null) || !lastObject.equals(object)) {
		count = 0;
	    }
	    lastObject = object;
	    XMLTagObject[] row = getRowItems(object, count);
	    if (row == null) {
		count = 0;
		row = getRowItems(object, count);
	    }
	    count++;
	    // Null for a part with no AML rows; a part's supplier rows after the first return the same
	    // entry again.
	    return row[0];
	}

	/**
	 * Gathers the AML entries of every child of Items, item by item and in list order.
	 */
	public List resolveAdditionalAttributesParents(PDXModel model) {
	    List list = new LinkedList();
	    XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
	    if (items != null) {
		Iterator iterator = items.getChildObjects().iterator();
		while (iterator.hasNext()) {
		    XMLTagObject item = (XMLTagObject) iterator.next();
		    XMLTagObject parts = XMLTagObject.getObject(item.getChildObjects(), "ApprovedManufacturerList");
		    if (parts != null) {
			list.addAll(parts.getChildObjects());
		    }
		}
	    }
	    return list;
	}

    }

    /**
     * Resolver for the Manufacturer Part
     */
    public static class ManufacturerPartResolver extends EmptyResolver {

	private XMLTagObject lastObject = null;

	/**
	 * Row counter for the current part, kept apart from the other resolvers' counters and wrapped
	 * the same way.
	 */
	private int count = 0;

	/**
	 * Uses the same row walk as the AML resolver but returns the row's manufacturer part. That
	 * part is null when the entry's link does not resolve or when the part has no AML rows.
	 */
	public XMLTagObject resolveXMLTagObjectLink(XMLTagObject object) {
	    // object is the Part
	    if ((lastObject == null) || !lastObject.equals(object)) {
		count = 0;
	    }
	    lastObject = object;
	    XMLTagObject[] row = getRowItems(object, count);
	    if (row == null) {
		count = 0;
		row = getRowItems(object, count);
	    }
	    count++;
	    return row[1];
	}

	/**
	 * Lists the children of the main object's ManufacturerParts element, or nothing when that
	 * element is absent.
	 */
	public List resolveAdditionalAttributesParents(PDXModel model) {
	    List list = new LinkedList();
	    XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "ManufacturerParts");
	    if (items != null) {
		list.addAll(items.getChildObjects());
	    }
	    return list;
	}

    }

    /**
     * Resolver for an ApprovedSupplierListItem
     */
    public static class ApprovedSupplierListItemResolver extends EmptyResolver {

	private XMLTagObject lastObject = null;

	/**
	 * supplierCount is the row of the part for the next call, counted as in addItem, and wraps to 0
	 * after the part's last row, so each manufacturer entry is followed by all of its suppliers.
	 */
	private int supplierCount = 0;

	/**
	 * Rows inside one AML entry share row[0] and row[1] from getRowItems but differ in row[2], so
	 * this column changes while the manufacturer columns repeat.
	 */
	public XMLTagObject resolveXMLTagObjectLink(XMLTagObject object) {
	    // object is the Part
	    // The counter restarts only when the part changes.
	    if ((lastObject == null) || !lastObject.equals(object)) {
		supplierCount = 0;
	    }
	    lastObject = object;
	    XMLTagObject[] row = getRowItems(object, supplierCount);
	    if (row == null) {
		supplierCount = 0;
		row = getRowItems(object, supplierCount);
	    }
	    supplierCount++;
	    // The result is null when the manufacturer part or its ApprovedSupplierList is missing.
	    return row[2];
	}

	/**
	 * Follows Items, then each item's AML entries and their manufacturer parts, to collect every
	 * ApprovedSupplierList entry. Entries without a manufacturer part or a supplier list add
	 * nothing.
	 */
	public List resolveAdditionalAttributesParents(PDXModel model) {
	    List list = new LinkedList();
	    XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "Items");
	    if (items != null) {
		Iterator iterator2 = items.getChildObjects().iterator();
		while (iterator2.hasNext()) {
		    XMLTagObject next = (XMLTagObject) iterator2.next();
		    XMLTagObject parts = XMLTagObject.getObject(next.getChildObjects(), "ApprovedManufacturerList");
		    if (parts != null) {
			// Manufacturer
			Iterator iterator = parts.getChildObjects().iterator();
			while (iterator.hasNext()) {
			    XMLTagObject tagObject = (XMLTagObject) iterator.next();
			    XMLTagObject manuPart = tagObject.getPDXModel()
				    .getManufacturerPartForApprovedManufacturerListItem(tagObject);
			    if (manuPart != null) {
				XMLTagObject suppParts = XMLTagObject.getObject(manuPart.getChildObjects(),
					"ApprovedSupplierList");
				if (suppParts != null) {
				    list.addAll(suppParts.getChildObjects());
				}
			    }
			}

		    }
		}
	    }
	    return list;
	}
    }

    /**
     * Resolver for a supplier part
     */
    public static class SupplierPartResolver extends EmptyResolver {

	private XMLTagObject lastObject = null;

	private int supplierCount = 0;

	/**
	 * Walks the rows like the other resolvers, then maps the row's supplier entry to its supplier
	 * part through the part's PDXModel. The result is null when the row has no supplier entry.
	 */
	public XMLTagObject resolveXMLTagObjectLink(XMLTagObject object) {
	    // object is the Part
	    XMLTagObject toFind = null;
	    if ((lastObject == null) || !lastObject.equals(object)) {
		supplierCount = 0;
	    }
	    lastObject = object;
	    XMLTagObject[] row = getRowItems(object, supplierCount);
	    if (row == null) {
		supplierCount = 0;
		row = getRowItems(object, supplierCount);
	    }
	    supplierCount++;
	    XMLTagObject suppItem = row[2];
	    if (suppItem != null) {
		toFind = object.getPDXModel().getSupplierPartForApprovedSupplierListItem(suppItem);
	    }
	    return toFind;
	}

	/**
	 * Lists the children of the main object's SupplierParts element, or nothing when that element
	 * is absent.
	 */
	public List resolveAdditionalAttributesParents(PDXModel model) {
	    List list = new LinkedList();
	    XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), "SupplierParts");
	    if (items != null) {
		list.addAll(items.getChildObjects());
	    }
	    return list;
	}
    }

}
