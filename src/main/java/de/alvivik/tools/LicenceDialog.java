/*
 * Runs a modal Swing dialog where the user enters a name and email and picks a licence key file,
 * checking the key on every edit and saving the accepted values to preferences. The static show
 * method builds the dialog, and the constructor blocks while it is visible, so show only reads the
 * result after the dialog has been disposed. Each edit to either text field, and each newly loaded
 * key file, goes through checkAndUpdateLicence. That method stores the latest Register.Result,
 * sets the key icon and status text, and enables the OK button only for a valid full licence or an
 * unexpired trial. OK writes the licence bytes, name and email to the ROOT preferences node and
 * hands the result to Main, while Cancel clears the result so show returns null.
 */
package de.alvivik.tools;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.Main;
import de.alvivik.util.Register;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Listens to its own buttons through action commands and to both text field documents, so all user
 * input goes through one instance per dialog.
 */
public class LicenceDialog implements ActionListener, DocumentListener {

    private static final Logger logger = Logger.getLogger(LicenceDialog.class);
    private static final ImageIcon KEY = Util.createImageIcon("images/licence/key.png", LicenceDialog.class);
    private static final ImageIcon KEY_TRIAL = Util.createImageIcon("images/licence/keyTrial.png", LicenceDialog.class);
    private static final ImageIcon KEY_ERROR = Util.createImageIcon("images/licence/keyError.png", LicenceDialog.class);
    private Main main = null;
    /**
     * Latest outcome of checkAndUpdateLicence, or null after Cancel; this is the value that show
     * returns.
     */
    private Register.Result result = null;
    private JDialog dialog = null;
    private JLabel imageLabel = null;
    private JTextField nameField = null;
    private JTextField emailField = null;
    private JLabel licenceResultLabel = null;
    /**
     * Raw key bytes, first loaded from the "licence" preference and replaced by the contents of a
     * file chosen by the user.
     */
    private byte[] licence = null;
    private JButton okButton = null;

    /** Holds the log message format. */
    private static final String logMessage = "Could not validate key: name=''{0}'', email=''{1}'', license length=''{2}'')";

    /**
     * The fields must be set before initContent runs, because its final licence check uses the
     * dialog field when reporting an error.
     */
    private LicenceDialog(final Main main, final Register.Result result) {
        this.setMain(main);
        this.setResult(result);
        // Create the dialog
        this.setDialog(new JDialog(main, Messages.getString("LicenceTitle"), true));
        this.getDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.getDialog().setContentPane(this.initContent());
        this.getDialog().pack();
        // pack computes the height the content needs; the width is then fixed at 500 pixels and
        // the packed preferred height is kept.
        this.getDialog().setSize(500, this.getDialog().getPreferredSize().height);
        Util.setWindowMiddle(this.getDialog());
        // Show dialog
        this.getDialog().setVisible(true);
    }

    /**
     * Lays out a key panel above a centred button row, then runs a first licence check so the
     * icon, status text and OK state match the stored values before the dialog is shown.
     */
    private Container initContent() {
        JLabel label;
        JButton field;
        // First create the panel that will hold all other components
        JPanel result = new JPanel(new GridBagLayout());
        result.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        // Create the key panel
        JPanel keyPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every component, so each add sets all six
        // properties again to avoid carrying over values from the previous add.
        GridBagConstraints constraints = new GridBagConstraints();
        this.setImageLabel(new JLabel());
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        // The key icon spans all five rows of the panel: name, spacer, email, spacer and licence.
        constraints.gridheight = 5;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(this.getImageLabel(), constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.gridheight = 5;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(Box.createRigidArea(new Dimension(5, 0)), constraints);
        label = new JLabel(Messages.getString("LicenceName"));
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(label, constraints);
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(Box.createRigidArea(new Dimension(10, 0)), constraints);
        // The listener is added after the field is built with its stored text, so the initial text
        // does not trigger a check before the email field exists.
        this.setNameField(new JTextField(Constants.PreferencesNodes.ROOT.get("name", "")));
        this.getNameField().getDocument().addDocumentListener(this);
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridheight = 1;
        // The field spans columns 4 to 6, so it lines up with the result label, glue and select
        // button in the licence row below.
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        keyPanel.add(this.getNameField(), constraints);
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 5;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(Box.createRigidArea(new Dimension(0, 10)), constraints);
        label = new JLabel(Messages.getString("LicenceEmail"));
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(label, constraints);
        this.setEmailField(new JTextField(Constants.PreferencesNodes.ROOT.get("email", "")));
        this.getEmailField().getDocument().addDocumentListener(this);
        constraints.gridx = 4;
        constraints.gridy = 2;
        constraints.weightx = 1.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        keyPanel.add(this.getEmailField(), constraints);
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 5;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(Box.createRigidArea(new Dimension(0, 10)), constraints);
        label = new JLabel(Messages.getString("LicenceLicence"));
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(label, constraints);
        // Loads the key before the result label is created; the first check at the end of this
        // method reads these bytes.
        this.setLicence(Constants.PreferencesNodes.ROOT.getByteArray("licence", new byte[0]));
        this.setLicenceResultLabel(new JLabel());
        constraints.gridx = 4;
        constraints.gridy = 4;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(this.getLicenceResultLabel(), constraints);
        constraints.gridx = 5;
        constraints.gridy = 4;
        constraints.weightx = 1.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal glue with weight 1.0 pushes the select button to the right edge of the panel.
        keyPanel.add(Box.createHorizontalGlue(), constraints);
        field = new JButton(Messages.getString("LicenceSelect"));
        field.setActionCommand("selectKey");
        field.addActionListener(this);
        constraints.gridx = 6;
        constraints.gridy = 4;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        keyPanel.add(field, constraints);
        // Create the buttonPanel
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        // OK Button
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(Box.createHorizontalGlue(), constraints);
        this.setOkButton(new JButton(Messages.getString("ButtonOk")));
        this.getOkButton().setActionCommand("okButton");
        this.getOkButton().addActionListener(this);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        buttonPanel.add(this.getOkButton(), constraints);
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)), constraints);
        // Cancel Button
        field = new JButton(Messages.getString("ButtonCancel"));
        field.setActionCommand("cancelButton");
        field.addActionListener(this);
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        buttonPanel.add(field, constraints);
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(Box.createHorizontalGlue(), constraints);
        // First put the panel with the fields and result in the contentPanel
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        result.add(keyPanel, constraints);
        // Then put a rigid area to separate the buttons
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        result.add(Box.createRigidArea(new Dimension(0, 25)), constraints);
        // Finally put the buttonPanel in the contentPanel
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = 0.0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        result.add(buttonPanel, constraints);
        // Initially check the licence and update the components
        this.checkAndUpdateLicence();
        return result;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        String action = actionEvent.getActionCommand();
        // The stored result is the one from the most recent check, which runs after every edit, so
        // it matches the name, email and key being saved.
        if ("okButton".equals(action)) {
            // Remember preferences
            Constants.PreferencesNodes.ROOT.putByteArray("licence", this.getLicence());
            // Name and email are trimmed here as in checkAndUpdateLicence, so the saved values are
            // the same strings the key was checked against.
            String name = this.getNameField().getText().trim();
            String email = this.getEmailField().getText().trim();
            Constants.PreferencesNodes.ROOT.put("email", email);
            Constants.PreferencesNodes.ROOT.put("name", name);
            this.getMain().setResult(this.getResult());
            this.getMain().refreshApplicationTitle();
            this.getDialog().dispose();
        } else if ("cancelButton".equals(action)) {
            // A null result tells the caller of show that the dialog was cancelled.
            this.setResult(null);
            this.getDialog().dispose();
        } else if ("selectKey".equals(action)) {
            // The chooser opens in the folder from the last successful selection, or in its
            // default folder when no path is stored yet.
            JFileChooser chooser = new JFileChooser(Constants.PreferencesNodes.MISCELLANEOUS.get("licenceFileChooserPath", ""));
            int result = chooser.showOpenDialog(this.getDialog());
            switch (result) {
                case JFileChooser.APPROVE_OPTION:
                    File selected = chooser.getSelectedFile();
                    // Remember file chooser path
                    Constants.PreferencesNodes.MISCELLANEOUS.put("licenceFileChooserPath", selected.getParent());
                    byte[] data = new byte[0];
                    InputStream in = null;
                    try {
                        in = new FileInputStream(selected);
                        // Reads the file one byte at a time; data[count] is written straight after
                        // the enlarge call, so the code depends on that call leaving room at index
                        // count.
                        int byteIn;
                        int count = 0;
                        while ((byteIn = in.read()) != -1) {
                            data = Util.enlargeArraySize(data, 1);
                            data[count] = (byte) byteIn;
                            count++;
                        }
                    } catch (FileNotFoundException fnfe) {
                        logger.error(fnfe.getMessage(), fnfe.fillInStackTrace());
                    } catch (IOException ioe) {
                        logger.error(ioe.getMessage(), ioe.fillInStackTrace());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ioe) {
                                logger.warn(ioe.getMessage(), ioe.fillInStackTrace());
                            }
                        }
                    }
                    // If opening or reading fails, data holds only the bytes read so far, or none,
                    // and that array is still stored and checked.
                    this.setLicence(data);
                    this.checkAndUpdateLicence();
                    break;
                case JFileChooser.ERROR_OPTION:
                    // A new Throwable is logged only so that the log entry carries a stack trace
                    // for this point.
                    logger.error("Errors occured in JFileChooser", new Throwable());
                    break;
                // Cancelling the chooser leaves the current key and result unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Plain text fields raise this event only for attribute changes, which do not affect the name
     * or email text.
     */
    @Override
    public void changedUpdate(final DocumentEvent documentEvent) {
        // Don't do anything
    }

    /**
     * Typing into either field re-checks the key on every keystroke.
     */
    @Override
    public void insertUpdate(final DocumentEvent documentEvent) {
        this.checkAndUpdateLicence();
    }

    @Override
    public void removeUpdate(final DocumentEvent documentEvent) {
        this.checkAndUpdateLicence();
    }

    /**
     * Validates the current key bytes against the product id "apollo", the major application
     * version as a string, and the trimmed email and name, then updates the OK button, icon and
     * status text from the result.
     */
    private void checkAndUpdateLicence() {
        String name = this.getNameField().getText().trim();
        String email = this.getEmailField().getText().trim();
        // Email is passed before name, which is the order this Register.checkKey call uses.
        Register.Result result = Register.checkKey(this.getLicence(), "apollo", String.valueOf(ApplicationVersion.getMajor()), email, name);
        // An exception from the check is logged with the key's length, not its bytes, and the user
        // sees an error dialog before the dialog is closed.
        if (result.getException() != null) {
            String message = MessageFormat.format(LicenceDialog.logMessage, new Object[] {
                name,
                email,
                String.valueOf(this.getLicence().length)
            });
            LicenceDialog.logger.error(message, result.getException());
            Util.showErrorDialog(this.getDialog(), Messages.getString("LicenseError"), true);
            this.setResult(null);
            this.getDialog().dispose();
        }
        // An invalid key disables OK, so the dialog can only be left through Cancel or by closing
        // the window.
        if (!result.isValid()) {
            this.getOkButton().setEnabled(false);
            this.getImageLabel().setIcon(LicenceDialog.KEY_ERROR);
            this.getLicenceResultLabel().setText(Messages.getString("LicenceNotValid"));
            String message = MessageFormat.format(LicenceDialog.logMessage, new Object[] {
                name,
                email,
                String.valueOf(this.getLicence().length)
            });
            LicenceDialog.logger.error(message, result.getException());
        } else if (result.isTrial()) {
            if (result.isExpired()) {
                this.getOkButton().setEnabled(false);
                this.getImageLabel().setIcon(LicenceDialog.KEY_ERROR);
                this.getLicenceResultLabel().setText(Messages.getString("TrialVersion") + " - " + Messages.getString("LicenceExpired"));
            } else {
                this.getOkButton().setEnabled(true);
                this.getImageLabel().setIcon(LicenceDialog.KEY_TRIAL);
                this.getLicenceResultLabel().setText(Messages.getString("TrialVersion") + " - " + result.getDaysLeft() + " " + Messages.getString("TrialDaysLeft"));
            }
        } else {
            this.getOkButton().setEnabled(true);
            this.getImageLabel().setIcon(LicenceDialog.KEY);
            // A licence quantity of 0 shows the XUserLicence text; any other quantity is placed
            // directly before the LicenceUsers text, so 5 gives "5" followed by that text with no
            // space added.
            if (result.getLicenceQuantity() == 0) {
                this.getLicenceResultLabel().setText(Messages.getString("XUserLicence"));
            } else {
                this.getLicenceResultLabel().setText(result.getLicenceQuantity() + Messages.getString("LicenceUsers"));
            }
        }
        // The result is stored on every path through this method, so OK always saves the outcome
        // of the latest check.
        this.setResult(result);
    }

    /**
     * Blocks until the modal dialog closes, then returns the stored result: null after Cancel,
     * otherwise the outcome of the last check.
     */
    public static Register.Result show(final Main main, final Register.Result result) {
        LicenceDialog dlg = new LicenceDialog(main, result);
        return dlg.getResult();
    }

    private JDialog getDialog() {
        return this.dialog;
    }

    /**
     * Assigns the dialog only when Util.checkObject accepts it; the other setters below follow the
     * same pattern except setResult, which also accepts null.
     */
    private void setDialog(final JDialog dialog) {
        if (Util.checkObject(dialog)) {
            this.dialog = dialog;
        }
    }

    private JTextField getEmailField() {
        return this.emailField;
    }

    private void setEmailField(final JTextField emailField) {
        if (Util.checkObject(emailField)) {
            this.emailField = emailField;
        }
    }

    private JLabel getLicenceResultLabel() {
        return this.licenceResultLabel;
    }

    private void setLicenceResultLabel(final JLabel licenceResultLabel) {
        if (Util.checkObject(licenceResultLabel)) {
            this.licenceResultLabel = licenceResultLabel;
        }
    }

    private JTextField getNameField() {
        return this.nameField;
    }

    private void setNameField(final JTextField nameField) {
        if (Util.checkObject(nameField)) {
            this.nameField = nameField;
        }
    }

    private Main getMain() {
        return this.main;
    }

    private void setMain(final Main main) {
        if (Util.checkObject(main)) {
            this.main = main;
        }
    }

    private Register.Result getResult() {
        return this.result;
    }

    /**
     * Accepts null without any check, because Cancel uses null to mark the dialog as cancelled.
     */
    private void setResult(final Register.Result result) {
        this.result = result;
    }

    private byte[] getLicence() {
        return this.licence;
    }

    /**
     * The key array is stored as passed, so a failed file read replaces the stored key with
     * whatever bytes were read.
     */
    private void setLicence(final byte[] licence) {
        if (Util.checkObject(licence)) {
            this.licence = licence;
        }
    }

    private JLabel getImageLabel() {
        return this.imageLabel;
    }

    private void setImageLabel(final JLabel imageLabel) {
        if (Util.checkObject(imageLabel)) {
            this.imageLabel = imageLabel;
        }
    }

    private JButton getOkButton() {
        return this.okButton;
    }

    private void setOkButton(final JButton okButton) {
        if (Util.checkObject(okButton)) {
            this.okButton = okButton;
        }
    }

}
