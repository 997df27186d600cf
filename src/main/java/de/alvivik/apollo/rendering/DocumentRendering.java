/*
 * Renders one document, optionally together with the bill-of-material item that references it. Its
 * node gets child nodes for parts, referenced documents and change history, then one leaf per
 * attachment, sorted by label with a collator for the selected language. The display stacks the
 * document's attributes, owner contact, additional attributes and an attachments table, then the
 * BOM item's attributes below a titled separator. The attachment list is built on first use and
 * shared by the tree and the display. getDisplayContent places a toolbar above the content when
 * custom buttons exist.
 */
package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.Messages;
import de.alvivik.tools.TitledSeparator;
import de.alvivik.tools.Util;

import java.awt.Dimension;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

/**
 * The rendering capsle for one document
 */
public class DocumentRendering extends AbstractItemRendering {

    public DocumentRendering(XMLTagObject bomItem, XMLTagObject myXMLTagObject) {
	super(myXMLTagObject);
	// May be null, in which case the display has no bill-of-material section.
	fBillOfMaterialItem = bomItem;
    }

    /**
     * {@inheritDoc}
     */
    protected void addNodeChildsImpl(PDXTreeNode curNode) {
	XMLTagObject mainObject = getMyXMLTagObject();

	// PartObjects
	PartsRendering parts = new PartsRendering(mainObject);
	curNode.add(new PDXTreeNode(parts, true, 11, 12, curNode.getTree()));

	// Referenced Documents
	DocumentsRendering refPartObjects = new DocumentsRendering(false, mainObject, true);
	curNode.add(new PDXTreeNode(refPartObjects, true, 5, 6, curNode.getTree()));

	// change history
	ChangeHistoryRendering changeHistory = new ChangeHistoryRendering(mainObject);
	curNode.add(new PDXTreeNode(changeHistory, true, 39, 40, curNode.getTree()));

	// the attachments
	createAttachmentsList();
	List attachmentObjects = new ArrayList();
	for (int cnt = 0; cnt < getAttachments().size(); cnt++) {
	    attachmentObjects.add(new AttachmentRendering((XMLTagObject) getAttachments().get(cnt)));
	}

	// sortiere die Liste und füge die Anhänge in den Baum ein
	final Collator studiesCollator = Collator.getInstance(LanguageSupport.getSelectedLanguage());
	// Sorting compares the toString labels of the AttachmentRendering wrappers, so tree order
	// follows those labels under the collator, not the order in the XML.
	Collections.sort(attachmentObjects, new Comparator() {
	    public int compare(Object o1, Object o2) {
		return Util.compare(studiesCollator, o1.toString(), o2.toString());
	    }
	});

	for (int cnt = 0; cnt < attachmentObjects.size(); cnt++) {
	    curNode.add(new PDXTreeNode((RenderingObject) attachmentObjects.get(cnt), false, 0,
		    curNode.getTree()));
	}
    }

    /**
     * {@inheritDoc}
     */
    protected JComponent createDisplayContent() {
	List distPanelList = new LinkedList();

	// first the document
	XMLTagObject mainObject = getMyXMLTagObject();
	String ownerContactRef = null;
	// The document section, including the attachments table, is built only when a tag object
	// exists.
	if (mainObject != null) {
	    // setup the content table
	    DefaultTableModel tableModel = generateNewTableModel(true);

	    Set keys = mainObject.getKeys();
	    Iterator it = keys.iterator();

	    Object key = null;
	    while (it.hasNext()) {
		key = it.next();

		// The owner reference is remembered while the row for the same key is still added below,
		// so it appears both as a row and as a contact panel.
		if ("ownerContactUniqueIdentifier".equals(key)) {
		    ownerContactRef = (String) mainObject.getValue(key);
		}

		tableModel.addRow(new Object[] { key, mainObject.getValue(key) });
	    }

	    generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelGeneralTitle"), tableModel);

	    if (ownerContactRef != null) {
		generateCompleteContactsTablesAndAddToList(distPanelList, ownerContactRef, Messages
			.getString("PanelOwnerContactTitle"));
	    }

	    appendAdditionalAttributePanels(distPanelList, Messages.getString("PanelGeneralTitle"));

	    // If the tree children were already built, the same list is reused rather than read again.
	    createAttachmentsList();
	    List attachments = getAttachments();
	    if (!attachments.isEmpty()) {
		String columnIdentifier = "attachments";
		JTable table = UIConfigurationManager.getInstance().getSelectedProfile().createTable(this,
			columnIdentifier, attachments);
		generateCompleteTablePanelAndAddToList(distPanelList, Messages.getString("PanelBoaTitle"), table,
			columnIdentifier);
	    }
	}

	// the bill of material item
	List bomPanelList = new LinkedList();
	if (fBillOfMaterialItem != null) {
	    // setup the content table
	    DefaultTableModel tableModel = generateNewTableModel(true);

	    Set keys = fBillOfMaterialItem.getKeys();
	    Iterator it = keys.iterator();
	    Object key = null;
	    while (it.hasNext()) {
		key = it.next();
		tableModel.addRow(new Object[] { key, fBillOfMaterialItem.getValue(key) });
	    }

	    generateCompleteTablePanelAndAddToList(bomPanelList, Messages.getString("PanelGeneralTitle"), tableModel);

	    appendAdditionalAttributePanels(bomPanelList, fBillOfMaterialItem, Messages
		    .getString("PanelGeneralTitle"));

	}

	// The separator is added only when both sections produced panels; with only one section
	// present, no separator is inserted.
	if (distPanelList.size() > 0 && bomPanelList.size() > 0) {
	    // separator
	    distPanelList.add(new TitledSeparator(Messages.getString("DocumentListData")));
	}
	distPanelList.addAll(bomPanelList);

	return generateListedPanel(distPanelList);
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getDisplayContent() {
	// With no custom buttons the content is returned directly, without a wrapping panel or
	// toolbar.
	List customButtons = getCustomToolbarButtons();
	if (customButtons.size() > 0) {
	    JPanel retPanel = new JPanel();
	    retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));

	    retPanel.add(createToolbar(customButtons));
	    // A fixed 10-pixel vertical gap separates the toolbar from the content below it.
	    retPanel.add(Box.createRigidArea(new Dimension(0, 10)));
	    retPanel.add(createDisplayContent());

	    return retPanel;
	} else {
	    return createDisplayContent();
	}
    }

    protected JToolBar createToolbar(List customButtons) {
	JToolBar retToolbar = new JToolBar();
	retToolbar.setFloatable(false);
	retToolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

	// The leading glue pushes the buttons toward the right end of the toolbar.
	retToolbar.add(Box.createHorizontalGlue());
	Dimension separatorDim = new Dimension(10, 0);
	Iterator iter = customButtons.iterator();
	while (iter.hasNext()) {
	    JButton button = (JButton) iter.next();
	    retToolbar.add(button);
	    // Separators go only between buttons, so three buttons get two 10-pixel separators.
	    if (iter.hasNext()) {
		retToolbar.addSeparator(separatorDim);
	    }
	}

	return retToolbar;
    }

    /**
     * Creates the list of the attachment XMLTagObjects from the main document object The list will be empty
     * when this object is empty.
     */
    private void createAttachmentsList() {
	// Runs only once: after the first call the list exists, even if empty, and later calls keep it
	// unchanged.
	if (getAttachments() == null) {
	    // Set before filling, so an empty list exists even when there is no tag object or no
	    // Attachments child.
	    setAttachments(new LinkedList());

	    XMLTagObject curObject = getMyXMLTagObject();
	    if (curObject != null) {
		XMLTagObject partObjectListTag = XMLTagObject.getObject(curObject.getChildObjects(), "Attachments");

		if (partObjectListTag != null) {
		    List refList = partObjectListTag.getChildObjects();

		    for (int cnt = 0; cnt < refList.size(); cnt++) {
			// Copies each child reference into this object's own list instead of keeping the child
			// list itself.
			getAttachments().add(refList.get(cnt));
		    }
		}
	    }
	}
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	// The label is the itemIdentifier value, cast to String.
	return (String) getMyXMLTagObject().getValue("itemIdentifier");
    }

    /**
     * Liefert die Liste der Anhänge.
     * 
     * @return die Liste der Anhänge.
     */
    private List getAttachments() {
	return attachments;
    }

    /**
     * Setzt die Liste der Anhänge.
     * 
     * @param pHistory
     *            die gesetzte Liste der Anhänge.
     */
    private void setAttachments(List pHistory) {
	if (Util.checkObject(pHistory)) {
	    attachments = pHistory;
	}
    }

    /**
     * Null means the list has not been built yet; createAttachmentsList replaces it with a list.
     */
    private List attachments = null; // of XMLTagObjects

    /**
     * The bill-of-material item displayed beneath the document's own data.
     */
    private XMLTagObject fBillOfMaterialItem;

}
// EOF
