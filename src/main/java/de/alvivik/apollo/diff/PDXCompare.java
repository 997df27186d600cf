package de.alvivik.apollo.diff;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.Main;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.StandardFileFilter;
import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class starts the diff process and calculates differences.
 */
public class PDXCompare implements Runnable {
    
    /**
     * Most precise first, because parseDate stops at the first format that parses. {1} holds the
     * signed offset hours and {2} the offset minutes.
     */
    private static final MessageFormat[] ISO8601_FORMATS  = new MessageFormat[] {new MessageFormat("{0,time,yyyy-MM-dd'T'HH:mm:ss.SSS}{1,number,+00;-00}:{2,number,00}"), //$NON-NLS-1$
                                                                                                                    new MessageFormat("{0,time,yyyy-MM-dd'T'HH:mm:ss}{1,number,+00;-00}:{2,number,00}"), //$NON-NLS-1$
                                                                                                                    new MessageFormat("{0,time,yyyy-MM-dd'T'HH:mm}{1,number,+00;-00}:{2,number,00}"), //$NON-NLS-1$
                                                                                                                    new MessageFormat("{0,time,yyyy-MM-dd}")}; //$NON-NLS-1$

    /**
     * Vendor and software name pairs accepted for compare. Both the base and the compare package
     * must match one of them.
     */
    private static SoftwareDesc[] VALID_SOFTWARE_VENDOR_AND_NAMES = new SoftwareDesc[]{new SoftwareDesc("Philips Medizin Systeme", "Hermes"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                                                                                            new SoftwareDesc("Arena Solutions", "Arena Solutions"), //$NON-NLS-1$ //$NON-NLS-2$
                                                                                                                                            };
    
    static final Logger logger = Logger.getLogger(PDXCompare.class);
    /**
     * Positions in the Set[2] stored per content table in the compare index.
     */
    private static final int BIND_INDEX = 0;
    private static final int IGNORE_INDEX = 1;
    
    /**
     * The base file for compare.
     */
    private File fBaseFile;

    /**
     * The file which should be compared with the base file.
     */
    private File fCompareFile;

    /**
     * The owner window.
     */
    private Main fOwner;

    /**
     * The PDX tree
     */
    private JTree fTree;

    /**
     * A progress bar to signal the start of work
     */
    private JProgressBar fProgressBar;
    
    /**
     * The dialog to signal the start of work.
     */
    JDialog fWaitingDialog;

    /**
     * A list wich contains DiffConfigurationObject elements. It is used to
     * compare based on them.
     * 
     * @see DiffConfigurationObject
     */
    private List fDiffConfiguration;
    
    /**
     * Contains all root types.
     */
    private Set fRootTypes;
    
    /**
     * Should part revisions included in part bind string?
     */
    private boolean fIncludePartRevision;
    
    /**
     * Should document revisions included in document bind string?
     */
    private boolean fIncludeDocumentRevision;

    
    /**
     * Entry point. Only packages from an accepted vendor and software pair are offered for
     * compare. The modal dialog holds a file chooser plus the two revision checkboxes and blocks
     * until the chooser approves or cancels.
     */
    public static void comparePDXFiles(Main owner, JTree tree, PDXModel baseModel) {
        if (packageValidation(baseModel)) {

            Object[] options = null;
            Preferences configPare = Constants.PreferencesNodes.MISCELLANEOUS;
            
            //The JFileChooser
            final JFileChooser fileChooser = new JFileChooser(configPare.get("fileChooserDirectory", "")); //$NON-NLS-1$ //$NON-NLS-2$
            fileChooser.setName("fileChooser"); //$NON-NLS-1$
            
            fileChooser.addChoosableFileFilter(new StandardFileFilter("pdx", Messages.getString("PDXFileDescription"))); //$NON-NLS-1$ //$NON-NLS-2$ 
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            fileChooser.setApproveButtonText(Messages.getString("DiffPDXOpenButton")); //$NON-NLS-1$
            
            //The dialog
            final JDialog dialog = new JDialog(owner, Messages.getString("DiffPDXOpenTitle"), true);   //$NON-NLS-1$
            
            Container dialogPane = dialog.getContentPane();
            dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.Y_AXIS));

            //Vertical distance
            dialogPane.add(Box.createRigidArea(new Dimension(0, 10)));
            
            //The checkbox with "include part revisions" - first row
            JPanel checkBoxPanel = new JPanel();
            checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));

            // Both checkboxes start checked until a choice has been saved.
            boolean documentRevisionPreset = configPare.getBoolean("includePartRevisionInDiff", true); //$NON-NLS-1$
            JCheckBox pdxIncludePartRevision = new JCheckBox(Messages.getString("DiffPDXIncludePartRevision"), documentRevisionPreset); //$NON-NLS-1$
            checkBoxPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            checkBoxPanel.add(pdxIncludePartRevision);
            checkBoxPanel.add(Box.createHorizontalGlue());
            dialogPane.add(checkBoxPanel);

            //The checkbox with "include document revisions" - second row
            JPanel docPanel = new JPanel();
            docPanel.setLayout(new BoxLayout(docPanel, BoxLayout.X_AXIS));

            documentRevisionPreset = configPare.getBoolean("includeDocumentRevisionInDiff", true); //$NON-NLS-1$
            JCheckBox pdxIncludeDocumentRevision = new JCheckBox(Messages.getString("DiffPDXIncludeDocumentRevision"), documentRevisionPreset); //$NON-NLS-1$
            pdxIncludeDocumentRevision.setAlignmentX(Component.LEFT_ALIGNMENT);
            docPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            docPanel.add(pdxIncludeDocumentRevision);
            docPanel.add(Box.createHorizontalGlue());
            dialogPane.add(docPanel);

            //Begin file chooser
            dialogPane.add(fileChooser);

            fileChooser.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    //Cancel
                    String action = e.getActionCommand();
                    // Clearing the selection makes cancel look like "no file" to the null check
                    // after the dialog closes. Without it, a file merely highlighted before
                    // cancelling would be compared.
                    if ("CancelSelection".equals(action)) { //$NON-NLS-1$
                        fileChooser.setSelectedFile(null);
                    }
                    
                    //Close the dialog on cancel or approve
                    if ("ApproveSelection".equals(action) || "CancelSelection".equals(action)) { //$NON-NLS-1$ //$NON-NLS-2$
                        dialog.setVisible(false);
                    }

                }
            });
            
            //Closing the window counts as cancel
            dialog.addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent e) {
                    fileChooser.setSelectedFile(null);
                }
            });
            
            dialog.pack();
            Util.setWindowMiddle(dialog);
            dialog.setVisible(true);
            //End show JFileChooser

            //If a file was selected
            File compareFile = fileChooser.getSelectedFile();
            // The preferences are written only when a file was chosen, so cancelling keeps the
            // previous settings.
            if (compareFile != null) {
                
                //First save the part revision property
                boolean saveBoolean = pdxIncludePartRevision.isSelected();
                configPare.putBoolean("includePartRevisionInDiff", saveBoolean); //$NON-NLS-1$
                
                //Now save the document revision property
                saveBoolean = pdxIncludeDocumentRevision.isSelected();
                configPare.putBoolean("includeDocumentRevisionInDiff", saveBoolean); //$NON-NLS-1$
                
                //Create the class, it is a Runnable
                new PDXCompare(owner, tree, baseModel.getPdxPackageFile(), compareFile, pdxIncludePartRevision.isSelected(), pdxIncludeDocumentRevision.isSelected());
                
                //Save last directory with configuration
                configPare.put("fileChooserDirectory", compareFile.getParent()); //$NON-NLS-1$
            }
            

        } else {
            Util.showInformationDialog(owner, Messages.getString("DiffPDXInvalidPackage"));
        }
        
        
    }
    
    /**
     * Accepts a package only if its vendor and software name match one entry of the list. The
     * match ignores case, and a null vendor or name never matches.
     */
    private static boolean packageValidation(PDXModel baseModel) {
        XMLTagObject baseMain = baseModel.getMainObject();
        SoftwareDesc baseDesc = new SoftwareDesc((String)baseMain.getValue("SoftwareVendor"), (String)baseMain.getValue("SoftwareName")); //$NON-NLS-1$ //$NON-NLS-2$
        
        boolean isValid = false;
        for (int i = 0; i < VALID_SOFTWARE_VENDOR_AND_NAMES.length; i++) {
            if (baseDesc.equals(VALID_SOFTWARE_VENDOR_AND_NAMES[i])) {
                isValid = true;
                break;
            }
        }
        
       return isValid; 
    }
    
    
    /**
     * Compares two PDX Files.
     * 
     * @param owner The owner window
     * @param tree The PDX tree
     * @param pdxBaseFile The base PDX file
     * @param PDXCompareFile The compare PDX file
     * @param includePartRevision Include part revision in bind string
     * @param includeDocumentRevision Include document revision in bind string
     */
    private PDXCompare(Main owner, JTree tree, File pdxBaseFile, File PDXCompareFile, boolean includePartRevision, boolean includeDocumentRevision) {
        this.fOwner = owner;
        this.fTree = tree;
        this.fBaseFile = pdxBaseFile;
        this.fCompareFile = PDXCompareFile;
        this.fIncludePartRevision = includePartRevision;
        this.fIncludeDocumentRevision = includeDocumentRevision;
        
        fDiffConfiguration = new LinkedList();
        
        //####### MAIN DESCRIPTION
        HLSNode.ContentTable.Identifier identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$
        // No bind attributes are set for the package table, so package nodes are keyed by type
        // alone.
        DiffConfigurationObject generalTable = new DiffConfigurationObject("ProductDataeXchangePackage", identifier); //$NON-NLS-1$
        generalTable.setIgnoreAttributes(new String[]{"thisDocumentIdentifier", "originatedByContactUniqueIdentifier"}); //$NON-NLS-1$ //$NON-NLS-2$
        fDiffConfiguration.add(generalTable);
        
        //Originated by Contact Table
        fDiffConfiguration.add(createContactDiffConfigurationObject("ProductDataeXchangePackage", new HLSNode.ContentTable.Identifier(Messages.getString("PanelOriginatedByContactTitle")))); //$NON-NLS-1$ //$NON-NLS-2$
        
        //####### APPROVER
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("Approver", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"approverName", "globalApproverTypeCode"}); //$NON-NLS-1$ //$NON-NLS-2$
        generalTable.setIgnoreAttributes(new String[]{"approverContactUniqueIdentifier", "alternateApproverContactUniqueIdentifier"}); //$NON-NLS-1$ //$NON-NLS-2$
        
        fDiffConfiguration.add(generalTable);
        
        //Contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Approver", new HLSNode.ContentTable.Identifier(Messages.getString("PanelApproverContactTitle"))));
        fDiffConfiguration.add(createContactDiffConfigurationObject("Approver", new HLSNode.ContentTable.Identifier(Messages.getString("PanelAlternateApproverContactTitle"))));
        
        //####### ATTACHMENT
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("Attachment", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"universalResourceIdentifier", "referenceName", "fileIdentifier"}); //$NON-NLS-1$ //$NON-NLS-2$
        generalTable.setIgnoreAttributes(new String[]{"isFileIn"}); //$NON-NLS-1$
        fDiffConfiguration.add(generalTable);
        
        //####### CHANGEHISTORYITEM
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("ChangeHistoryItem", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"changeNumber", "revisionIdentifier"}); //$NON-NLS-1$ //$NON-NLS-2$
        fDiffConfiguration.add(generalTable);

        //####### DOCUMENT
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("Document", identifier); //$NON-NLS-1$
        
        String[] documentAttributes;
        // With the revision in the bind string, two revisions of the same document are separate
        // children. Without it, they share a key and the compare fails in createChildrenByTypeMap.
        if (fIncludeDocumentRevision) { 
            documentAttributes = new String[]{"itemIdentifier", "revisionIdentifier"}; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            documentAttributes = new String[]{"itemIdentifier"}; //$NON-NLS-1$
        }
        generalTable.setBindAttributes(documentAttributes);
        
        generalTable.setIgnoreAttributes(new String[]{"itemUniqueIdentifier", "ownerContactUniqueIdentifier"}); //$NON-NLS-1$ //$NON-NLS-2$
          
        fDiffConfiguration.add(generalTable);
        
        //####### Owner Contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Document", new HLSNode.ContentTable.Identifier(Messages.getString("PanelOwnerContactTitle"))));

        //####### Documents refered by a PDX
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("DocumentListData")); //$NON-NLS-1$
        identifier.setChild(new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle"))); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("Document", identifier); //$NON-NLS-1$
        generalTable.setIgnoreAttributes(new String[]{"billOfMaterialItemUniqueIdentifier"}); //$NON-NLS-1$
        
        fDiffConfiguration.add(generalTable);
        
        //####### Historyitem
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$

        generalTable = new DiffConfigurationObject("HistoryItem", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"action", "userName", "modificationDate"}); //$NON-NLS-1$ //$NON-NLS-2$
        generalTable.setIgnoreAttributes(new String[]{"userContactUniqueIdentifier"}); //$NON-NLS-1$
        fDiffConfiguration.add(generalTable);
        
        //Contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("HistoryItem", new HLSNode.ContentTable.Identifier(Messages.getString("PanelUserContactTitle"))));
        
        //####### Manufacturer
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$

        generalTable = new DiffConfigurationObject("Manufacturer", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"manufacturerName", "manufacturerPartIdentifier"});
        generalTable.setIgnoreAttributes(new String[]{"manufacturerPartUniqueIdentifier", "manufacturerContactUniqueIdentifier", "ownerContactUniqueIdentifier"});
        fDiffConfiguration.add(generalTable);
        
        //Manufacturer contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Manufacturer", new HLSNode.ContentTable.Identifier(Messages.getString("PanelManufacturerContactTitle"))));
        
        //Owner contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Manufacturer", new HLSNode.ContentTable.Identifier(Messages.getString("PanelOwnerContactTitle"))));
        
        //Approved Manufacturer's tab
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("ApprovedManufacturerData")); //$NON-NLS-1$
        identifier.setChild(new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle"))); //$NON-NLS-1$

        generalTable = new DiffConfigurationObject("Manufacturer", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"manufacturedBy", "description", "manufacturerPartIdentifier"});
        generalTable.setIgnoreAttributes(new String[]{"manufacturerPartUniqueIdentifier", "manufacturerContactUniqueIdentifier"});
        fDiffConfiguration.add(generalTable);
        
        //Approved Manufacturer contact
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("ApprovedManufacturerData")); //$NON-NLS-1$
        identifier.setChild(new HLSNode.ContentTable.Identifier(Messages.getString("PanelManufacturerContactTitle"))); //$NON-NLS-1$
        
        fDiffConfiguration.add(createContactDiffConfigurationObject("Manufacturer", identifier)); //$NON-NLS-1$
        
        
        //####### PART
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("Part", identifier); //$NON-NLS-1$
        
        String[] partAttributes;
        // Same rule as for documents: without the revision, two revisions of one part collide.
        if (fIncludePartRevision) { 
            partAttributes = new String[]{"itemIdentifier", "revisionIdentifier"}; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            partAttributes = new String[]{"itemIdentifier"}; //$NON-NLS-1$
        }
        generalTable.setBindAttributes(partAttributes);
        
        generalTable.setIgnoreAttributes(new String[]{"itemUniqueIdentifier", "ownerContactUniqueIdentifier"}); //$NON-NLS-1$ //$NON-NLS-2$
          
        fDiffConfiguration.add(generalTable);
        
        //Owner Contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Part", new HLSNode.ContentTable.Identifier(Messages.getString("PanelOwnerContactTitle"))));

        //Bill Of Materials
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("BOMData")); //$NON-NLS-1$
        identifier.setChild(new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle"))); //$NON-NLS-1$
        generalTable = new DiffConfigurationObject("Part", identifier); //$NON-NLS-1$
        generalTable.setIgnoreAttributes(new String[]{"billOfMaterialItemUniqueIdentifier"}); //$NON-NLS-1$

        fDiffConfiguration.add(generalTable);
        
        //####### SUPPLIER
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle")); //$NON-NLS-1$

        generalTable = new DiffConfigurationObject("Supplier", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"supplierName", "supplierPartIdentifier"});
        generalTable.setIgnoreAttributes(new String[]{"supplierPartUniqueIdentifier", "supplierContactUniqueIdentifier", "ownerContactUniqueIdentifier"});
        fDiffConfiguration.add(generalTable);

        //Supplier contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Supplier", new HLSNode.ContentTable.Identifier(Messages.getString("PanelSupplierContactTitle"))));
        
        //Owner contact
        fDiffConfiguration.add(createContactDiffConfigurationObject("Supplier", new HLSNode.ContentTable.Identifier(Messages.getString("PanelOwnerContactTitle"))));
        
        //####### Approved Suppliers Tab
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("ApprovedSupplierData")); //$NON-NLS-1$
        identifier.setChild(new HLSNode.ContentTable.Identifier(Messages.getString("PanelGeneralTitle"))); //$NON-NLS-1$

        generalTable = new DiffConfigurationObject("Supplier", identifier); //$NON-NLS-1$
        generalTable.setBindAttributes(new String[]{"suppliedBy", "comments", "supplierPartIdentifier"});
        generalTable.setIgnoreAttributes(new String[]{"supplierPartUniqueIdentifier", "supplierPartContactUniqueIdentifier"});
        fDiffConfiguration.add(generalTable);
        
        //Approved Supplier contact
        identifier = new HLSNode.ContentTable.Identifier(Messages.getString("ApprovedSupplierData")); //$NON-NLS-1$
        identifier.setChild(new HLSNode.ContentTable.Identifier(Messages.getString("PanelSupplierContactTitle"))); //$NON-NLS-1$
        
        fDiffConfiguration.add(createContactDiffConfigurationObject("Supplier", identifier)); //$NON-NLS-1$
        
        
        //Root types
        fRootTypes = new HashSet();
        fRootTypes.add("ProductDataeXchangePackage"); //$NON-NLS-1$
        fRootTypes.add("Part"); //$NON-NLS-1$
        
        
        fProgressBar = new JProgressBar();
        fProgressBar.setIndeterminate(true);
        
        fWaitingDialog = Util.createWaitingDialog(Messages.getString("DiffPDXDialogTitle"), new JLabel(Messages.getString("DiffPDXDialogText")), fProgressBar, fOwner, this, "diffPDXFile");
    }
    
    /**
     * Shortcut to create a DiffConfigurationObject for a contact node.
     * 
     * @param type Parent node
     * @param identifier The identifier
     * @return A DiffConfigurationObject for a contact table
     */
    private DiffConfigurationObject createContactDiffConfigurationObject(String type, HLSNode.ContentTable.Identifier identifier) {
        // Contact tables are compared row by row. Only the contact's unique identifier row is
        // skipped.
        DiffConfigurationObject contactPartnerTable = new DiffConfigurationObject(type, identifier);
        contactPartnerTable.setIgnoreAttributes(new String[]{"contactUniqueIdentifier"});
        return contactPartnerTable;
    }

    /**
     * Parses hour or minutes
     * 
     * @param value The time string
     * @return The time int
     */
    int parseInt(String value) {
        int result = 0;
        if (value != null) {
            result = Integer.parseInt(value);
        }
        return result;
    }

    /**
     * Creates a time zone according to the hour string 
     * and and minute string.
     * 
     * @param hourStr The hours time string
     * @param minStr The minutes time string
     * @return A time zone instance
     */
    TimeZone getTimeZone(String hourStr, String minStr) {
        // Throws NumberFormatException when either string is null or not a number.
        return getTimeZone(Integer.parseInt(hourStr), Integer.parseInt(minStr));
    }

    /**
     * Creates a time zone according to the hour description 
     * and and minute description.
     * 
     * @param hour The hours description
     * @param min The minutes description
     * @return A time zone instance
     */    
    TimeZone getTimeZone(int hour, int min) {
        String timeZoneValue = "PDX/"; //$NON-NLS-1$
        int rawOffsetHours = Math.abs(hour);
        int rawOffsetMinues = Math.abs(min);
        int rawOffset = hour >= 0 ? 1 : -1;
        
        if (rawOffset >= 0) {
            timeZoneValue = timeZoneValue + "+"; //$NON-NLS-1$
        } else {
            timeZoneValue = timeZoneValue + "-"; //$NON-NLS-1$
        }
        if (rawOffsetHours < 10) {
            timeZoneValue = timeZoneValue + "0"; //$NON-NLS-1$
        }
        timeZoneValue = timeZoneValue + String.valueOf(rawOffsetHours);
        if (rawOffsetMinues < 10) {
            timeZoneValue = timeZoneValue + "0"; //$NON-NLS-1$
        }
        timeZoneValue = timeZoneValue + String.valueOf(rawOffsetMinues);
        
        TimeZone pdxTimezone = new SimpleTimeZone(rawOffset * ((rawOffsetMinues * 60 * 1000) + (rawOffsetHours * 1000 * 60 * 60)), timeZoneValue);
        
        return pdxTimezone;
    }
    
    /**
     * Parses a date string
     * 
     * @param dateStr ISO8601 date string
     * @return The parsed date
     */
    private Date parseDate(String dateStr) {
        Date result = null;
        if (dateStr != null) {
            for (int i = 0; i < ISO8601_FORMATS.length; i++) {
                MessageFormat format = ISO8601_FORMATS[i];

                try {
                    Object[] formatted = format.parse(dateStr);
                    // Three parsed values mean a pattern with an offset matched. One value means
                    // the date-only pattern matched.
                    if (formatted.length == 3) {
                        
                        //We have a time zone description
                        int hour = ((Number)formatted[1]).intValue();
                        int min = ((Number)formatted[2]).intValue();
                        
                        //First get the date values for the local time zone
                        Calendar baseCal = Calendar.getInstance();
                        baseCal.setTime((Date) formatted[0]);
                        
                        //Get the date values for the PDX time zone
                        Calendar cal = Calendar.getInstance(getTimeZone(hour, min));
                        cal.set(Calendar.YEAR, baseCal.get(Calendar.YEAR));
                        cal.set(Calendar.MONTH, baseCal.get(Calendar.MONTH));
                        cal.set(Calendar.DATE, baseCal.get(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, baseCal.get(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, baseCal.get(Calendar.MINUTE));
                        cal.set(Calendar.SECOND, baseCal.get(Calendar.SECOND));
                        cal.set(Calendar.MILLISECOND, baseCal.get(Calendar.MILLISECOND));
                        
                        result = cal.getTime();
                        break;
                    } else if (formatted.length == 1) {
                        //We have parsed the date and there was no time zone description
                        result = (Date) formatted[0];
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * Returns the date of the PDX BaseModel
     *
     * @param baseModel The PDX BaseModel
     * @return The date
     */
    private Date getPackageDate(PDXModel baseModel) {
        XMLTagObject pdx1Main = baseModel.getMainObject();
        Date pdxDate = parseDate((String) pdx1Main.getValue("thisDocumentGenerationDateTime"));
        if (pdxDate == null) {
            pdxDate = parseDate((String) pdx1Main.getValue("thisDocumentModificationDateTime"));
        }
        return pdxDate;
    }
    
    
    /**
     * Showing the waiting dialog is queued to the Swing event thread. Every outcome below disposes
     * it before showing a result or an error.
     */
    public void run() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                fWaitingDialog.setVisible(true);
            }});
        
        try {
        
            PDXModel baseModel = parse(fBaseFile);
            PDXModel compareModel = parse(fCompareFile);
            if (packageValidation(compareModel)) {
                Date modDate1 = getPackageDate(baseModel);
                Date modDate2 = getPackageDate(compareModel);

                //Compare 2 modification dates
                if (modDate1 != null && modDate2 != null && modDate1.getTime() < modDate2.getTime()) {
                    Util.showInformationDialog(fWaitingDialog, Messages.getString("WrongOrder")); //$NON-NLS-1$
                }

                //The nodes to compare
                ProductDataeXchangePackageNode baseNode = new ProductDataeXchangePackageNode(baseModel.getMainObject(), fIncludePartRevision, fIncludeDocumentRevision);
                ProductDataeXchangePackageNode compareNode = new ProductDataeXchangePackageNode(compareModel.getMainObject(), fIncludePartRevision, fIncludeDocumentRevision);

                //Map type->contentidentifier->bind and ignore attribute sets
                //Used to configure the compare process
                Map nodeIndex = new HashMap();

                //Fill the type->tableidentifier->indices map
                for (Iterator iter = this.fDiffConfiguration.iterator(); iter.hasNext();) {
                    DiffConfigurationObject confObject = (DiffConfigurationObject) iter.next();

                    //Get the type map
                    Map typeMap = (Map) nodeIndex.get(confObject.getNodeType());
                    if (typeMap == null) {
                        typeMap = new HashMap();
                        nodeIndex.put(confObject.getNodeType(), typeMap);
                    }

                    //Get the map for the content table
                    Set[] tableIndices = (Set[]) typeMap.get(confObject.getContentTableIdentifier());
                    if (tableIndices == null) {
                        tableIndices = new Set[2];
                        tableIndices[BIND_INDEX] = new HashSet();
                        tableIndices[IGNORE_INDEX] = new HashSet();
                        
                        typeMap.put(confObject.getContentTableIdentifier(), tableIndices);
                    }

                    //Set the binding attributes
                    final String[] bindAttributes = confObject.getBindAttributes();
                    for (int i = 0; i < bindAttributes.length; i++) {
                        tableIndices[BIND_INDEX].add(bindAttributes[i]);
                    }

                    final String[] ignoreAttributes = confObject.getIgnoreAttributes();
                    for (int i = 0; i < ignoreAttributes.length; i++) {
                        tableIndices[IGNORE_INDEX].add(ignoreAttributes[i]);
                    }
                }

                //Compare the two HLSNodes
                List diffList = compareNode(baseNode, compareNode, nodeIndex);

                //Now should all Differences be in the list
                if (diffList.size() > 0) {

                    //Create the diff window
                    DiffWindow diffWindow = new DiffWindow(fTree, diffList, fRootTypes);
                    fOwner.addDiffWindow(diffWindow);

                    // The waiting dialog is closed before the diff window appears.
                    fWaitingDialog.dispose();
                    diffWindow.setLocationRelativeTo(fOwner);
                    diffWindow.setVisible(true);
                } else {
                    fWaitingDialog.dispose();
                    Util.showInformationDialog(fOwner, Messages.getString("DiffPDXNoChanges")); //$NON-NLS-1$
                }
            } else {
                fWaitingDialog.dispose();
                Util.showInformationDialog(fOwner, Messages.getString("DiffPDXInvalidPackage")); //$NON-NLS-1$
            }
        } catch (SAXException se) {
            logger.error("File is null!", se);
            fWaitingDialog.dispose();
            Util.showErrorDialog(fOwner, Messages.getString("XMLParsingError"), true); //$NON-NLS-1$

        } catch (ParserConfigurationException pce) {
            logger.error("File is null!", pce);
            fWaitingDialog.dispose();
            Util.showErrorDialog(fOwner, Messages.getString("FileOpenError"), true); //$NON-NLS-1$
        } catch (IOException ioe) {
            logger.error("File is null!", ioe);
            fWaitingDialog.dispose();
            Util.showErrorDialog(fOwner, Messages.getString("FileOpenError"), true); //$NON-NLS-1$
        } catch (ConfigurationException ce) {
            logger.error("Configuration has errors!", ce);
            fWaitingDialog.dispose();
            Util.showErrorDialog(fOwner, Messages.getString("ConfigurationError"), true); //$NON-NLS-1$
        }
    }

    /**
     * Compares two HLS nodes. They must have the same type. This method calls
     * the appropriate compare methods and executes a compare on their children.
     * 
     * @param leftNode First compare node
     * @param rightNode Second compare node
     * @param index The index from the node type to the content table
     *            identifiers and their bind and ignore attribute sets
     * @return List with entries of type HLSDifference. May be empty.
     */
    private List compareNode(HLSNode leftNode, HLSNode rightNode, Map index) throws ConfigurationException {

        List diffList = new LinkedList();

        // The index may have no entry for this type. compareContent accepts a null map.
        diffList.addAll(compareContent(leftNode, rightNode, (Map) index.get(leftNode.getType())));

        //Call for all children of leftnode
        Map leftChildren = createChildrenByTypeMap(leftNode.getChildren(), index);

        //Create children map for rightnode
        Map rightChildren = createChildrenByTypeMap(rightNode.getChildren(), index);

        //Go through left node list and search for equal objects in the right nodes
        for (Iterator iter = leftChildren.entrySet().iterator(); iter.hasNext();) {
            Map.Entry leftEntry = (Map.Entry) iter.next();

            String leftType = (String) leftEntry.getKey();
            HLSNode leftNodeEntry = (HLSNode) leftEntry.getValue();

            //Check whether there is an equal bind string in the right node list
            if (rightChildren.containsKey(leftType)) {
                //There is one. Compare both against each other
                HLSNode rightNodeReference = (HLSNode) rightChildren.get(leftType);

                //Let's compare the nodes
                diffList.addAll(compareNode(leftNodeEntry, rightNodeReference, index));

                //Remove the element from right node
                rightChildren.remove(leftType);
            } else {
                //There is no counterpart in the right node
                if (fRootTypes.contains(leftNodeEntry.getType())) {
                    diffList.add(HLSDifference.newAdd(leftNodeEntry));
                } else {
                    diffList.add(HLSDifference.newChange(leftNodeEntry, null, "ADD")); //$NON-NLS-1$
                }
                
            }
            
        }

        //And now all node that are left in rightNode aren't anywhere match to one
        //of the leftnodes. These nodes are reported as removed nodes
        for (Iterator iter = rightChildren.values().iterator(); iter.hasNext();) {
            
            //Get the value of the rightNode (there is no key)
            HLSNode carry = (HLSNode) iter.next();

            if (fRootTypes.contains(carry.getType())) {
                diffList.add(HLSDifference.newRemove(carry));
            } else {
                diffList.add(HLSDifference.newChange(carry, null, "REMOVE")); //$NON-NLS-1$
            }
        }

        return diffList;
    }
    
    /**
     * Child nodes are keyed by bind string, so two children with the same key abort the whole
     * compare with a ConfigurationException. Without a revision among the bind attributes, two
     * revisions of the same item produce the same key and hit this.
     */
    private Map createChildrenByTypeMap(List children, Map nodeIndex) throws ConfigurationException {
        Map result = new HashMap();
        
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            HLSNode childNode = (HLSNode) iterator.next();
            
            String bindString = createBindString(childNode, nodeIndex);
            if (result.containsKey(bindString)) {
                throw new ConfigurationException("Two child nodes with an equal bindString (" + bindString + ") are invalid.");
            }
            result.put(bindString, childNode);
        }
        
        return result;
    }
    
    /**
     * Builds the key used to pair child nodes: the node type, then " - " and the value of each
     * bind attribute found in a content table. Example: a Part whose general table has
     * itemIdentifier "A1" and revisionIdentifier "B" gives "Part - A1 - B". Values are appended in
     * the iteration order of the hash set and map, which is the same for both packages because
     * both use the same index. An attribute with no matching row adds nothing, so a node with no
     * bind values is keyed by its type alone.
     */
    private String createBindString(HLSNode node, Map nodeIndex) {
        String type = node.getType();
       
        StringBuffer result = new StringBuffer(type);

        Map typeBinding = (Map) nodeIndex.get(type);
        if (typeBinding != null) {
            for (Iterator iterator = typeBinding.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry contentTableBinding = (Map.Entry) iterator.next();

                HLSNode.ContentTable.Identifier bindContentTableIdentifier = (HLSNode.ContentTable.Identifier) contentTableBinding.getKey();
                
                List children = node.getContentTables();
                if (children != null) {
                    for (Iterator childIt = children.iterator(); childIt.hasNext();) {
                        HLSNode.ContentTable childContent = (HLSNode.ContentTable) childIt.next();
                        
                        if (bindContentTableIdentifier.equals(childContent.getIdentifier())) {
                            
                            final Set[] contentTableBindings = (Set[]) contentTableBinding.getValue();
                            if (contentTableBindings != null && contentTableBindings[BIND_INDEX] != null) {
                                for (Iterator iterator3 = contentTableBindings[BIND_INDEX].iterator(); iterator3.hasNext();) {
                                    final String bindingOption = (String) iterator3.next();

                                    for (Iterator iterator4 = childContent.getRows().iterator(); iterator4.hasNext();) {
                                        String[] row = (String[]) iterator4.next();
                                        
                                        // A row is [attribute name, value, ...]. Rows without a
                                        // value are skipped, and only the first matching row
                                        // counts for each bind attribute.
                                        if (bindingOption.equals(row[0]) && row.length > 1) {
                                            result.append(" - ");
                                            result.append(row[1]);
                                            
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // Only the first content table with a matching identifier is used.
                            break;
                        }
                    }
                }
            }
        }
        
        return result.toString();
    }

    /**
     * Content tables are paired by identifier. A table present only on the left is "ADD" and one
     * present only on the right is "REMOVE". Both are reported against leftNode. A null table list
     * counts as empty.
     */
    private List compareContent(HLSNode leftNode, HLSNode rightNode, Map ignoreIndicesForType) {
        List diffList = new LinkedList();

        //Get all content tables of leftNode
        List leftContentTables = leftNode.getContentTables();
        //Create a map for all content tables for faster access (we have to access
        //them often)
        Map contentTableMapLeft = new HashMap();
        if (leftContentTables != null) {
            for (Iterator iterator = leftContentTables.iterator(); iterator.hasNext();) {
                HLSNode.ContentTable leftTable = (HLSNode.ContentTable) iterator.next();

                contentTableMapLeft.put(leftTable.getIdentifier(), leftTable.getRows());
            }
        }

        //Get all content tables of rightNode
        List rightContentTables = rightNode.getContentTables();
        //Fill the contentTableMapRight
        Map contentTableMapRight = new HashMap();
        if (rightContentTables != null) {
            for (Iterator iterator = rightContentTables.iterator(); iterator.hasNext();) {
                HLSNode.ContentTable rightTable = (HLSNode.ContentTable) iterator.next();

                contentTableMapRight.put(rightTable.getIdentifier(), rightTable.getRows());
            }
        }

        //Walk through contentTableMapLeft elements
        for (Iterator iter = contentTableMapLeft.entrySet().iterator(); iter.hasNext();) {
            Map.Entry leftEntry = (Map.Entry) iter.next();

            //Get the key
            HLSNode.ContentTable.Identifier key = (HLSNode.ContentTable.Identifier) leftEntry.getKey();

            //If the right nodes map contains this key we can compare
            if (contentTableMapRight.containsKey(key)) {

                //Extract the two lists according to the key
                List leftColumns = (List) leftEntry.getValue();
                List rightColumns = (List) contentTableMapRight.get(key);

                Set ignoreColumns;
                // Every missing level of the index falls back to an empty ignore set, so
                // compareContentTable never receives null.
                if (ignoreIndicesForType == null) {
                    ignoreColumns = null;
                } else {
                    Set[] indices = (Set[]) ignoreIndicesForType.get(key);
                    if (indices == null) {
                        ignoreColumns = null;
                    } else {
                        ignoreColumns = (Set) indices[IGNORE_INDEX];
                    }
                }
                if (ignoreColumns == null) {
                    ignoreColumns = new HashSet();
                }

                diffList.addAll(compareContentTable(leftColumns, rightColumns, leftNode, key, ignoreColumns));

                //And now delete the element from the rightNode's map
                contentTableMapRight.remove(key);
                
            } else {
                //All elements of leftNode with this key don't match any elements
                //of right node -> added
                diffList.add(HLSDifference.newChange(leftNode, key, "ADD")); //$NON-NLS-1$
            }
        }

        //Walk again through contentTableMapRight. The elements inside aren't anywhere 
        //match on a key to one of the left elements. Therefore they are reported as removed.
        for (Iterator iter = contentTableMapRight.keySet().iterator(); iter.hasNext();) {
            HLSNode.ContentTable.Identifier key = (HLSNode.ContentTable.Identifier) iter.next();

            diffList.add(HLSDifference.newChange(leftNode, key, "REMOVE")); //$NON-NLS-1$
        }

        return diffList;
    }

    /**
     * Compares two arrays. One containing records resp. HLSNodes, the other
     * containing records resp. HLSNodes. The ArrayLists must have at their
     * first index the id String. This id String is used to associate left node
     * records to right node records.
     * 
     * Records whose first string is in the ignoreIndices set are skipped.
     * 
     * @param leftNodes First array to compare to
     * @param rightNodes Array to compare against leftNode
     * @param nodeToReport The node which differs
     * @param contentTableIdentifier Which content table differs
     * @param ignoreIndices Indices that should be ignored
     * @return A list with HLSDifferences objects
     * 
     * @see HLSDifference
     */
    private List compareContentTable(List leftNodes, List rightNodes, HLSNode nodeToReport, HLSNode.ContentTable.Identifier contentTableIdentifier, Set ignoreIndices) {
        List diffList = new LinkedList();

        //We have to remove the elements from the arrays
        List leftPendingList = new LinkedList(leftNodes);
        List rightPendingList = new LinkedList(rightNodes);

        for (Iterator iterator = leftPendingList.iterator(); iterator.hasNext();) {
            String[] leftNode = (String[]) iterator.next();

            //if this is a part which isn't within the current context, ingore it!
            if (ignoreIndices.contains(leftNode[0])) {
                iterator.remove();
                continue;
            }
            
            //Walk through the rightNode list and compare
            String[] diffCompare = null;
            Iterator rightIterator = rightPendingList.iterator();
            // The right list shrinks as rows are consumed, so a left row is never paired with a
            // right row already used by an earlier left row.
            while (rightIterator.hasNext()) {
                final String[] rightNode = (String[]) rightIterator.next();

                //if this is a part which isn't within the current context, ingore it!
                if (ignoreIndices.contains(rightNode[0])) {
                    rightIterator.remove();
                    continue;
                }
                
                //Check if the elements interior have same keys
                if (leftNode[0].equals(rightNode[0])) {

                    if (Arrays.equals(leftNode, rightNode)) {
                        //Clear the diffCompare node
                        diffCompare = null;

                        //These elements represent the equal information -> delete them
                        iterator.remove();
                        rightIterator.remove();

                        //End this
                        break;
                    }
                    //Save this node for difference carry
                    if (diffCompare == null) {
                        diffCompare = rightNode;
                    }
                }

            }
            if (diffCompare != null) {
                //We have a difference, generate a HLSDifference object
                HLSDifference diffObject = HLSDifference.newChange(nodeToReport, contentTableIdentifier, diffCompare, leftNode);
                diffList.add(diffObject);

                //Remove the element from left and right arrays
                iterator.remove();
                // The right list is not being iterated at this point, so removing the paired array
                // directly is allowed.
                rightPendingList.remove(diffCompare);
            }
        }

        //Iterate through left node record list
        for (Iterator iterator = leftPendingList.iterator(); iterator.hasNext();) {
            String[] leftNode = (String[]) iterator.next();

            //Generate HLSDifference object for missing records within the right node
            HLSDifference diffObject = HLSDifference.newChange(nodeToReport, contentTableIdentifier, null, leftNode);
            diffList.add(diffObject);
        }

        //The rightPendingList mustn't contain entries that should be ignored,
        //otherwise we will get a "added by" diff in diff list
        for (Iterator iterator = rightPendingList.iterator(); iterator.hasNext();) {
            String[] rightNode = (String[]) iterator.next();
            if (ignoreIndices.contains(rightNode[0])) {
                iterator.remove();
            }
        }
        
        
        //Iterate through right node record list
        for (Iterator iterator = rightPendingList.iterator(); iterator.hasNext();) {
            String[] rightNode = (String[]) iterator.next();

            //Generate HLSDifference object for new records within the right node
            HLSDifference diffObject = HLSDifference.newChange(nodeToReport, contentTableIdentifier, rightNode, null);
            diffList.add(diffObject);

        }
        
        return diffList;
    }

    /**
     * Parses and fills a PDXModel with all contents of the package. This method
     * will not set the contents and the description of the PDXModel.
     * 
     * @param path Abstract pathname of the .pdx file
     * @return The new model reference
     * 
     * @throws ZipException Thrown if a zip error occures during extraction of
     *             the XML definition file from the entry
     * @throws IOException Thrown if an IO problem occurs
     * @throws ParserConfigurationException Thrown if something went wrong
     *             during creation of an instance of a new document builder
     * @throws SAXException Thrown if an parse error occured
     */
    private PDXModel parse(File path) throws ZipException, IOException, ParserConfigurationException, SAXException {

        ZipFile infile = new ZipFile(path);
        InputStream inStream = null;

        List zipEntries = new LinkedList();
        Enumeration entryEnum = infile.entries();
        while (entryEnum.hasMoreElements()) {
            zipEntries.add(entryEnum.nextElement());
        }

        Document doc;
        try {
            ZipEntry entry = Util.getEntryForPDXZipFile(infile, "pdx.xml");
        
            if (entry != null) {
                inStream = infile.getInputStream(entry);
            }

            //Exception if the pdx package doesn't contain an entry
            if (inStream == null) {
                StringBuffer msg = new StringBuffer();
                msg.append("PDX Package doesn't contain pdx.xml. ");
                msg.append("ENTRIES: ");
                for (entryEnum = infile.entries(); entryEnum.hasMoreElements();) {
                    msg.append(((ZipEntry) entryEnum.nextElement()).getName());
                    msg.append(" | ");
                }
                throw new IOException(msg.toString());
            }

            //This creates a DOC XML file
            doc = createDocument(inStream);
        } finally {
            //Close zip file
            try {
                // A failure to close is only logged.
                if (inStream != null) {
                    inStream.close();
                }
                infile.close();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e.fillInStackTrace());
            }
        }
        //If result is null something is wrong
        if (doc == null) {
            return null;
        }

        // The version stays 0.0 if no node starting with "pdx" is found, and that is rejected as
        // an unsupported version.
        double pdxVersion = 0.0;
        Node docRoot = null;
        AbstractMap mainContent = new HashMap();
        NodeList docChildNodes = doc.getChildNodes();
        for (int i = 0; i < docChildNodes.getLength(); i++) {
            Node childNode = docChildNodes.item(i);

            String childNodeName = childNode.getNodeName();
            if (childNodeName != null) {
                //If we have found the declaration of the pdx version
                if (childNodeName.startsWith("pdx")) { // <pdx V1.0> pdx 1.0 //$NON-NLS-1$
                    // Takes the first number in the node value. Example: "V1.0" gives 1.0. "1.00"
                    // also passes, since only the parsed value is compared.
                    Pattern pattern = Pattern.compile("(\\d+(?:\\.\\d+)?)"); //$NON-NLS-1$
                    String childNodeValue = childNode.getNodeValue();
                    Matcher matcher = pattern.matcher(childNodeValue);
                    if (!matcher.find()) {
                        throw new IOException("Could not find pdx version in value \"" + childNodeValue + "\" of item \"" + childNodeName + "\""); //$NON-NLS-1$  //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
                    }

                    //Get the first match
                    pdxVersion = Double.parseDouble(matcher.group(1));
                } else if ("generated_by".equals(childNodeName)) { //$NON-NLS-1$
                    //generated_by - <SoftwareVendor>/<SoftwareName>/<Version>/<BuildNumber>
                    String[] generatedByParts = childNode.getNodeValue().split("/"); //$NON-NLS-1$
                    if (generatedByParts.length > 0) {
                        mainContent.put("SoftwareVendor", generatedByParts[0]); //$NON-NLS-1$
                        if (generatedByParts.length > 1) {
                            mainContent.put("SoftwareName", generatedByParts[1]); //$NON-NLS-1$
                            if (generatedByParts.length > 2) {
                                mainContent.put("Version", generatedByParts[2]); //$NON-NLS-1$
                                if (generatedByParts.length > 3) {
                                    mainContent.put("BuildNumber", generatedByParts[3]); //$NON-NLS-1$
                                } else {
                                    logger.warn("\"generated_by\" tag is corrupt. Has only 3 values!", new Throwable());
                                }
                            } else {
                                logger.warn("\"generated_by\" tag is corrupt. Has only 2 values!", new Throwable());
                            }

                        } else {
                            logger.warn("\"generated_by\" tag is corrupt. Has only 1 value!", new Throwable());
                        }
                    } else {
                        logger.warn("\"generated_by\" tag is corrupt. Has no values!", new Throwable());
                    }

                } else if ("ProductDataeXchangePackage".equals(childNode.getNodeName())) { //$NON-NLS-1$
                    //Save root of main document
                    docRoot = childNode;
                }
            }
        }

        //Now check if the version is supported
        if (pdxVersion == 1.0) {
            //Now create the new PDX Model
            PDXModel resultModel = new PDXModel(path, (ZipEntry[]) zipEntries.toArray(new ZipEntry[zipEntries.size()]));
            resultModel.parseXML(docRoot, mainContent);

            return resultModel;
            
        }
            throw new IOException(Messages.getString("NoValidPDXVersion")); //$NON-NLS-1$
        
    }

    /**
     * Creates a XML DOC out of an InputStream
     * 
     * @param fromStream InputStream to create the DOC
     * @return An XML DOC
     * 
     * @throws ParserConfigurationException Thrown if something went wrong
     *             during creation of an instance of a new document builder
     * @throws SAXException Thrown if an parse error occured
     * @throws IOException Thrown if an IO problem occurs
     */
    private Document createDocument(InputStream fromStream) throws ParserConfigurationException, SAXException, IOException {
        //Create a new DocumentBuilderFactory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(true);
        //Do not resolve external general or parameter entities
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        factory.setXIncludeAware(false);

        DocumentBuilder parser = null;

        parser = factory.newDocumentBuilder();

        //Set the error handler
        parser.setErrorHandler(new ErrorHandler() {

            public void fatalError(SAXParseException e) {
                // nothing will be done
            }

            public void error(SAXParseException e) throws SAXParseException {
                //This will be catched in main method
                throw e;
            }

            // Warnings are logged with their line and system ID and never stop the parse.
            public void warning(SAXParseException e) {
                StringBuffer txtButtons = new StringBuffer();
                txtButtons.append("Parse XML Document: line ");
                txtButtons.append(e.getLineNumber());
                txtButtons.append(", uri ");
                txtButtons.append(e.getSystemId());
                txtButtons.append("   |   ");
                txtButtons.append(e.getMessage());

                logger.warn(txtButtons.toString(), e.fillInStackTrace());
            }

        });
        
        Document result = parser.parse(fromStream);

        fromStream.close();

        return result;

    }
    
    /**
     * Vendor and software name pair. Equality ignores case, and a null field equals only another
     * null.
     */
    private static class SoftwareDesc {
        private String fVendorName;
        private String fSoftwareName;
        
        public SoftwareDesc(String vendorName, String softwareName) {
            fVendorName = vendorName;
            fSoftwareName = softwareName;
        }

        public String getVendorName() {
            return fVendorName;
        }

        public void setVendorName(String vendorName) {
            this.fVendorName = vendorName;
        }

        public String getSoftwareName() {
            return fSoftwareName;
        }

        public void setSoftwareName(String softwareName) {
            this.fSoftwareName = softwareName;
        }

        @Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fSoftwareName == null) ? 0 : fSoftwareName.hashCode());
			result = prime * result + ((fVendorName == null) ? 0 : fVendorName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SoftwareDesc other = (SoftwareDesc) obj;
			if (fSoftwareName == null) {
				if (other.fSoftwareName != null) {
					return false;
				}
			} else if (!fSoftwareName.equalsIgnoreCase(other.fSoftwareName)) {
				return false;
			}
			if (fVendorName == null) {
				if (other.fVendorName != null) {
					return false;
				}
			} else if (!fVendorName.equalsIgnoreCase(other.fVendorName)) {
				return false;
			}
			return true;
		}
        
        
    }
}
