package de.alvivik.apollo.rendering;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Die Darstellungsklasse für die Anhänge innerhalb einer PDX-Datei.
 */
public class AttachmentsRendering extends RenderingObject {

	/**
	 * Liste der Anhänge innerhalb der PDX-Datei.
	 */
	private List attachmentsList = null;

	/**
	 * Der Standardkonstruktor.
	 * 
	 * @param myXMLTagObject
	 *            das XMLTagObject, auf dem dieses Objekt basiert.
	 */
	public AttachmentsRendering(XMLTagObject myXMLTagObject) {
		super(myXMLTagObject);
	}

	protected void addNodeChildsImpl(PDXTreeNode baseNode) {
		//Erzeuge die Liste der Anhänge
		createAttachmentsList();

		//Erzeuge den Unterbaum mit den Anhängen
		for (int i = 0; i < getAttachmentsList().size(); i++) {
			// Each attachment gets its own AttachmentRendering and tree node, in list order.
			XMLTagObject object = (XMLTagObject) getAttachmentsList().get(i);
			AttachmentRendering rendering = new AttachmentRendering(object);
			PDXTreeNode node= new PDXTreeNode(rendering, false, 0, baseNode.getTree());
			baseNode.add(node);
		}
	}

	protected JComponent createDisplayContent() {
		List panels = new LinkedList();

		createDisplayContentImpl(panels);

		return generateListedPanel(panels);
	}

	protected void createDisplayContentImpl(List panels) {
		//Erzeuge die Liste der Anhänge
		createAttachmentsList();

		//Erzeuge die verschiedenen Daten innerhalb der Panels
		List childs = getAttachmentsList();
		// No table panel is added when there are no attachments.
		if (childs != null && !childs.isEmpty()) {
			String tableID = "attachments"; //$NON-NLS-1$
			JTable table = UIConfigurationManager.getInstance()
					.getSelectedProfile().createTable(this, tableID, childs);
			generateCompleteTablePanelAndAddToList(panels, Messages.getString("PanelBoaTitle"), table, tableID); //$NON-NLS-1$
		}
	}

	/**
	 * Erzeugt als Unterobjekte die Liste der Anhänge.
	 */
	protected void createAttachmentsList() {
		// The list is built only once. The tree and the table both call this, and whichever runs
		// first fills the list. A missing Attachments element leaves an empty, non-null list, so
		// the lookup is not repeated.
		if (getAttachmentsList() == null) {
			setAttachmentsList(new LinkedList());
			List childs = getAttachmentObjects(getMyXMLTagObject());
			if (childs != null) {
				// The children are copied into this object's own list, so that list can change
				// without touching the XML object's child list.
				getAttachmentsList().addAll(childs);
			}
		}
	}

	/**
	 * Liefert eine Liste mit allen einzelnen Anhängen.
	 * 
	 * @param object
	 *            das allgemeine PDX-Objekt, in dem die Anhänge enthalten sind.
	 * 
	 * @return Liste mit den einzelnen Anhängen.
	 */
	protected List getAttachmentObjects(XMLTagObject object) {
		XMLTagObject attachmentsObject = XMLTagObject.getObject(object.getChildObjects(),
				"Attachments"); //$NON-NLS-1$
		if (attachmentsObject != null) {
			return attachmentsObject.getChildObjects();
		} else {
			return null;
		}
	}

	public String toString() {
		return Messages.getString("DocumentsName"); //$NON-NLS-1$
	}

	/**
	 * Liefert die Liste der Anhänge.
	 * 
	 * @return die Liste der Anhänge.
	 */
	private List getAttachmentsList() {
		return attachmentsList;
	}

	/**
	 * Setzt die Liste der Anhänge.
	 * 
	 * @param attachmentsList
	 *            die Liste der Anhänge.
	 */
	private void setAttachmentsList(List attachmentsList) {
		if (Util.checkObject(attachmentsList)) {
			this.attachmentsList = attachmentsList;
		}
	}
}
