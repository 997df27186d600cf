/*
 * Builds a Swing window for issuing licence key files. The constructor reads an optional output
 * directory from the arguments, lays out the form, then merges the entries of the P9999 product
 * table into one ProductClass per name, each with its distinct versions and user counts, and fills
 * the product combo box. The buttons, the product combo box and the trial check box all report to
 * actionPerformed, which dispatches on the action command. Generating sets the end-date fields,
 * calls P9999.generateKey and writes its keyData to a file; the bundle entry instead writes five
 * files into the output file's folder.
 */
package de.alvivik.util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Create a new key with this class
 */
public class GenerateLicence implements ActionListener {

    /**
     * Pseudo product added to the list by the constructor rather than read from P9999; choosing it
     * makes actionPerformed call generateArgosBundleKeys instead of generateKey.
     */
    private static final String       ARGOS_BUNDLE     = "argos.key.bundle";

    /**
     * Holds ProductClass items sorted by name; each change of selection refills the version and
     * quantity boxes through refreshComboBoxes.
     */
    protected JComboBox               productComboBox;
    protected JComboBox               versionComboBox;
    protected JCheckBox               trialCheckBox;
    /**
     * Holds user counts as strings, parsed with Long.parseLong when a key is generated; it stays
     * disabled while the trial box is checked.
     */
    protected JComboBox               licenceQuantityComboBox;
    protected JTextField              nameTextField;
    protected JTextField              emailTextField;
    /**
     * Its text is the full path of the key file to write; for the bundle only its parent folder is
     * used.
     */
    protected JTextField              outputTextField;

    protected JFrame                  frame;

    /**
     * Created after initGUI; it supplies the product table and, after each generateKey call, the
     * bytes in keyData that are written to disk.
     */
    protected P9999                   licenceObject;
    private String frameTitle;

    /**
     * File name appended either to the folder given after -outputDir or to the user's home folder.
     */
    protected String defaultKeyName = "trial_key.bin";

    /**
     * End date handed to P9999 for the next key; generateKey overwrites all three before each
     * call, with a GMT date 30 days ahead for trials and 127 in each field otherwise.
     */
    protected int                   endday           = 0;
    protected int                   endmonth         = 0;
    protected int                   endyear          = 0;

    /**
     * Command-line flag, matched ignoring case; the argument after it is taken as a folder.
     */
    private static final String     OUTPUT_FILE      = "-outputDir";

    /**
     * Construct the generator class
     * 
     */
    public GenerateLicence(String[] args) {
        this(args, "G&H Software - Key Generator");
    }


    /**
     * Construct the generator class
     * 
     */
    @SuppressWarnings("unchecked")
    public GenerateLicence(String[] args, String title) {
        String outputFile = null;
        // Every argument is checked, so if the flag appears twice the last one with a value wins,
        // and a flag given as the final argument is ignored. Example: "-outputDir /tmp" on Unix
        // gives "/tmp/trial_key.bin".
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase(OUTPUT_FILE)) {
                if (i + 1 < args.length) {
                    outputFile = new StringBuffer().append(args[i + 1]).append(File.separator).append(this.defaultKeyName).toString();
                }
            }
        }

        frameTitle = title;
        // initGUI must run first because it creates the combo boxes that the rest of the
        // constructor fills and listens to.
        this.initGUI(outputFile);

        this.licenceObject = new P9999();

        Vector products = new Vector();
        // read infos about the different products
        for (HashMap productInfo : (Collection<HashMap>) this.licenceObject.products.values()) {
            ProductClass currentProduct = null;
            for (int j = 0; j < products.size(); j++) {
                ProductClass product = (ProductClass) products.get(j);
                if (product.getProductName().equals(productInfo.get("NAME"))) {
                    currentProduct = product;
                }
            }

            if (currentProduct == null) {
                currentProduct = new ProductClass((String) productInfo.get("NAME"));
                products.add(currentProduct);
            }

            // Values are added only when not already present, so each list holds distinct values;
            // NumberComparator later casts them to String and parses them, so they must be numeric
            // strings.
            if (!currentProduct.getVersions().contains(productInfo.get("VERSION"))) {
                currentProduct.getVersions().add(productInfo.get("VERSION"));
            }

            if (!currentProduct.getLicenceQuantities().contains(productInfo.get("USERS"))) {
                currentProduct.getLicenceQuantities().add(productInfo.get("USERS"));
            }
        }

        // The bundle gets a fixed version "1" and quantities 1 and 5, and is added after the merge
        // loop, so it is never merged with a table entry.
        ProductClass argosBundle = new ProductClass(ARGOS_BUNDLE);
        Vector versions = new Vector();
        versions.add("1");
        argosBundle.setVersions(versions);
        Vector quantities = new Vector();
        quantities.add("1");
        quantities.add("5");
        argosBundle.setLicenceQuantities(quantities);
        products.add(argosBundle);

        // Sorting before the model is built makes the alphabetically first name the initial
        // selection, which the call below uses to fill the version and quantity boxes.
        Collections.sort(products, new ProductComparator());

        DefaultComboBoxModel model = new DefaultComboBoxModel(products);
        this.productComboBox.setModel(model);
        this.productComboBox.setActionCommand("productComboBox");
        this.productComboBox.addActionListener(this);

        // The selection is never null here because the list always contains at least the bundle
        // entry.
        this.refreshComboBoxes((ProductClass) productComboBox.getSelectedItem());

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        // Keeps the packed height but fixes the width at 500 pixels.
        frame.setSize(500, (int)frame.getHeight());
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame; for a 1920x1080 screen and a 500x400 frame the location is (710,
        // 340).
        frame.setLocation((screenSize.width/2) - (frame.getSize().width/2), (screenSize.height/2) - (frame.getSize().height/2));
        frame.setVisible(true);
    }


    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();

        if (command.equals("productComboBox")) {
            this.refreshComboBoxes((ProductClass) productComboBox.getSelectedItem());
        }
        else if (command.equals("generateButton")) {
            String product = productComboBox.getSelectedItem().toString();
            boolean isTrial = trialCheckBox.isSelected();
            // Trial keys always use quantity 0; the quantity box is not read.
            long quantinty = 0;
            if (!isTrial) {
                quantinty = Long.parseLong(licenceQuantityComboBox.getSelectedItem().toString());
            }
            if (product.equals(ARGOS_BUNDLE)) {
                // -1 marks a trial for the bundle method, which turns it back into quantity 0 with
                // the trial flag set.
                this.generateArgosBundleKeys(isTrial ? -1 : quantinty);
            } else {
                // The name and email are passed as typed, and the file shown in the output field
                // is replaced by the new key.
                this.generateKey(product, versionComboBox.getSelectedItem().toString(), quantinty, isTrial,
                    nameTextField.getText(), emailTextField.getText(), new File(outputTextField.getText()));
            }
        }
        else if (command.equals("closeButton")) {
            frame.dispose();
        }
        else if (command.equals("selectFile")) {
            File selection = new File(outputTextField.getText());
            // The chooser opens in the current file's folder with that file preselected; only an
            // approved choice replaces the path, so cancelling keeps the old one.
            JFileChooser fileChooser = new JFileChooser(selection.getParent());
            fileChooser.setSelectedFile(selection);
            switch (fileChooser.showSaveDialog(frame)) {
                case(JFileChooser.APPROVE_OPTION): {
                    outputTextField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                }
            }
        }
        else if (command.equals("trialCheckBox")) {
            // Mirrors the initial state from initGUI, where the box is checked and the quantity
            // box disabled.
            licenceQuantityComboBox.setEnabled(!trialCheckBox.isSelected());
        }
    }


    /**
     * Writes five keys with version "1" into the folder of the output field's file, using trial or
     * full file names. The calls run one after another and share the end-date fields and
     * licenceObject; a failing call shows an error dialog and the remaining calls still run.
     */
    private void generateArgosBundleKeys(long quantity) {
        String version = "1";
        int days = 1;
        long months = 0;
        boolean isTrial = false;
        if (quantity < 0) {
            quantity = 0;
            isTrial = true;
        }
        String name = nameTextField.getText();
        String email = emailTextField.getText();
        File outputDir = new File(outputTextField.getText()).getParentFile();
        
        this.generateKey("argos", version, quantity, isTrial, name, email, new File(outputDir, isTrial ? "dico_eval.lic" : "dico.lic"));
        this.generateKey("argos.module.mysql", version, quantity, isTrial, name, email, new File(outputDir, isTrial ? "dico_eval_mysql.lic" : "dico_mysql.lic"));
        this.generateKey("argos.module.oracle", version, quantity, isTrial, name, email, new File(outputDir, isTrial ? "dico_eval_oracle.lic" : "dico_oracle.lic"));
        this.generateKey("argos.module.postgresql", version, quantity, isTrial, name, email, new File(outputDir, isTrial ? "dico_eval_postgresql.lic" : "dico_postgresql.lic"));
        this.generateKey("argos.module.sqlserver", version, quantity, isTrial, name, email, new File(outputDir, isTrial ? "dico_eval_sqlserver.lic" : "dico_sqlserver.lic"));
    }


    /**
     * Generates a key for the given product and writes it to the output file.
     * 
     * @param productName
     * @param version
     * @param quantity
     * @param isTrial
     * @param toName
     * @param toAlias
     * @param outputFile
     */
    private void generateKey(String productName, String version, long quantity, boolean isTrial, String toName, String toAlias, File outputFile) {
        // Month is converted from Calendar's 0-based value to 1-12. Example: starting at 15
        // January, adding 30 days gives 14 February, so endday 14 and endmonth 2.
        if (isTrial) {
            // valid for 30 days
            Calendar end = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            end.add(Calendar.DATE, 30);
            this.endday = end.get(Calendar.DATE);
            this.endmonth = end.get(Calendar.MONTH) + 1;
            this.endyear = end.get(Calendar.YEAR);
        } else {
            // forever
            this.endday = 127;
            this.endmonth = 127;
            this.endyear = 127;
        }

        try {
            // The text from the email field arrives as toAlias and is passed before toName.
            this.licenceObject.generateKey(this.endday, this.endmonth, this.endyear,
                    productName,
                    version, toAlias, toName, quantity);
            
            // Deleting and recreating the file makes sure no bytes of an older, longer key remain
            // after the write.
            outputFile.delete();
            outputFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(outputFile.getAbsolutePath());
            // Writes the whole keyData left by the generateKey call just above.
            fos.write(this.licenceObject.keyData);
            fos.flush();
        }
        catch (Exception e) {
            // Any exception, from P9999 or from file access, is printed and shown in a modal
            // dialog; nothing is retried.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Fills the version and quantity combo boxes with the sorted values of the given product.
     * 
     * @param productClass
     */
    @SuppressWarnings("unchecked")
    private void refreshComboBoxes(ProductClass productClass) {
        // Both models are cleared and refilled; sorting happens in place on the ProductClass
        // lists, so their stored order changes as well.
        DefaultComboBoxModel versionModel = (DefaultComboBoxModel) this.versionComboBox.getModel();
        versionModel.removeAllElements();
        Collections.sort(productClass.getVersions(), new NumberComparator());
        for (int i = 0; i < productClass.getVersions().size(); i++) {
            versionModel.addElement(productClass.getVersions().get(i));
        }

        DefaultComboBoxModel quantityModel = (DefaultComboBoxModel) this.licenceQuantityComboBox.getModel();
        quantityModel.removeAllElements();
        Collections.sort(productClass.getLicenceQuantities(), new NumberComparator());
        for (int i = 0; i < productClass.getLicenceQuantities().size(); i++) {
            quantityModel.addElement(productClass.getLicenceQuantities().get(i));
        }
    }


    /**
     * Lays out a grid: labels in column 0, a 5-pixel spacer spanning rows 0-8 in column 1, inputs
     * across columns 2-4, and 10-pixel spacer rows between fields. The one GridBagConstraints
     * object is reused, which works because GridBagLayout copies the constraints on each add, so
     * every property must be reset before each add.
     */
    private void initGUI(String outputFileName) {
        this.frame = new JFrame(frameTitle);

        JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new GridBagLayout());
        rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();

        // Row
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        rootPanel.add(new JLabel("Product: "), c);
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 9;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(5, 0)), c);
        this.productComboBox = new JComboBox();
        c.gridx = 2;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(this.productComboBox, c);

        // Row
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 2;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        rootPanel.add(new JLabel("Version: "), c);
        // no column one
        this.versionComboBox = new JComboBox();
        c.gridx = 2;
        c.gridy = 2;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(this.versionComboBox, c);

        // Row
        c.gridx = 0;
        c.gridy = 3;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 4;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        rootPanel.add(new JLabel("LicenceType: "), c);
        // no column one
        JPanel quantityPanel = new JPanel();
        quantityPanel.setLayout(new BoxLayout(quantityPanel, BoxLayout.X_AXIS));
        // Starts checked and with the quantity box disabled below; actionPerformed keeps these two
        // in step afterwards.
        this.trialCheckBox = new JCheckBox("Trial-Licence", true);
        this.trialCheckBox.setActionCommand("trialCheckBox");
        this.trialCheckBox.addActionListener(this);
        quantityPanel.add(this.trialCheckBox);
        quantityPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        this.licenceQuantityComboBox = new JComboBox();
        this.licenceQuantityComboBox.setEnabled(false);
        quantityPanel.add(this.licenceQuantityComboBox);
        c.gridx = 2;
        c.gridy = 4;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(quantityPanel, c);

        // Row
        c.gridx = 0;
        c.gridy = 5;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 6;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        rootPanel.add(new JLabel("Name: "), c);
        this.nameTextField = new JTextField();
        c.gridx = 2;
        c.gridy = 6;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(this.nameTextField, c);

        // Row
        c.gridx = 0;
        c.gridy = 7;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 8;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 9;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        rootPanel.add(new JLabel("Email: "), c);
        this.emailTextField = new JTextField();
        c.gridx = 2;
        c.gridy = 9;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(this.emailTextField, c);

        // Row
        c.gridx = 0;
        c.gridy = 10;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 11;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        rootPanel.add(new JLabel("Output: "), c);
        // Without -outputDir the key file defaults to the home folder plus defaultKeyName.
        if (outputFileName == null) {
        	outputFileName = new File(System.getProperty("user.home"), this.defaultKeyName).getAbsolutePath();
        }
        this.outputTextField = new JTextField(outputFileName);
        // Not editable, so the path changes only through the file chooser.
        this.outputTextField.setEditable(false);
        c.gridx = 2;
        c.gridy = 11;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(this.outputTextField, c);
        // In this row the three input columns are split: text field in 2, a 5-pixel spacer in 3
        // and the chooser button in 4.
        c.gridx = 3;
        c.gridy = 11;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(5, 0)), c);
        JButton keyFileButton = new JButton("Select output file");
        keyFileButton.setActionCommand("selectFile");
        keyFileButton.addActionListener(this);
        c.gridx = 4;
        c.gridy = 11;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(keyFileButton, c);

        // Row
        c.gridx = 0;
        c.gridy = 12;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        rootPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

        // Row
        c.gridx = 0;
        c.gridy = 13;
        c.gridheight = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Glue on both sides centres the two buttons in the full-width row.
        buttonPanel.add(Box.createHorizontalGlue());
        JButton generateButton = new JButton("Generate");
        generateButton.setActionCommand("generateButton");
        generateButton.addActionListener(this);
        buttonPanel.add(generateButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand("closeButton");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createHorizontalGlue());
        rootPanel.add(buttonPanel, c);

        this.frame.setContentPane(rootPanel);
    }


    /**
     * Main-Method
     * 
     * @param args
     */
    public static void main(String[] args) {
        // The constructor builds and shows the window, so nothing more is needed here.
        new GenerateLicence(args);
    }

    /**
     * Mutable holder for one product name and its version and quantity lists; toString returns the
     * name so the combo box can display it.
     */
    protected class ProductClass {

        private String productName;
        private Vector versions;
        private Vector licenceQuantities;


        protected ProductClass(String name) {
            this.setProductName(name);
            this.setVersions(new Vector());
            this.setLicenceQuantities(new Vector());
        }


        /**
         * @return the productName
         */
        protected String getProductName() {
            return this.productName;
        }


        /**
         * @param productName the productName to set
         */
        protected void setProductName(String productName) {
            this.productName = productName;
        }


        /**
         * @return the versions
         */
        protected Vector getVersions() {
            return this.versions;
        }


        /**
         * @param versions the versions to set
         */
        protected void setVersions(Vector versions) {
            this.versions = versions;
        }


        /**
         * @return the product name
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return this.getProductName();
        }


        /**
         * @return the licenceQuantities
         */
        protected Vector getLicenceQuantities() {
            return this.licenceQuantities;
        }


        /**
         * @param licenceQuantities the licenceQuantities to set
         */
        protected void setLicenceQuantities(Vector licenceQuantities) {
            this.licenceQuantities = licenceQuantities;
        }
    }

    /**
     * Orders by product name with String.compareTo, which is case-sensitive, so capital letters
     * sort before lower-case ones.
     */
    private class ProductComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return ((ProductClass)o1).getProductName().compareTo(((ProductClass)o2).getProductName());
        }
    }

    /**
     * Parses both values as long and orders them by number, so "5" comes before "10" where string
     * order would put "10" first; a value that is not a numeric string throws.
     */
    private class NumberComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            long l1 = Long.parseLong((String)o1);
            long l2 = Long.parseLong((String)o2);
            if (l1 < l2) {
                return -1;
            } else if (l1 == l2) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
