/*
 * Builds the tree children and display panels for the documents of an XML tag, plus attachments
 * reached through approved manufacturer and supplier lists. Both addNodeChildsImpl and
 * createDisplayContentImpl first fill two lazily built lists and then output in the same order:
 * document items, the inherited direct attachments unless they are suppressed, then linked
 * attachments. In top-level mode documents come from "Items" children whose isTopLevel value is
 * "Yes". Otherwise they come from "BillOfMaterial" entries resolved through the model, and a map
 * remembers the bill-of-material entry for each document. Linked attachments are gathered only
 * outside top-level mode.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.apollo.util.DocumentDetector;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

public class DocumentsRendering extends AttachmentsRendering {

	private List                 documentItemsList     = null;
	/**
	 * Maps each document item tag to the bill-of-material entry it was resolved from. It is filled
	 * only in non-top-level mode, so in top-level mode every lookup returns null.
	 */
	private HashMap              fBOMChache            = null;
	private List                 linkedAttachmentsList = null;
	/**
	 * Decides which child tag createDocumentsList reads and whether createLinkedAttachmentsList
	 * gathers anything.
	 */
	private boolean              isTopLevel;
	/**
	 * When true, the attachment nodes and panels inherited from AttachmentsRendering are skipped,
	 * while documents and linked attachments are still shown.
	 */
	private boolean              fSuppressDirectAttachments;


	/**
	 * Same as passing false for suppressDirectAttachments, so direct attachments are shown.
	 */
	public DocumentsRendering(boolean forTopLevel, XMLTagObject myTag) {
		this(forTopLevel, myTag, false);
	}

	public DocumentsRendering(boolean forTopLevel, XMLTagObject myTag, boolean suppressDirectAttachments) {
		super(myTag);
		setTopLevel(forTopLevel);
		this.fSuppressDirectAttachments = suppressDirectAttachments;
	}

	protected void addNodeChildsImpl(PDXTreeNode parentNode) {
		createDocumentsList();
		for (int i = 0; i < getDocumentItemsList().size(); i++) {
			XMLTagObject itemTag = (XMLTagObject) getDocumentItemsList().get(i);
			// In top-level mode the map is empty, so DocumentRendering receives a null
			// bill-of-material tag here.
			XMLTagObject bomItemTag = (XMLTagObject)fBOMChache.get( itemTag );
			DocumentRendering documentHolder = new DocumentRendering(bomItemTag, itemTag);
			PDXTreeNode chid = new PDXTreeNode(documentHolder, false, 4, parentNode.getTree());
			parentNode.add(chid);
		}

		if (!this.fSuppressDirectAttachments) {
			// Direct attachments go between the documents and the linked attachments, the same
			// order createDisplayContentImpl uses for panels.
			super.addNodeChildsImpl(parentNode);
		}

		createLinkedAttachmentsList();
		for (int i = 0; i < getLinkedAttachmentsList().size(); i++) {
			XMLTagObject dbim = (XMLTagObject) getLinkedAttachmentsList().get(i);
			LinkedAttachmentRendering attachment = new LinkedAttachmentRendering(dbim);
			PDXTreeNode chid = new PDXTreeNode(attachment, false, 41, parentNode.getTree());
			parentNode.add(chid);
		}
	}

	protected void createDisplayContentImpl(List panelList) {

		createDocumentsList();
		List documentItems = getDocumentItemsList();
		// No documents panel is added when no document items were found.
		if ((documentItems != null) && (!documentItems.isEmpty())) {

			// Generate a table from the documents list.
			String tableID = "documents";
			// The selected UI profile builds the table from the "documents" configuration ID, and
			// the same ID is passed on when the panel is generated.
			JTable table = UIConfigurationManager.getInstance()
					.getSelectedProfile()
					.createTable(this, tableID, documentItems);

			generateCompleteTablePanelAndAddToList(panelList, Messages.getString("PanelBodTitle"), table, tableID);
		}

		if (!this.fSuppressDirectAttachments) {
			super.createDisplayContentImpl(panelList);
		}

		createLinkedAttachmentsList();
		List linkAttachments = getLinkedAttachmentsList();
		if ((linkAttachments != null) && (!linkAttachments.isEmpty())) {

			// Generate a table from the attachments list.
			String tableID = "attachments";
			JTable table = UIConfigurationManager.getInstance()
					.getSelectedProfile()
					.createTable(this, tableID, linkAttachments);

			generateCompleteTablePanelAndAddToList(panelList, Messages.getString("PanelBolaTitle"), table, tableID);
		}
	}

	/**
	 * Runs only while the list is null, so repeated calls from tree building and panel building
	 * reuse the first result; the map is recreated at the same moment so both stay consistent.
	 */
	private void createDocumentsList() {

		if (getDocumentItemsList() == null) {
			setDocumentItemsList(new LinkedList());
			fBOMChache = new HashMap();

			List objects;
			if (isTopLevel()) {
				objects = getMyXMLTagObject().getChildObjects();
				XMLTagObject itemsTag = XMLTagObject.getObject(objects, "Items");
				if (itemsTag != null) {
					for (int i = 0; i < itemsTag.getChildObjects().size(); i++) {
						XMLTagObject tag = (XMLTagObject) itemsTag.getChildObjects().get(i);

						// Only display those that are
						// marked as top level
						if ("Yes".equals(tag.getValue("isTopLevel"))) {
							if (DocumentDetector.isDocumentTag(tag)) {
								getDocumentItemsList().add(tag);
							}
						}
					}
				}
			} else {
				objects = getMyXMLTagObject().getChildObjects();
				XMLTagObject bolTag = XMLTagObject.getObject(objects, "BillOfMaterial");
				if (bolTag != null) {
					for (int i = 0; i < bolTag.getChildObjects().size(); i++) {
						XMLTagObject bomItem = (XMLTagObject) bolTag.getChildObjects().get(i);
						// See if the bill of material
						// item has a corresponding
						// item
						XMLTagObject tag = bomItem.getPDXModel().getItemForBillOfMaterialItem(bomItem);
						// Entries with no matching item, or whose item is not a document, are
						// dropped. If two entries resolve to equal item tags, the list holds the
						// item twice but the map keeps only the later entry, so both nodes get
						// that entry.
						if (tag != null) {
							if (DocumentDetector.isDocumentTag(tag)) {
								fBOMChache.put(tag, bomItem);
								getDocumentItemsList().add(tag);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Walks each approved manufacturer list entry to its manufacturer part and adds that part's
	 * attachments. Then, for each approved supplier list entry under that part, it adds the
	 * supplier part's attachments. Nothing removes duplicates, so an attachment reached by two
	 * paths is listed twice.
	 */
	private void createLinkedAttachmentsList() {

		if (getLinkedAttachmentsList() == null) {
			setLinkedAttachmentsList(new LinkedList());

			if (isTopLevel()) {
				// Returning after the empty list is set keeps the field non-null, so later calls
				// do not repeat the check and top-level mode shows no linked attachments.
				return;
			}

			XMLTagObject alTag =
					XMLTagObject.getObject(getMyXMLTagObject().getChildObjects(), "ApprovedManufacturerList");
			if (alTag != null) {
				List alList = alTag.getChildObjects();
				for (Iterator alIterator = alList.iterator(); alIterator.hasNext();) {
					XMLTagObject alItem = (XMLTagObject) alIterator.next();
					XMLTagObject mITag = alItem.getPDXModel().getManufacturerPartForApprovedManufacturerListItem(alItem);
					if (mITag != null) {
						List attList = getAttachmentObjects(mITag);
						if (attList != null) {
							getLinkedAttachmentsList().addAll(attList);
						}
						XMLTagObject aslTag = XMLTagObject.getObject(mITag.getChildObjects(), "ApprovedSupplierList");
						if (aslTag != null) {
							List aslList = aslTag.getChildObjects();
							for (Iterator aslIterator = aslList.iterator(); aslIterator.hasNext();) {
								XMLTagObject aslItem = (XMLTagObject) aslIterator.next();
								XMLTagObject sITag =
										aslItem.getPDXModel().getSupplierPartForApprovedSupplierListItem(aslItem);
								if (sITag != null) {
									attList = getAttachmentObjects(sITag);
									if (attList != null) {
										getLinkedAttachmentsList().addAll(attList);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private List getDocumentItemsList() {

		return documentItemsList;
	}

	private void setDocumentItemsList(List documentItemsList) {

		if (Util.checkObject(documentItemsList)) {
			this.documentItemsList = documentItemsList;
		}
	}

	private List getLinkedAttachmentsList() {

		return linkedAttachmentsList;
	}

	private void setLinkedAttachmentsList(List linkedAttachmentsList) {

		if (Util.checkObject(linkedAttachmentsList)) {
			this.linkedAttachmentsList = linkedAttachmentsList;
		}
	}

	private boolean isTopLevel() {
		return this.isTopLevel;
	}

	private void setTopLevel(boolean topLevel) {
		this.isTopLevel = topLevel;
	}

}
