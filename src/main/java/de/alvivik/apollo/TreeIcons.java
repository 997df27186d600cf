/*
 * Maps integer icon ids to image icons for tree nodes, in a small or a big size. The public
 * getIcon and getIconBig pass SMALL or BIG to a private getIcon. That method turns the size into a
 * folder prefix through getIconSizeFolderName, then picks a PNG file under images/tree/ by id.
 * Several ids reuse another id's image by calling the private getIcon again with the same size. No
 * icon is kept in this class, so each request goes to Util.createImageIcon again, and an unknown
 * id yields null.
 */
package de.alvivik.apollo;

import de.alvivik.tools.Util;

import javax.swing.Icon;

/**
 * this class is used to store icons for the trees of the application. The icons can be fetched by passing
 * the various icon type constants to the getIcon() and getIconBig() methods.
 *
 */

public class TreeIcons {
    /** Attachment Icon */
    public static final int ATTACHMENT = 0;

    /** Change Icon */
    public static final int CHANGE = 1;

    /** Changes Icon */
    public static final int CHANGES = 2;

    /** Empty Changes Icon */
    public static final int CHANGES_EMPTY = 3;

    /** Document Icon */
    public static final int DOCUMENT = 4;

    /** Documents Icon */
    public static final int DOCUMENTS = 5;

    /** Empty Documents Icon */
    public static final int DOCUMENTS_EMPTY = 6;

    /** Manufacturer Icon */
    public static final int MANUFACTURER = 7;

    /** Manufacturers Icon */
    public static final int MANUFACTURERS = 8;

    /** Empty Manufacturers Icon */
    public static final int MANUFACTURERS_EMPTY = 9;

    /** Part Icon */
    public static final int PART = 10;

    /** Parts Icon */
    public static final int PARTS = 11;

    /** Empty Parts Icon */
    public static final int PARTS_EMPTY = 12;

    /** PDXPackage Icon */
    public static final int PDX_PACKAGE = 13;

    /** Characteristics Icon */
    public static final int CHARACTERISTICS = 14;

    /** Empty Characteristics Icon */
    public static final int CHARACTERISTICS_EMPTY = 15;

    /** Measured Characteristic Icon */
    public static final int MEASURED_CHARACTERISTIC = 16;

    /** Ranged Characteristic Icon */
    public static final int RANGED_CHARACTERISTIC = 17;

    /** Enumerated Characteristic Icon */
    public static final int ENUMERATED_CHARACTERISTIC = 18;

    /** Textual Characteristic Icon */
    public static final int TEXTUAL_CHARACTERISTIC = 19;

    /** Supplier Icon */
    public static final int SUPPLIER = 20;

    /** Suppliers Icon */
    public static final int SUPPLIERS = 21;

    /** Empty Suppliers Icon */
    public static final int SUPPLIERS_EMPTY = 22;

    /** AffectedItem Icon */
    public static final int AFFECTED_ITEM = 23;

    /** AffectedItems Icon */
    public static final int AFFECTED_ITEMS = 24;

    /** Empty AffectedItems Icon */
    public static final int AFFECTED_ITEMS_EMPTY = 25;

    /** Approver Icon */
    public static final int APPROVER = 26;

    /** Approvers Icon */
    public static final int APPROVERS = 27;

    /** Empty Approvers Icon */
    public static final int APPROVERS_EMPTY = 28;

    /** Attachment Markups Icon */
    public static final int ATTACHMENT_MARKUPS = 29;

    /** Empty Attachment Markups Icon */
    public static final int ATTACHMENT_MARKUPS_EMPTY = 30;

    /** Bom Markups Icon */
    public static final int BOM_MARKUPS = 31;

    /** Empty Bom Markups Icon */
    public static final int BOM_MARKUPS_EMPTY = 32;

    /** Manufacturer Markups Icon */
    public static final int MANUFACTURER_MARKUPS = 33;

    /** Empty Manufacturer Markups Icon */
    public static final int MANUFACTURER_MARKUPS_EMPTY = 34;

    /** HistoryItem Icon */
    public static final int HISTORY_ITEM = 35;

    /** History Icon */
    public static final int HISTORY = 36;

    /** Empty History Icon */
    public static final int HISTORY_EMPTY = 37;

    /** ChangeHistoryItem Icon */
    public static final int CHANGE_HISTORY_ITEM = 38;

    /** ChangeHistory Icon */
    public static final int CHANGE_HISTORY = 39;

    /** Empty ChangeHistory Icon */
    public static final int CHANGE_HISTORY_EMPTY = 40;

    /** Linked Attachment Icon */
    public static final int LINKED_ATTACHMENT = 41;

    /** Global Alternate Items Icon */
    public static final int GLOBAL_ALTERNATE_ITEMS = 42;

    /** Empty Global Alternate Items Icon */
    public static final int GLOBAL_ALTERNATE_ITEMS_EMPTY = 43;

    /** Local Alternate Items Icon */
    public static final int LOCAL_ALTERNATE_ITEMS = 44;

    /** Empty Local Alternate Items Icon */
    public static final int LOCAL_ALTERNATE_ITEMS_EMPTY = 45;

    //===========================================================================

    /** Small Icons */
    public static final int SMALL = 0;

    /** Big Icons */
    public static final int BIG = 1;

    //===========================================================================

    /**
     * returns the "small" icon for a given icon identifier
     *
     * @param icon the id of the icon. Use this class' <code>public static final int</code> constants to access an icon.
     */
    public static Icon getIcon(int icon) {
        // Fixes the size to SMALL, so the file is looked up directly in images/tree/ with no
        // subfolder; for example getIcon(PART) resolves to images/tree/part.png. Ids outside 0 to
        // 45 give null.
        return getIcon(icon, SMALL);
    }

    /**
     * returns the "big" icon for a given icon identifier
     *
     * @param icon the id of the icon. Use this class' <code>public static final int</code> constants to access an icon.
     */
    public static Icon getIconBig(int icon) {
        // Same lookup as getIcon but with BIG, which inserts the big/ folder, so getIconBig(PART)
        // resolves to images/tree/big/part.png. The file names are the same for both sizes, so a
        // big variant is found only under the same name in the big/ folder.
        return getIcon(icon, BIG);
    }

    //===========================================================================

    private static Icon getIcon(int icon, int size) {
        // Computed once before the switch and shared by every branch; the public callers only pass
        // SMALL or BIG, so here it is either an empty string or big/.
        String sizeFolderName = getIconSizeFolderName(size);

        // Each id constant has its own case, so every id from 0 to 45 has a branch, and the order
        // of the cases does not matter because each branch returns. SMALL and BIG share their
        // values with ATTACHMENT and CHANGE, so the two int arguments cannot be told apart by type
        // and must be passed in this order.
        switch (icon) {
            // The path is images/tree/ plus the size prefix plus a fixed file name, e.g.
            // ATTACHMENT with BIG gives images/tree/big/attachment.png.
            case (ATTACHMENT):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "attachment.png", TreeIcons.class);
            case (CHANGE):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "change.png", TreeIcons.class);
            case (CHANGES):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "changes.png", TreeIcons.class);
            // The _EMPTY ids load a separate file with an Empty suffix, e.g. CHANGES_EMPTY uses
            // changesEmpty.png rather than changes.png.
            case (CHANGES_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "changesEmpty.png", TreeIcons.class);
            case (DOCUMENT):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "document.png", TreeIcons.class);
            case (DOCUMENTS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "documents.png", TreeIcons.class);
            case (DOCUMENTS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "documentsEmpty.png", TreeIcons.class);
            case (MANUFACTURER):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "manufacturer.png", TreeIcons.class);
            case (MANUFACTURERS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "manufacturers.png", TreeIcons.class);
            case (MANUFACTURERS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "manufacturersEmpty.png", TreeIcons.class);
            case (PART):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "part.png", TreeIcons.class);
            case (PARTS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "parts.png", TreeIcons.class);
            case (PARTS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "partsEmpty.png", TreeIcons.class);
            case (PDX_PACKAGE):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "pdxPackage.png", TreeIcons.class);
            // The characteristics group (ids 14 to 19) has one container icon with an empty
            // variant and four icons for the kinds of characteristic, each with its own file.
            case (CHARACTERISTICS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "characteristics.png", TreeIcons.class);
            case (CHARACTERISTICS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "characteristicsEmpty.png", TreeIcons.class);
            case (MEASURED_CHARACTERISTIC):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "measuredCharacteristic.png", TreeIcons.class);
            case (RANGED_CHARACTERISTIC):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "rangedCharacteristic.png", TreeIcons.class);
            case (ENUMERATED_CHARACTERISTIC):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "enumeratedCharacteristic.png", TreeIcons.class);
            case (TEXTUAL_CHARACTERISTIC):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "textualCharacteristic.png", TreeIcons.class);
            case (SUPPLIER):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "supplier.png", TreeIcons.class);
            case (SUPPLIERS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "suppliers.png", TreeIcons.class);
            case (SUPPLIERS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "suppliersEmpty.png", TreeIcons.class);
            case (AFFECTED_ITEM):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "affectedItem.png", TreeIcons.class);
            case (AFFECTED_ITEMS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "affectedItems.png", TreeIcons.class);
            case (AFFECTED_ITEMS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "affectedItemsEmpty.png", TreeIcons.class);
            case (APPROVER):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "approver.png", TreeIcons.class);
            case (APPROVERS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "approvers.png", TreeIcons.class);
            case (APPROVERS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "approversEmpty.png", TreeIcons.class);
            // The markup ids have no files of their own: each recursive call returns the icon of a
            // related id at the same size, e.g. BOM_MARKUPS with BIG gives the same image as PARTS
            // with BIG, images/tree/big/parts.png. Every target id loads its file directly, so the
            // recursion is only one level deep.
            case (ATTACHMENT_MARKUPS):
                return TreeIcons.getIcon(DOCUMENTS, size);
            case (ATTACHMENT_MARKUPS_EMPTY):
                return TreeIcons.getIcon(DOCUMENTS_EMPTY, size);
            case (BOM_MARKUPS):
                return TreeIcons.getIcon(PARTS, size);
            case (BOM_MARKUPS_EMPTY):
                return TreeIcons.getIcon(PARTS_EMPTY, size);
            case (MANUFACTURER_MARKUPS):
                return TreeIcons.getIcon(MANUFACTURERS, size);
            case (MANUFACTURER_MARKUPS_EMPTY):
                return TreeIcons.getIcon(MANUFACTURERS_EMPTY, size);
            case (HISTORY_ITEM):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "historyItem.png", TreeIcons.class);
            case (HISTORY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "history.png", TreeIcons.class);
            case (HISTORY_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "historyEmpty.png", TreeIcons.class);
            // The change history ids reuse the change icons in the same way: CHANGE_HISTORY_ITEM
            // maps to CHANGE, CHANGE_HISTORY to CHANGES and CHANGE_HISTORY_EMPTY to CHANGES_EMPTY,
            // each keeping the requested size.
            case (CHANGE_HISTORY_ITEM):
                return TreeIcons.getIcon(CHANGE, size);
            case (CHANGE_HISTORY):
                return TreeIcons.getIcon(CHANGES, size);
            case (CHANGE_HISTORY_EMPTY):
                return TreeIcons.getIcon(CHANGES_EMPTY, size);
            // LINKED_ATTACHMENT has its own file rather than reusing attachment.png.
            case (LINKED_ATTACHMENT):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "linkedAttachment.png", TreeIcons.class);
            // Ids 42 to 45 come in pairs of a filled and an empty variant for the global and the
            // local alternate items, each with its own file.
            case (GLOBAL_ALTERNATE_ITEMS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "globalAlternateItems.png", TreeIcons.class);
            case (GLOBAL_ALTERNATE_ITEMS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "globalAlternateItemsEmpty.png", TreeIcons.class);
            case (LOCAL_ALTERNATE_ITEMS):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "localAlternateItems.png", TreeIcons.class);
            case (LOCAL_ALTERNATE_ITEMS_EMPTY):
                return Util.createImageIcon("images/tree/" + sizeFolderName + "localAlternateItemsEmpty.png", TreeIcons.class);
            // Any int not matched above, such as 46 or -1, ends here, so callers get null instead
            // of an exception and must handle a missing icon themselves.
            default:
                return null;
        }
    }

    //===========================================================================

    private static String getIconSizeFolderName(int size) {
        // Turns a size constant into the folder prefix that goes between images/tree/ and the file
        // name. The prefix carries its own trailing slash, so the caller can join the strings
        // without a separator.
        switch (size) {
            case (SMALL):
                // An empty prefix, so small icons are taken directly from images/tree/.
                return "";
            case (BIG):
                // Big icons come from the big subfolder, e.g. images/tree/big/document.png for
                // DOCUMENT.
                return "big/";
            default:
                // Not reached from the two public methods, which only pass SMALL or BIG.
                return null;
        }
    }

}
