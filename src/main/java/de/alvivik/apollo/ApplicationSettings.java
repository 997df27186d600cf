/*
 * Provides a modal settings dialog that loads its values from the MISCELLANEOUS preferences node
 * while its panels are built, lets the user change them, and writes them back only when OK is
 * pressed. The constructor builds the UI, packs, centers and shows the dialog; because it is
 * modal, setVisible blocks until OK or Cancel disposes it, after which the static show method
 * reads the stored return value. An inner dialog lets the user pick a jar file, scans it for
 * public LookAndFeel classes while a waiting dialog is open, and installs the chosen class through
 * a URLClassLoader. The chosen jar path and class name are written to the same preferences node. A
 * small static helper loads Class objects by name and caches them in static fields for the
 * listener list and the scanner.
 */
package de.alvivik.apollo;

import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.alvivik.tools.event.CancelListener;
import de.alvivik.tools.event.CancelObject;
import de.alvivik.tools.jar.JarFileScanner;
import de.alvivik.tools.jar.ScanListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * All buttons and checkboxes that need handling share this object as their ActionListener and are
 * told apart only by their action command strings, so any new control needs a unique command and a
 * matching branch in actionPerformed.
 */
public class ApplicationSettings extends JDialog implements ActionListener
{
    /**
     * Holds one LanguageComboBoxItem per supported locale, in the order LanguageSupport returns
     * them. On OK its selected item is compared with the active language to decide whether to
     * switch.
     */
    private DefaultComboBoxModel languageComboBoxModel;

    /**
     * Text field whose text is stored verbatim under "gpgPath" on OK, including an empty string.
     */
    private JTextField gpgPath;

    /**
     * Shows the name of the active look and feel; the install dialog updates it after a successful
     * switch.
     */
    private JLabel lookAndFeelLabel;

    /**
     * Stays false unless OK is pressed, so closing the window any other way makes show return
     * false.
     */
    private boolean returnValue = false;

    /**
     * Start directory for the GPG file chooser. It begins as the parent of the stored gpg path and
     * is null when that path has no parent, such as the empty default; a JFileChooser given null
     * opens the user's default directory.
     */
    private File fileChooserPath;

    /**
     * Package-private; its state both feeds "showAffectedItemsColor" and enables or disables the
     * color button.
     */
    JCheckBox showAffectedItemsColorCheckBox;

    /**
     * Working copy of the highlight color: loaded while the tree panel is built, replaced by the
     * color chooser, and persisted only on OK.
     */
    private Color affectedItemsColor;

    /**
     * Mirrors "hideEmptyTreeElements"; default unchecked.
     */
    private JCheckBox hideEmptyFoldersCheckbox;

    /**
     * Mirrors "automaticUpdateCheck"; default checked.
     */
    private JCheckBox automaticUpdateCheckBox;

    /**
     * Mirrors "useHttpProxy" and drives whether the four proxy host and port components are
     * enabled.
     */
    private JCheckBox useProxyCheckBox;

    /**
     * Host text for the HTTP proxy; saved verbatim as a string with no validation.
     */
    private JTextField proxyHostField;

    /**
     * Port text for the HTTP proxy; stored as a string, so non-numeric input is saved unchanged.
     */
    private JTextField proxyPortField;

    /**
     * Kept as a field only so it can be greyed out together with its text field.
     */
    private JLabel proxyHostLabel;

    /**
     * Kept as a field only so it can be greyed out together with its text field.
     */
    private JLabel proxyPortLabel;

    /**
     * Update source text field; the reset button restores Constants.DEFAULT_UPDATE_LOCATION into
     * it without saving.
     */
    private JTextField updateLocation;

    /**
     * Mirrors "showUnsupportedMessage"; default checked.
     */
    private JCheckBox showUnsupportedMessage;

    private static final long serialVersionUID = -3277686195743026536L;

    /**
     * Logger for this class
     */
    final static Logger logger = Logger.getLogger(ApplicationSettings.class);

    /**
     * Private so the dialog is only opened through show. Since the dialog is modal, the
     * constructor returns only after the user has closed it, so by then every preference write
     * from OK has already happened.
     */
    private ApplicationSettings(JFrame parent)
    {
        // The third argument makes the dialog modal, which is what lets show read the result right
        // after construction.
        super(parent, Messages.getString("SettingsTitle"), true);
        // Example: a stored path "/usr/bin/gpg" gives "/usr/bin" as the chooser start; the default
        // "" gives a null parent.
        setFileChooserPath(new File(Constants.PreferencesNodes.MISCELLANEOUS.get(
                "gpgPath", "")).getParentFile());
        // Builds every panel and assigns all component fields; pack needs the finished content to
        // compute the size.
        setContentPane(init());

        // Diesen Dialog so positionieren, dass er mittig im Parent ist
        pack();
        // Centering comes after pack because it depends on the final window size.
        Util.setWindowMiddle(this);

        // Dialog anzeigen
        setVisible(true);
    }

    /**
     * Stacks the settings sections above the button row vertically, with a 5 pixel margin and gap.
     */
    private JPanel init()
    {
        JPanel ret = new JPanel();

        // Am Rand auf jeden Fall ein Abstand von 5Pixel
        ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));
        // A 5 pixel empty border on every side of the whole content.
        ret.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Oberteil des Fensters
        ret.add(initContentPanel());

        // Abstand von 5Pixel zwischen oberem und unterem Bereich
        ret.add(Box.createRigidArea(new Dimension(0, 5)));

        // Unteren Bereich (nur die Buttons) initialisieren
        ret.add(initButtonPanel());

        return ret;
    }

    /**
     * Builds the right-aligned OK and Cancel row. Escape is bound window-wide to the
     * "cancelButton" command, so it behaves exactly like clicking Cancel.
     */
    private Component initButtonPanel()
    {
        // Ok-Button erstellen
        JButton okButton = new JButton(Messages.getString("ButtonOk"));
        // The component name is fixed and independent of the localized caption, so the button can
        // be found by name.
        okButton.setName("settingsOkButton");
        // Command string checked first in actionPerformed to run the save path.
        okButton.setActionCommand("okButton");
        okButton.addActionListener(this);

        // Cancel-Button erstellen
        JButton cancelButton = new JButton(Messages.getString("ButtonCancel"));
        cancelButton.setActionCommand("cancelButton");
        // Cancel is routed through the same actionPerformed, so clicking it and pressing Escape
        // share one code path.
        cancelButton.addActionListener(this);

        // Listener hinzufügen, damit die Buttons auch über die Tastatur
        // ansprechbar sind
        cancelButton.registerKeyboardAction(this, "cancelButton", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Horizontale Box, damit die Buttons nebeneinander stehen und
        // rechtsbündig sind
        JPanel ret = new JPanel();
        // Horizontal box; the glue added next absorbs all spare width, pushing both buttons to the
        // right edge.
        ret.setLayout(new BoxLayout(ret, BoxLayout.X_AXIS));

        // Unsichtbare Splittergrenze zum schieben der Buttons nach rechts
        ret.add(Box.createHorizontalGlue());

        // Ok-Button hinzufügen
        ret.add(okButton);

        // Abstand zwischen Ok- und Cancel-Button
        ret.add(Box.createRigidArea(new Dimension(5, 0)));

        // Cancel-Button hinzufügen
        ret.add(cancelButton);

        return ret;
    }

    /**
     * Creates the sections in a fixed top-to-bottom order separated by 5 pixel gaps. The update
     * panel must be built before setUpdateProxySettingsEnabled can run, which happens inside it.
     */
    private Component initContentPanel()
    {
        JPanel ret = new JPanel(new BorderLayout());
        // Raised bevel around the whole settings area, set apart from the button row.
        ret.setBorder(BorderFactory.createRaisedBevelBorder());

        {
            JPanel tmpPanel = new JPanel();
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
            tmpPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            tmpPanel.add(initLanguagePanel());
            tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            tmpPanel.add(initLookAndFeelPanel());
            tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            tmpPanel.add(initGPGPanel());
            tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            tmpPanel.add(initIconSetPanel());
            tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            tmpPanel.add(initUpdatePanel());
            tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            tmpPanel.add(createMiscellaneousPanel());
            // The vertical stack becomes the single child of the bordered panel.
            ret.add(tmpPanel);
        }

        return ret;
    }

    /**
     * Fills the language combo with every supported locale and preselects the active one. If no
     * locale matches, index 0 stays selected. At least one locale must be returned, because
     * setSelectedIndex(0) on an empty model throws IllegalArgumentException.
     */
    private Component initLanguagePanel() {
        GridBagConstraints gbc;
        JPanel ret = new JPanel(new BorderLayout());
        ret.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsLanguageTitle")));

        // Sprachen zum Auswählen
        {
            // Grid layout: column 0 label, column 1 a 10 pixel spacer, column 2 the combo.
            JPanel tmpPanel = new JPanel(new GridBagLayout());
            gbc = new GridBagConstraints();
            tmpPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
            gbc.gridx = 0;
            gbc.gridy = 0;
            JLabel text = new JLabel(Messages.getString("SettingsLanguage"));
            tmpPanel.add(text, gbc);
            gbc.gridx = 1;
            gbc.gridy = 0;
            tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
            // Welche Sprachen werden unterstützt
            setLanguageComboBoxModel(new DefaultComboBoxModel());
            // Ausgewählte Sprache
            int select = 0;
            // Raw list; each element is cast to Locale below, so other element types would cause a
            // ClassCastException.
            List list = LanguageSupport.getSupportedLanguages();
            // The active locale; it is compared with equals against each entry to find the
            // preselected index.
            Locale locale = LanguageSupport.getSelectedLanguage();
            // Sprachen durchgehen
            for (int i = 0; i < list.size(); i++)
            {
                // Example: supported [de, en] with active en gives select = 1, so the second entry
                // is shown selected.
                Locale l = (Locale)list.get(i);
                // Sprache zur Liste hinzufügen
                getLanguageComboBoxModel().addElement(new LanguageComboBoxItem(l));
                // Die aktuell gewählte Sprache vormerken
                if (locale.equals(l))
                {
                    // Later matches overwrite earlier ones, so with duplicate locales the last
                    // matching index wins.
                    select = i;
                }
            }
            // Die ComboBox anzeigen
            JComboBox combo = new JComboBox(getLanguageComboBoxModel());
            // Ausgewählte Sprache markieren
            combo.setSelectedIndex(select);
            // The combo goes into the third grid column, after the label and the spacer.
            gbc.gridx = 2;
            gbc.gridy = 0;
            tmpPanel.add(combo, gbc);
            // Placed WEST so the row keeps its preferred width instead of stretching across the
            // dialog.
            ret.add(tmpPanel, BorderLayout.WEST);
        }
        // The returned panel holds only the language row inside a titled border.
        return ret;
    }

    /**
     * Shows the active look and feel name next to a button that opens the install dialog via the
     * "newLookAndFeel" command.
     */
    private Component initLookAndFeelPanel() {
        GridBagConstraints gbc;
        JPanel ret = new JPanel(new BorderLayout());
        // Titled border for the look and feel section.
        ret.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsLookAndFeelTitle")));
        JPanel tmpPanel = new JPanel(new GridBagLayout());
        {
            gbc = new GridBagConstraints();
            tmpPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
            gbc.gridx = 0;
            gbc.gridy = 0;
            JLabel text = new JLabel(Messages.getString("SettingsLookAndFeel"));
            tmpPanel.add(text, gbc);
            gbc.gridx = 1;
            gbc.gridy = 0;
            tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
            // The label is stored in a field because the install dialog rewrites its text after
            // switching.
            setLookAndFeelLabel(new JLabel(UIManager.getLookAndFeel().getName()));
            gbc.gridx = 2;
            gbc.gridy = 0;
            // The label sits in the third column, between two 10 pixel spacers.
            tmpPanel.add(getLookAndFeelLabel(), gbc);
            gbc.gridx = 3;
            gbc.gridy = 0;
            tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
            JButton newLnF = new JButton(Messages.getString("SettingsNewLookAndFeel"));
            // Handled in actionPerformed by constructing InstallNewLookAndFeel, which blocks until
            // that dialog closes.
            newLnF.setActionCommand("newLookAndFeel");
            newLnF.addActionListener(this);
            gbc.gridx = 4;
            gbc.gridy = 0;
            // The button goes into the last column, after the second spacer.
            tmpPanel.add(newLnF, gbc);
            ret.add(tmpPanel, BorderLayout.WEST);
        }
        return ret;
    }

    /**
     * Builds the GPG executable row: label, an editable path field prefilled from "gpgPath", and a
     * button that opens a file chooser.
     */
    private Component initGPGPanel()
    {
        JPanel ret = new JPanel(new BorderLayout());
        ret.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsGPGTitle")));
        GridBagConstraints gbc;

        {
            JPanel tmpPanel = new JPanel(new GridBagLayout());
            gbc = new GridBagConstraints();

            {
                tmpPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
                gbc.gridx = 0;
                gbc.gridy = 0;
                tmpPanel.add(new JLabel(Messages.getString("SettingsGPGExeLocation")), gbc);
                gbc.gridx = 1;
                gbc.gridy = 0;
                tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
                // Prefilled with the stored path; an empty default leaves the field blank.
                JTextField newField = new JTextField(
                        Constants.PreferencesNodes.MISCELLANEOUS.get("gpgPath", ""));
                // Fixed component name, independent of the localized text.
                newField.setName("gpgPathField");

                // Stores the field so the OK handler and the file chooser branch can read and set
                // its text.
                setGpgPath(newField);
                gbc.gridx = 2;
                gbc.gridy = 0;
                // Only the path field stretches: fill HORIZONTAL with weightx 1 gives it all extra
                // width.
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;
                tmpPanel.add(getGpgPath(), gbc);
                // Reset to NONE and 0 so the spacer and button after it keep their natural size.
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0;
                gbc.gridx = 3;
                gbc.gridy = 0;
                tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
                gbc.gridx = 4;
                gbc.gridy = 0;
                // The key "selectGpgPath" is the same command handled in actionPerformed to open
                // the chooser.
                JButton selectGpgPath = Util.createSpecialButton("selectGpgPath", this);
                // Fixed component name for the chooser button.
                selectGpgPath.setName("selectGpgPathButton");
                tmpPanel.add(selectGpgPath, gbc);
            }

            // The grid panel fills the titled panel, so the path field widens with the dialog.
            ret.add(tmpPanel);
        }

        // The returned panel holds the label, path field, spacer and chooser button.
        return ret;
    }

    /**
     * Builds the tree display options: the hide-empty-folders checkbox on row 0, a 5 pixel gap on
     * row 1, and on row 2 the affected-items checkbox with a color button that is enabled only
     * while that checkbox is checked.
     */
    private Component initIconSetPanel()
    {
        JPanel ret = new JPanel(new BorderLayout());
        // Titled border for the tree display options section.
        ret.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsTreeIconsTitle")));
        GridBagConstraints gbc;

        {
            gbc = new GridBagConstraints();

            // Three-column grid: checkbox, stretching filler, color button.
            JPanel tmpPanel = new JPanel(new GridBagLayout());
            tmpPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

            // Created here and read later by the OK handler.
            hideEmptyFoldersCheckbox = new JCheckBox(Messages.getString("SettingsTreeEmptyFolders"));
            // Preselected from "hideEmptyTreeElements", defaulting to false.
            hideEmptyFoldersCheckbox.setSelected(Constants.PreferencesNodes.MISCELLANEOUS.getBoolean(
                    "hideEmptyTreeElements", false));

            gbc.gridx = 0;
            gbc.gridy = 0;
            // Spans all three columns so the long checkbox text is not squeezed into column 0.
            gbc.gridwidth = 3;
            gbc.anchor = GridBagConstraints.WEST;
            // The checkbox is anchored WEST within its spanned cell.
            tmpPanel.add(hideEmptyFoldersCheckbox, gbc);

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 3;
            // Anchor goes back to CENTER for the gap row; gridwidth and anchor are set again on
            // every row because the constraints object is reused.
            gbc.anchor = GridBagConstraints.CENTER;
            // A 5 pixel vertical gap row between the two checkboxes.
            tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

            // Also read later by the OK handler.
            showAffectedItemsColorCheckBox = new JCheckBox(
                    Messages.getString("SettingsTreeShowAffectedItems"));
            // Preselected from "showAffectedItemsColor", defaulting to true.
            showAffectedItemsColorCheckBox.setSelected(Constants.PreferencesNodes.MISCELLANEOUS.getBoolean(
                    "showAffectedItemsColor", true));

            gbc.gridx = 0;
            gbc.gridy = 2;
            // Width drops back to one column so the checkbox, filler and button share row 2.
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.WEST;
            tmpPanel.add(showAffectedItemsColorCheckBox, gbc);

            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // The filler takes all extra width, pushing the color button to the right edge.
            gbc.weightx = 1;
            tmpPanel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);
            // Reset after the filler so the button cell does not stretch.
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;

            // Declared final so the anonymous listener below can capture it.
            final JButton colorButton = new JButton(Util.createImageIcon(
                    "images/other/colorButton.png", getClass()));
            // The command "colorButton" opens the JColorChooser in actionPerformed.
            colorButton.setActionCommand("colorButton");
            colorButton.addActionListener(this);

            // Loads the saved color, or Color.BLUE if the key is absent.
            affectedItemsColor = Constants.loadColorFromPreference(
                    Constants.PreferencesNodes.MISCELLANEOUS, "affectedItemsColor", Color.BLUE);

            gbc.gridx = 2;
            gbc.gridy = 2;
            gbc.gridwidth = 1;
            // The color button is anchored EAST in the third column.
            gbc.anchor = GridBagConstraints.EAST;
            tmpPanel.add(colorButton, gbc);

            // Sets the initial enabled state from the stored checkbox value, since the listener
            // below only reacts to later clicks.
            colorButton.setEnabled(showAffectedItemsColorCheckBox.isSelected());

            // Local listener: it keeps the button enabled state in step with the checkbox without
            // going through actionPerformed.
            showAffectedItemsColorCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Reads the checkbox state on each click and enables or disables the color
                    // button to match.
                    colorButton.setEnabled(showAffectedItemsColorCheckBox.isSelected());
                }
            });

            // The grid panel fills the titled tree options panel.
            ret.add(tmpPanel);
        }

        // The returned panel holds both tree options and the color button.
        return ret;
    }

    /**
     * Builds five grid rows: the auto-update checkbox, a gap, the proxy subpanel, a gap, and the
     * update location with a reset button. createProxyPanel assigns the proxy fields, so enabling
     * or disabling them must wait until after that call, as it does at the end of this block.
     */
    private Component initUpdatePanel()
    {
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TitleUpdate")));
        GridBagConstraints gbc;

        // Einstellungen für den Updatevorgang
        {
            // The same node is read here and written in the OK handler.
            Preferences prefs = Constants.PreferencesNodes.MISCELLANEOUS;
            // Five-column grid: label, spacer, location field, spacer, reset button.
            JPanel tmpPanel2 = new JPanel(new GridBagLayout());
            tmpPanel2.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
            gbc = new GridBagConstraints();

            // The two-argument constructor sets the initial checked state from
            // "automaticUpdateCheck", defaulting to true.
            JCheckBox autoUpdate = new JCheckBox(
                    Messages.getString("AutomaticUpdateCheckBox"),
                    prefs.getBoolean("automaticUpdateCheck", true));
            // Fixed component name for the checkbox.
            autoUpdate.setName("automaticUpdateCheckBox");
            setAutomaticUpdateCheckBox(autoUpdate);
            gbc.gridx = 0;
            gbc.gridy = 0;
            // Spans all five columns so the checkbox aligns with the full row.
            gbc.gridwidth = 5;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            tmpPanel2.add(getAutomaticUpdateCheckBox(), gbc);

            // Abstand zwischen Auto-Update und Proxy-Einstellungen
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 5;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            // A 10 pixel vertical gap between the auto-update option and the proxy settings.
            tmpPanel2.add(Box.createRigidArea(new Dimension(0, 10)), gbc);

            // Panel mit Proxy-Einstellungen
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 5;
            // weightx 1 with HORIZONTAL fill lets the proxy subpanel, and with it the host and
            // port fields, widen with the dialog.
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // This call creates the proxy checkbox, labels and fields as a side effect.
            tmpPanel2.add(createProxyPanel(), gbc);

            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.gridwidth = 5;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            // A 15 pixel vertical gap before the update location row.
            tmpPanel2.add(Box.createRigidArea(new Dimension(0, 15)), gbc);

            // Link für die Updates
            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            // Label in the first column of the update location row.
            tmpPanel2.add(new JLabel(Messages.getString("UpdateLocation")), gbc);
            gbc.gridx = 1;
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            tmpPanel2.add(Box.createRigidArea(new Dimension(5, 0)), gbc);
            // Prefilled from "updateLocation", falling back to Constants.DEFAULT_UPDATE_LOCATION.
            setUpdateLocation(new JTextField(prefs.get("updateLocation",
                                                       Constants.DEFAULT_UPDATE_LOCATION)));
            gbc.gridx = 2;
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            // Only the location field stretches horizontally in row 4.
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            tmpPanel2.add(getUpdateLocation(), gbc);
            gbc.gridx = 3;
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            tmpPanel2.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
            // Reset only rewrites the field text; nothing is stored until OK.
            JButton reset = new JButton(Messages.getString("UpdateReset"));
            reset.setName("resetUpdateLocation");
            // The command "resetUpdateLocation" is handled in actionPerformed.
            reset.setActionCommand("resetUpdateLocation");
            reset.addActionListener(this);
            gbc.gridx = 4;
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            // The reset button sits in the last column after a 10 pixel spacer.
            tmpPanel2.add(reset, gbc);

            // After this add, the panel's maximum height is pinned to its preferred height so the
            // vertical BoxLayout of the parent cannot stretch it. The proxy components are then
            // greyed out or enabled from the stored checkbox value.
            tmpPanel.add(tmpPanel2, BorderLayout.CENTER);
            // Maximale Größe setzen
            tmpPanel.setMaximumSize(new Dimension(tmpPanel.getMaximumSize().width,
                    tmpPanel.getPreferredSize().height));

            // Die Proxy-Einstellungen aktivieren oder deaktivieren
            setUpdateProxySettingsEnabled(getUseProxyCheckBox().isSelected());
        }

        // The returned panel holds the titled border, the grid rows and the proxy subpanel.
        return tmpPanel;
    }

    /**
     * Builds the proxy subpanel on a three-column grid: the checkbox spans the top row, then host
     * and port rows each have a label, a 5 pixel spacer and a stretching text field. Each setter
     * also gives its component a fixed name.
     */
    private JPanel createProxyPanel()
    {
        // Values come from the MISCELLANEOUS node; host and port default to empty strings.
        Preferences prefs = Constants.PreferencesNodes.MISCELLANEOUS;
        JPanel tmpPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // WEST anchoring applies to every cell, because the constraints object is reused and never
        // reset.
        gbc.anchor = GridBagConstraints.WEST;

        // Checkbox für Proxy
        setUseProxyCheckBox(new JCheckBox(Messages.getString("UseHttpProxy"),
                                          prefs.getBoolean("useHttpProxy", false)));
        // Clicking the checkbox sends "useProxyCheckBox", which toggles the four host and port
        // components.
        getUseProxyCheckBox().setActionCommand("useProxyCheckBox");
        getUseProxyCheckBox().addActionListener(this);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // The checkbox spans all three grid columns.
        tmpPanel.add(getUseProxyCheckBox(), gbc);

        // Abstand
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // A 5 pixel vertical gap between the checkbox and the host row.
        tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

        // Proxy-Host label
        setProxyHostLabel(new JLabel(Messages.getString("HttpProxyHost")));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // The host label is stored through its setter so it can be disabled together with its
        // field.
        tmpPanel.add(getProxyHostLabel(), gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        tmpPanel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

        // Proxy-Host
        setProxyHostField(new JTextField(prefs.get("httpProxyHost", "")));
        // The host field goes into the third column and is the only stretching cell of its row.
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The host field is added after the label and the spacer.
        tmpPanel.add(getProxyHostField(), gbc);

        // Abstand
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // A 5 pixel vertical gap between the host and port rows.
        tmpPanel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

        // Proxy-Port label
        setProxyPortLabel(new JLabel(Messages.getString("HttpProxyPort")));
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // The port label is stored through its setter so it can be disabled together with its
        // field.
        tmpPanel.add(getProxyPortLabel(), gbc);
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        tmpPanel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

        // Proxy-Port
        setProxyPortField(new JTextField(prefs.get("httpProxyPort", "")));
        // The port field goes into the third column and stretches like the host field.
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        tmpPanel.add(getProxyPortField(), gbc);

        // The returned subpanel is placed on row 2 of the update panel.
        return tmpPanel;
    }

    /**
     * Builds the section that holds only the checkbox for "showUnsupportedMessage", defaulting to
     * checked.
     */
    private Component createMiscellaneousPanel()
    {
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsMiscellaneousTitle")));

        JPanel tmpPanel2 = new JPanel();
        // A horizontal box with a 5/10/10/10 pixel empty border.
        tmpPanel2.setLayout(new BoxLayout(tmpPanel2, BoxLayout.X_AXIS));
        tmpPanel2.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

        showUnsupportedMessage = new JCheckBox(Messages.getString(
                "SettingsShowUnsupportedMessage"));
        // Preselected from "showUnsupportedMessage", defaulting to true.
        showUnsupportedMessage.setSelected(Constants.PreferencesNodes.MISCELLANEOUS.getBoolean(
                "showUnsupportedMessage", true));
        // Left alignment keeps the checkbox at the left edge inside the box.
        showUnsupportedMessage.setAlignmentX(Component.LEFT_ALIGNMENT);

        tmpPanel2.add(showUnsupportedMessage);

        // The box fills the titled miscellaneous panel.
        tmpPanel.add(tmpPanel2);

        // The returned panel holds only the one checkbox.
        return tmpPanel;
    }

    /**
     * Enables or disables the proxy labels and fields together. It needs createProxyPanel to have
     * run first, because all four getters return null before that.
     */
    private void setUpdateProxySettingsEnabled(boolean aEnabled)
    {
        // The text fields keep their text when disabled, and the OK handler saves that text either
        // way.
        getProxyHostField().setEnabled(aEnabled);
        getProxyHostLabel().setEnabled(aEnabled);
        getProxyPortField().setEnabled(aEnabled);
        // The port label is greyed out together with its field.
        getProxyPortLabel().setEnabled(aEnabled);
    }

    /**
     * Entry point: constructs the modal dialog, which blocks until it is closed, and then returns
     * true only if OK was pressed.
     */
    public static boolean show(JFrame aParent)
    {
        // The constructor returns only after the user has closed the dialog.
        ApplicationSettings setting = new ApplicationSettings(aParent);
        // Read after closing: true only if the OK branch ran setReturnValue(true).
        return setting.getReturnValue();
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent action)
    {
        // Branches on the command string. OK saves every value and closes; Cancel closes without
        // saving. The other commands only update controls inside the dialog or open sub-dialogs,
        // and none of them writes preferences, apart from the look and feel installer.
        String actionCommand = action.getActionCommand();

        // Der Ok-Button wurde geklickt
        if ("okButton".equals(actionCommand))
        {
            // The model holds only LanguageComboBoxItem objects, so the cast holds. The language
            // changes only when the selection differs from the active language, and only then is
            // the information dialog shown.
            if (!LanguageSupport.getSelectedLanguage().equals(((LanguageComboBoxItem)getLanguageComboBoxModel()
                    .getSelectedItem()).getLocale()))
            {
                // Switches the language through LanguageSupport and then shows a localized notice.
                LanguageSupport.changeLanguage(((LanguageComboBoxItem)getLanguageComboBoxModel()
                        .getSelectedItem()).getLocale());
                Util.showInformationDialog(this, Messages.getString("SettingsLanguageChanged"));
            }

            // All values below go into this single preferences node.
            Preferences settings = Constants.PreferencesNodes.MISCELLANEOUS;

            // Pfad mit gpg.exe in der Konfiguration speichern
            settings.put("gpgPath", getGpgPath().getText());

            // Sollen leere Ordner angezeigt werden oder nicht?
            if (hideEmptyFoldersCheckbox.isSelected()
                != settings.getBoolean(
                        "hideEmptyTreeElements",
                        false))
            {
                // Written only when it differs from the stored value, because Preferences.put
                // queues a change event even when the value is unchanged.
                settings.putBoolean(
                        "hideEmptyTreeElements",
                        hideEmptyFoldersCheckbox.isSelected());
            }

            // Written on every OK, unlike the conditional writes around it.
            settings.putBoolean("showAffectedItemsColor",
                                showAffectedItemsColorCheckBox.isSelected());

            // Farbe, die Änderungen markieren soll
            Constants.saveColorToPreference(settings, "affectedItemsColor", affectedItemsColor);

            // Über den Parent muss neu gezeichnet werden, um etwaige Änderungen deutlich darzustellen
            getOwner().repaint();
            // Soll automatisch nach Updates gesucht werden?
            settings.putBoolean("automaticUpdateCheck", getAutomaticUpdateCheckBox().isSelected());

            // Wird ein Proxy benutzt?
            settings.putBoolean("useHttpProxy", getUseProxyCheckBox().isSelected());

            // Welcher Proxy-Host?
            settings.put("httpProxyHost", getProxyHostField().getText());

            // Welcher Proxy-Port?
            settings.put("httpProxyPort", getProxyPortField().getText());

            // Adresse für die Updates
            settings.put("updateLocation", getUpdateLocation().getText());

            // Soll die Nachricht für unsupported angezeigt werden?
            if (showUnsupportedMessage.isSelected() != settings.getBoolean(
                    "showUnsupportedMessage", true))
            {
                // Same compare-before-write pattern as hideEmptyTreeElements, with true as the
                // default for the comparison.
                settings.putBoolean("showUnsupportedMessage", showUnsupportedMessage.isSelected());
            }

            // Wert für Ok zurückgeben
            setReturnValue(true);
            // Dialog schließen
            dispose();
        }
        // Es wurde der Abbrechen-Button geklickt
        else if ("cancelButton".equals(actionCommand))
        {
            // Explicitly false, even though false is already the initial value.
            setReturnValue(false);
            // Diesen Dialog schließen
            dispose();
        }
        // Es wurde der Button für das Hinzufügen eines neuen Look And Feel geklickt
        else if ("newLookAndFeel".equals(actionCommand))
        {
            // The constructor shows a modal dialog, so this call returns only after the installer
            // window closes.
            new InstallNewLookAndFeel(this);
        }
        else if ("selectGpgPath".equals(actionCommand))
        {
            // Starts in the directory remembered in fileChooserPath, or the default directory when
            // that is null.
            JFileChooser chooser = new JFileChooser(getFileChooserPath());
            chooser.setName("selectGpgPath");
            // showDialog uses the localized text as the approve button caption and returns which
            // way the chooser was closed.
            switch (chooser.showDialog(this, Messages.getString("SettingsGPGFileChooser")))
            {
                case JFileChooser.ERROR_OPTION:
                    // A fresh Throwable is logged so the log entry carries the current stack
                    // trace.
                    logger.error("Errors occured in JFileChooser", new Throwable());
                    break;
                case JFileChooser.APPROVE_OPTION:
                    // Remembers the chosen file's directory, so a second chooser opened in this
                    // dialog starts there.
                    setFileChooserPath(chooser.getSelectedFile().getParentFile());
                    // Only the text field changes here; "gpgPath" is written when OK is pressed.
                    getGpgPath().setText(chooser.getSelectedFile().getAbsolutePath());
                    break;
                default:
                    // Cancelling the chooser leaves the text field unchanged.
                    break;
            }
        }
        else if ("useProxyCheckBox".equals(actionCommand))
        {
            // Re-reads the checkbox after the click and applies that state to the four proxy
            // components.
            setUpdateProxySettingsEnabled(getUseProxyCheckBox().isSelected());
        }
        else if ("resetUpdateLocation".equals(actionCommand))
        {
            // Puts the default text back into the field; it is saved only on OK.
            getUpdateLocation().setText(Constants.DEFAULT_UPDATE_LOCATION);
        }
        else if ("colorButton".equals(actionCommand))
        {
            // JColorChooser.showDialog returns null on cancel, so the current color is kept in
            // that case.
            Color tempColor = JColorChooser.showDialog(this, Messages.getString(
                    "SettingsTreeAffectedItemsColor"), affectedItemsColor);

            if (tempColor != null)
            {
                // Only the field changes; the color reaches preferences in the OK branch.
                affectedItemsColor = tempColor;
            }
        }
    }

    /**
     * @return Returns the languageComboBoxModel.
     */
    private DefaultComboBoxModel getLanguageComboBoxModel() {
        // Returns the model that initLanguagePanel filled.
        return languageComboBoxModel;
    }
    /**
     * @param aLanguageComboBoxModel The languageComboBoxModel to set.
     */
    private void setLanguageComboBoxModel(
            DefaultComboBoxModel aLanguageComboBoxModel) {
        // The field is assigned only when Util.checkObject accepts the argument; otherwise the
        // previous model stays.
        if(Util.checkObject(aLanguageComboBoxModel))
        {
            languageComboBoxModel = aLanguageComboBoxModel;
        }
    }

    /**
     * @return Returns the gpgPath.
     */
    private JTextField getGpgPath()
    {
        // The text field built by initGPGPanel.
        return gpgPath;
    }
    /**
     * @param aGpgPath The gpgPath to set.
     */
    private void setGpgPath(JTextField aGpgPath)
    {
        // The field is assigned only when Util.checkObject accepts the argument.
        if (Util.checkObject(aGpgPath))
        {
            gpgPath = aGpgPath;
        }
    }

    /**
     * @return Returns the lookAndFeelLabel.
     */
    JLabel getLookAndFeelLabel()
    {
        // Package-private so the inner installer can reach the label and update its text.
        return lookAndFeelLabel;
    }
    /**
     * @param aLookAndFeelLabel The lookAndFeelLabel to set.
     */
    private void setLookAndFeelLabel(JLabel aLookAndFeelLabel)
    {
        // The field is assigned only when Util.checkObject accepts the argument.
        if (Util.checkObject(aLookAndFeelLabel))
        {
            lookAndFeelLabel = aLookAndFeelLabel;
        }
    }

    /**
     * @return Returns the returnValue.
     */
    private boolean getReturnValue()
    {
        // Read by show after the modal dialog has closed.
        return returnValue;
    }
    /**
     * @param aReturnValue The returnValue to set.
     */
    private void setReturnValue(boolean aReturnValue)
    {
        // Set by the OK and Cancel branches.
        returnValue = aReturnValue;
    }

    /**
     * @return the fileChooserPath
     */
    private File getFileChooserPath()
    {
        // May be null, which JFileChooser treats as the default directory.
        return fileChooserPath;
    }

    /**
     * @param aFileChooserPath the fileChooserPath to set
     */
    private void setFileChooserPath(File aFileChooserPath)
    {
        // No check here, so a null parent from getParentFile is accepted and stored.
        fileChooserPath = aFileChooserPath;
    }

    /**
     * @return the proxyHostField
     */
    private JTextField getProxyHostField()
    {
        // Read by the OK handler and by the enabling helper.
        return proxyHostField;
    }

    /**
     * @param aProxyHostField the proxyHostField to set
     */
    private void setProxyHostField(JTextField aProxyHostField)
    {
        // On assignment the field also gets the fixed name "proxyHostField", so any field passed
        // in is renamed.
        if (Util.checkObject(aProxyHostField))
        {
            proxyHostField = aProxyHostField;
            // The name is set here rather than at creation, so it applies to whatever field is
            // passed in.
            proxyHostField.setName("proxyHostField");
        }
    }

    /**
     * @return the proxyHostLabel
     */
    private JLabel getProxyHostLabel()
    {
        // Used only for enabling and disabling.
        return proxyHostLabel;
    }

    /**
     * @param aProxyHostLabel the proxyHostLabel to set
     */
    private void setProxyHostLabel(JLabel aProxyHostLabel)
    {
        // The field is assigned only when Util.checkObject accepts the argument.
        if (Util.checkObject(aProxyHostLabel))
        {
            proxyHostLabel = aProxyHostLabel;
        }
    }

    /**
     * @return the proxyPortField
     */
    private JTextField getProxyPortField()
    {
        // Read by the OK handler and by the enabling helper.
        return proxyPortField;
    }

    /**
     * @param aProxyPortField the proxyPortField to set
     */
    private void setProxyPortField(JTextField aProxyPortField)
    {
        // The field is assigned and named "proxyPortField" only when Util.checkObject accepts the
        // argument.
        if (Util.checkObject(aProxyPortField))
        {
            proxyPortField = aProxyPortField;
            // The name is set here rather than at creation, so it applies to whatever field is
            // passed in.
            proxyPortField.setName("proxyPortField");
        }
    }

    /**
     * @return the proxyPortLabel
     */
    private JLabel getProxyPortLabel()
    {
        // Used only for enabling and disabling.
        return proxyPortLabel;
    }

    /**
     * @param aProxyPortLabel the proxyPortLabel to set
     */
    private void setProxyPortLabel(JLabel aProxyPortLabel)
    {
        // The field is assigned only when Util.checkObject accepts the argument.
        if (Util.checkObject(aProxyPortLabel))
        {
            proxyPortLabel = aProxyPortLabel;
        }
    }

    /**
     * @return the useProxyCheckBox
     */
    private JCheckBox getUseProxyCheckBox()
    {
        // Read during setup, by the toggle command and by the OK handler.
        return useProxyCheckBox;
    }

    /**
     * @param aUseProxyCheckBox the useProxyCheckBox to set
     */
    private void setUseProxyCheckBox(JCheckBox aUseProxyCheckBox)
    {
        // The checkbox is stored and named "useProxyCheckBox", the same text as its action
        // command.
        if (Util.checkObject(aUseProxyCheckBox))
        {
            useProxyCheckBox = aUseProxyCheckBox;
            // The component name is the same string as the action command set in createProxyPanel.
            useProxyCheckBox.setName("useProxyCheckBox");
        }
    }

    /**
     * @return the automaticUpdateCheckBox
     */
    private JCheckBox getAutomaticUpdateCheckBox()
    {
        // Read by the OK handler.
        return automaticUpdateCheckBox;
    }

    /**
     * @param aAutomaticUpdateCheckBox the automaticUpdateCheckBox to set
     */
    private void setAutomaticUpdateCheckBox(
            JCheckBox aAutomaticUpdateCheckBox)
    {
        // The field is assigned only when Util.checkObject accepts the argument.
        if (Util.checkObject(aAutomaticUpdateCheckBox))
        {
            automaticUpdateCheckBox = aAutomaticUpdateCheckBox;
        }
    }

    /**
     * @return the updateLocation
     */
    private JTextField getUpdateLocation()
    {
        // Read by the OK handler and rewritten by the reset command.
        return updateLocation;
    }

    /**
     * @param aUpdateLocation the updateLocation to set
     */
    private void setUpdateLocation(JTextField aUpdateLocation)
    {
        // The field is assigned and named "updateLocation" only when Util.checkObject accepts the
        // argument.
        if (Util.checkObject(aUpdateLocation))
        {
            updateLocation = aUpdateLocation;
            // The component name matches the preferences key.
            updateLocation.setName("updateLocation");
        }
    }

    /**
     * Runnable Klasse, um den Installvorgang von Look And Feels vorzubereiten und durchführen zu
     * können, ohne dabei den Event dispatch Thread zu blockieren
     */
    private class InstallNewLookAndFeel implements ActionListener, Runnable, ScanListener,
            ListSelectionListener, CancelObject
    {
        /**
         * Read-only field that is cleared when a scan starts or is cancelled, and shows the jar
         * path only after classes were found.
         */
        private JTextField textField = null;

        /**
         * Single-selection list of ListObject entries; its selection state enables the install
         * button.
         */
        private JList list = null;

        /**
         * Emptied in changeContent and filled by run with the scan matches.
         */
        private DefaultListModel listModel = null;

        /**
         * The installer's own modal dialog, owned by the settings dialog; its owner chain is used
         * when refreshing the look and feel.
         */
        private JDialog dialog = null;

        /**
         * The jar chosen last; run reads it both to count entries and to scan.
         */
        private File selectedFile = null;

        /**
         * Waiting dialog from Util.createWaitingDialog, disposed at the end of a scan or on
         * cancel.
         */
        private JDialog waitingDialog = null;

        private JLabel waitingDialogTopLabel = null;

        private JLabel waitingDialogBottomLabel = null;

        /**
         * Together with the class field below, it makes up the bottom label text during a scan;
         * both are reset to null when the scan ends.
         */
        private File actuallScanningFile = null;

        /**
         * Reset to null when a new file starts, so the label does not show a class from the
         * previous file.
         */
        private String actuallScanningClass = null;

        /**
         * Its maximum is the entry count of the jar; it advances by one per nextEntry callback.
         */
        private JProgressBar waitingDialogProgressBar = null;

        /**
         * Disabled until the list has a selection.
         */
        private JButton installButton = null;

        /**
         * Set by the cancel command and checked by run before the scan, after it, and at the end;
         * cleanupSearchThread sets it back to false.
         */
        private boolean cancelSearchThread = false;

        /**
         * Holds the CancelListener registrations under the cached CancelListener class key.
         */
        private EventListenerList listenerList = null;

        /**
         * Konstruktor für das Objekt
         *
         * @param aAppSettings Dialog, auf welchem dieses Fenster liegen soll
         */
        InstallNewLookAndFeel(JDialog aAppSettings)
        {
            // Creates the listener list first, because the cancel command may fire events as soon
            // as a scan runs. The dialog is then built, given a fixed 400 by 260 size, centered
            // and shown. Because it is modal, the constructor returns only after the dialog is
            // disposed.
            super();

            // Liste für die Verwaltung der CancelListener erstellen
            setListenerList(new EventListenerList());

            // Fenster erstellen und anzeigen
            setDialog(new JDialog(aAppSettings, Messages.getString("LnFInstallDialogTitle"), true));
            // initUI assigns the text field, list, model and install button before the dialog
            // becomes visible.
            getDialog().setContentPane(initUI());
            // A fixed size is used instead of pack, so the list area stays the same regardless of
            // content.
            getDialog().setSize(400, 260);
            // Centering needs the size set on the line before.
            Util.setWindowMiddle(getDialog());
            // Blocks here because the dialog is modal.
            getDialog().setVisible(true);
        }

        /**
         * Erstellt den Dialog des Fensters und gibt dessen Inhalt zurück. Dies dient zum Setzen des
         * Contentpanes
         *
         * @return Inhalt des Dialogs
         */
        private JPanel initUI()
        {
            // Layout from top to bottom: file row, 20 pixel gap, scrolling list, 10 pixel gap,
            // right-aligned Install and Cancel buttons.
            JPanel ret = new JPanel();
            JPanel tmpPanel;

            // A vertical box with a 10 pixel margin on every side.
            ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));
            ret.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Textfeld nebst Button zum selektieren
            tmpPanel = new JPanel();
            // The file row is a horizontal box: label, spacer, text field, spacer, select button.
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
            tmpPanel.add(new JLabel(Messages.getString("LnFInstallFile")));
            tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            setTextField(new JTextField());
            getTextField().setEditable(false);
            // Pins the field's maximum height to its preferred height so the horizontal box does
            // not stretch it vertically.
            getTextField().setMaximumSize(new Dimension(getTextField().getMaximumSize().width,
                                                                      getTextField().getPreferredSize().height));
            tmpPanel.add(getTextField());
            tmpPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            // The key "SelectLnFFile" is the command handled in actionPerformed to open the jar
            // chooser.
            tmpPanel.add(Util.createSpecialButton("SelectLnFFile",
                                                  this));
            ret.add(tmpPanel);

            // Abstand
            ret.add(Box.createRigidArea(new Dimension(0, 20)));

            // Liste initialisieren
            // Nur eine Auswahl erlauben und auf Änderungen der Auswahl reagieren
            setListModel(new DefaultListModel());
            // The list shows each ListObject through its toString, the class name.
            setList(new JList(getListModel()));
            // Single selection guarantees getSelectedValue returns at most one entry for
            // installing.
            getList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Selection changes go to valueChanged, which enables or disables the install button.
            getList().getSelectionModel().addListSelectionListener(this);
            // Liste anzeigen
            ret.add(new JScrollPane(getList()));

            // A 10 pixel gap between the list and the button row.
            ret.add(Box.createRigidArea(new Dimension(0, 10)));

            // Panel mit den Buttons
            tmpPanel = new JPanel();
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
            // Unsichtbare Grenze, um die Buttons nach rechts zu schieben
            tmpPanel.add(Box.createHorizontalGlue());
            // Created disabled; valueChanged enables it once an entry is selected.
            setInstallButton(new JButton(Messages.getString("ButtonInstall")));
            // Erst aktivieren, wenn in der Liste etwas ausgewählt wird
            getInstallButton().setEnabled(false);
            // The command "ButtonInstall" runs the install branch in actionPerformed.
            getInstallButton().setActionCommand("ButtonInstall");
            getInstallButton().addActionListener(this);
            tmpPanel.add(getInstallButton());
            tmpPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            JButton cancel = new JButton(Messages.getString("ButtonCancel"));
            cancel.setActionCommand("ButtonCancel");
            // Cancel closes only the installer window; a running scan is cancelled through the
            // waiting dialog instead.
            cancel.addActionListener(this);
            // Listener hinzufügen, damit die Buttons auch über die Tastatur
            // ansprechbar sind
            cancel.registerKeyboardAction(this, "ButtonCancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                                                       0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            // Escape is bound window-wide to "ButtonCancel", so it also closes the installer.
            tmpPanel.add(cancel);
            ret.add(tmpPanel);

            // The returned panel becomes the installer dialog's content pane.
            return ret;
        }

        /**
         * Zu diesem Objekt wird ein CancelListener hinzugefügt
         *
         * @param aListener Zu dem Objekt hinzuzufügender Listener
         */
        public void addCancelListener(CancelListener aListener)
        {
            // A null listener is ignored. The class key is loaded by name once and cached in the
            // static field, so adding, removing and firing all use the same Class object.
            if (aListener != null)
            {
                // Registers the listener under the cached CancelListener class key.
                getListenerList().add(
                        cancelListenerClass == null ? (cancelListenerClass =
                                loadClass("de.alvivik.tools.event.CancelListener"))
                                                    : cancelListenerClass, aListener);
            }
        }

        /**
         * Entfernt einen bereits angemeldeten CancelListener von diesem Objekt
         *
         * @param aListener Zu entfernender Listener
         */
        public void removeCancelListener(CancelListener aListener)
        {
            // A null listener is ignored; removal uses the same lazily cached key as registration.
            if (aListener != null)
            {
                // Unregisters the listener under that same key.
                getListenerList().remove(
                        cancelListenerClass == null ? (cancelListenerClass =
                                loadClass("de.alvivik.tools.event.CancelListener"))
                                                    : cancelListenerClass, aListener);
            }
        }

        /**
         * Informiert alle angemeldeten CancelListener darüber, das der zu dem Objekt gehörende
         * Prozess abgebrochen wurde
         */
        private void fireCancelEvent()
        {
            // getListeners returns an array of only the listeners registered under this exact
            // class key, so each element can be cast to CancelListener.
            Object[] list = getListenerList().getListeners(
                    cancelListenerClass == null ? (cancelListenerClass =
                            loadClass("de.alvivik.tools.event.CancelListener"))
                                                : cancelListenerClass);
            // Calls cancelEvent on every registered listener; with none registered the loop does
            // nothing.
            for (int i = 0; i < list.length; i++)
            {
                ((CancelListener)list[i]).cancelEvent();
            }
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ev)
        {
            // Dispatches on the command: cancel a running scan, install the selected class, close,
            // or choose a jar.
            String actionCommand = ev.getActionCommand();
            // Wurde auf Abbrechen geklickt?
            if ("cancelSearchThread".equals(actionCommand))
            {
                // Sets the cancel flag that run checks, then notifies all registered
                // CancelListeners.
                cancelSearchThread();
            }
            else if ("ButtonInstall".equals(actionCommand))
            {
                // The install button is enabled only while a list entry is selected, so a value is
                // present here. It is final so the privileged action can read it.
                final ListObject listObject = (ListObject)getList().getSelectedValue();

                // Einstellungen des Benutzers speichern
                Preferences settings = Constants.PreferencesNodes.MISCELLANEOUS;
                // The jar path and class name are stored before loading is tried, so they stay
                // stored even if loading below fails. After the loader is created, it is set as
                // the UIManager "ClassLoader" default so UI delegate classes from the jar can be
                // found. The class is then loaded, instantiated and set as the look and feel.
                settings.put("lookAndFeelLocation", listObject.getLookAndFeelFile().getAbsolutePath());
                // The class name is saved as it was found by the scan.
                settings.put("lookAndFeelClassname", listObject.getMainClass().getName());

                // Das gewählte Look And Feel laden und nutzen
                try
                {
                    // Den Classloader für die Datei in einem privileged Block erzeugen
                    URLClassLoader loader = (URLClassLoader)AccessController
                            .doPrivileged(new PrivilegedExceptionAction()
                            {
                                // The only checked exception here is MalformedURLException from
                                // toURL; doPrivileged wraps it in PrivilegedActionException, which
                                // is unwrapped in the catch below.
                                public Object run() throws MalformedURLException
                                {
                                    // The loader has only the jar's URL on its own path and the
                                    // default parent loader.
                                    return new URLClassLoader(
                                            new URL[] { listObject.getLookAndFeelFile().toURL() });
                                }
                            });
                    // Dem UIManager diesen Loader übergeben
                    UIManager.put("ClassLoader", loader);
                    // Look And Feel laden und aktivieren
                    UIManager.setLookAndFeel((LookAndFeel)loader.loadClass(
                            listObject.getMainClass().getName()).newInstance());

                    // Dem ApplicationSettings Dialog anzeigen, welches Look And Feel aktuell
                    // genutzt wird
                    getLookAndFeelLabel().setText(UIManager.getLookAndFeel().getName());

                    // Alle Fenster neu zeichnen, damit das Look And Feel genutzt wird
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        // Deferred to the event queue. It refreshes the component trees of the
                        // settings dialog and of its owner, the main frame, then re-packs and
                        // re-centers the settings dialog, because the new look and feel can change
                        // its size. Both owners must be non-null for these calls.
                        public void run()
                        {
                            // Einstellungsdialog neu zeichnen
                            SwingUtilities.updateComponentTreeUI(getDialog().getOwner());
                            // Mainfenster nicht vergessen
                            SwingUtilities.updateComponentTreeUI(getDialog().getOwner().getOwner());

                            // Gesamtes Fenster neu berechnen, damit alles an seinen Positionen
                            // bleibt
                            getDialog().getOwner().pack();
                            // Fenster mittig darstellen, durch das neu berechnen kann sich dieses
                            // verschieben
                            Util.setWindowMiddle(getDialog().getOwner());
                        }
                    });
                }
                catch (UnsupportedLookAndFeelException ex)
                {
                    // Each failure is only logged; the dialog is disposed afterwards anyway, and
                    // the preferences written above are not rolled back.
                    logger.error(ex.getMessage(), ex.fillInStackTrace());
                }
                catch (InstantiationException ex)
                {
                    logger.error(ex.getMessage(), ex.fillInStackTrace());
                }
                catch (IllegalAccessException ex)
                {
                    logger.error(ex.getMessage(), ex.fillInStackTrace());
                }
                catch (ClassNotFoundException ex)
                {
                    logger.error(ex.getMessage(), ex.fillInStackTrace());
                }
                catch (PrivilegedActionException ex)
                {
                    // The cast holds because the privileged run method declares only
                    // MalformedURLException as a checked exception.
                    MalformedURLException ex2 = (MalformedURLException)ex.getException();
                    logger.error(ex2.getMessage(), ex2.fillInStackTrace());
                }

                // Fenster schließen
                getDialog().dispose();
            }
            // Wurde der Abbrechen-Button geklickt?
            else if ("ButtonCancel".equals(actionCommand))
            {
                // Fenster schließen
                getDialog().dispose();
            }
            // Wurde auf den Button geklickt, um eine neue Datei zu laden?
            else if ("SelectLnFFile".equals(actionCommand))
            {
                // Benutzer eine Datei wählen lassen
                JFileChooser chooser = new JFileChooser();
                // Opens the chooser without a start directory, so it shows the default directory.
                switch (chooser.showOpenDialog(getDialog()))
                {
                    case JFileChooser.ERROR_OPTION:
                        // A fresh Throwable is logged so the log entry carries the current stack
                        // trace.
                        logger.error("Errors occured in JFileChooser", new Throwable());
                        break;
                    case JFileChooser.APPROVE_OPTION:
                        // Starts a new scan for the chosen file; cancelling the chooser falls to
                        // the default case and leaves the current list unchanged.
                        changeContent(chooser.getSelectedFile());
                        break;
                    default:
                        break;
                }
            }

        }

        /**
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent ev)
        {
            // The button is enabled exactly when the list has a selection; index -1 means nothing
            // is selected, for example after the model is cleared.
            if (getList().getSelectedIndex() == -1)
            {
                getInstallButton().setEnabled(false);
            }
            else
            {
                getInstallButton().setEnabled(true);
            }
        }

        /**
         * Ändert alles, was an den Inhalt gekoppelt ist
         *
         * @param aFile Neue Datei, deren Inhalt dargestellt werden soll
         */
        private void changeContent(File aFile)
        {
            // Inhalte leeren
            getTextField().setText("");
            // Clearing the model removes any selection, which disables the install button through
            // valueChanged.
            getListModel().removeAllElements();

            // A null file only clears the field and list; cleanupSearchThread relies on this to
            // reset the view without opening a new waiting dialog.
            if (aFile != null)
            {
                // Neue Daten zum Objekt hinzufügen
                setSelectedFile(aFile);

                // Elemente für den Wartedialog erstellen
                setWaitingDialogTopLabel(new JLabel(Messages.getString("ScannInitText")));
                // The top label text changes to the scanning message in run; the bottom label
                // shows file and class progress.
                setWaitingDialogBottomLabel(new JLabel());
                // This object is passed to Util.createWaitingDialog as the listener for the
                // "cancelSearchThread" command and again as a further argument together with the
                // key "lnfInstall". The created dialog is stored and then made visible.
                setWaitingDialogProgressBar(new JProgressBar());
                // Waitdialog erstellen
                setWaitingDialog(Util.createWaitingDialog(
                        Messages.getString("LnFInstallDialogTitle"),
                        getWaitingDialogTopLabel(), getWaitingDialogBottomLabel(),
                        getWaitingDialogProgressBar(), this, "cancelSearchThread",
                        getDialog(), this, "lnfInstall"));
                // Diesen Dialog anzeigen
                getWaitingDialog().setVisible(true);
            }
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            // Fortschrittsbalken auf die Anzahl der zu bearbeitenden Einträge einstellen
            getWaitingDialogProgressBar().setMinimum(0);
            // Example: a jar with 120 entries gives a maximum of 120, and each nextEntry callback
            // adds one, so the bar is full after the last entry.
            getWaitingDialogProgressBar().setMaximum(
                    JarFileScanner.scanJarFilesEntrys(getSelectedFile()));
            // The bar is reset to 0 before scanning starts.
            getWaitingDialogProgressBar().setValue(0);
            // Replaces the initial text from changeContent with the scanning text.
            getWaitingDialogTopLabel().setText(Messages.getString("ScannFileText"));

            // Nach allen Look And Feels suchen
            final JarFileScanner scanner = new JarFileScanner();
            // Registers this object for file, class and entry callbacks during the scan.
            scanner.addScanListener(this);
            //Hat der Benutzer nachher alles abgebrochen?
            if (cancelSearchThread)
            {
                // First checkpoint: a cancel that arrived before scanning skips the scan and
                // resets the view.
                cleanupSearchThread();
                return;
            }
            // The LookAndFeel class is loaded by name once and cached. Modifier.PUBLIC is passed
            // with it, and this object is passed as the CancelObject. The result is a raw list
            // whose elements are read as JarFileScanner.Match below.
            List found = scanner.scanJarFiles(getSelectedFile(), lookAndFeelClass == null ? (lookAndFeelClass = loadClass("javax.swing.LookAndFeel"))
                                                                                          : lookAndFeelClass,
                                              Modifier.PUBLIC, this);
            // Unregistered right after the scan, so later scans do not receive duplicate
            // callbacks.
            scanner.removeScanListener(this);

            // Anzeigen, das das Scannen beendet ist
            setActuallScanningFile(null);
            // Clearing file and class shows that no entry is being scanned any more.
            setActuallScanningClass(null);
            //Hat der Benutzer nachher alles abgebrochen?
            if (cancelSearchThread)
            {
                // Second checkpoint: a cancel during the scan discards the results instead of
                // listing them.
                cleanupSearchThread();
                return;
            }

            // Wenn kein passendes LNF gefunden wurde, muss man das melden
            if (found.size() == 0)
            {
                // Wartedialog schließen und Fehler melden
                getWaitingDialog().dispose();
                // With no matches the text field stays empty, because changeContent cleared it,
                // and the list stays empty.
                Util.showErrorDialog(getDialog(),
                                     Messages.getString("LnFInstallNoClassFoundError"), false);
            }
            else
            {
                // Alle gefundenen Elemente hinzufügen
                Iterator i = found.iterator();
                // Iterates over every match from the scan.
                while (i.hasNext())
                {
                    // Each element is cast to JarFileScanner.Match.
                    JarFileScanner.Match match = (JarFileScanner.Match)i.next();
                    // Each match becomes one list entry pairing the scanned file with the matched
                    // class. Selecting index 0 afterwards enables the install button through
                    // valueChanged, and the jar path is written into the text field.
                    getListModel().addElement(new ListObject(match.getFile(),
                                                             match.getMatchedClass()));
                }
                // Das erste Element gleich auswählen
                getList().setSelectedIndex(0);

                // Gefundene Datei ins Textfeld schreiben
                getTextField().setText(getSelectedFile().getAbsolutePath());

                // Wartedialog schließen
                getWaitingDialog().dispose();
            }
            //Hat der Benutzer nachher alles abgebrochen?
            if (cancelSearchThread)
            {
                // Last checkpoint: a cancel that arrives at this stage still clears the list and
                // field that were just filled.
                cleanupSearchThread();
                return;
            }
        }

        /**
         * Diese Methode wird von {@link #actionPerformed(ActionEvent)} bei einer Abbruchanfrage
         * durch den Benutzer aufgerufen, welches den Abbruch der Suche nach Look And Feels im
         * JarFile einleitet
         */
        private void cancelSearchThread()
        {
            // Speichern, das der Benutzer hat den Vorgang abgebrochen
            cancelSearchThread = true;
            // Allen Listener mitteilen, das der Vorgang abgebrochen wurde
            fireCancelEvent();
        }

        /**
         * Bereinigt alles von dem Suchthread, sobald dieser abgebrochen wurde
         */
        private void cleanupSearchThread()
        {
            // alles zurücksetzen, was darauf hinweisen könnte, das das Objekt arbeitet
            setActuallScanningFile(null);
            // Clears the progress fields together with the file field on the line before.
            setActuallScanningClass(null);
            // Passing null only clears the text field and the list; no new waiting dialog is
            // opened.
            changeContent(null);
            // Resetting the flag lets the next chosen file start a fresh scan without being
            // cancelled at once.
            cancelSearchThread = false;

            // Waitdialog schließen
            getWaitingDialog().dispose();
        }

        /**
         * @see de.alvivik.tools.jar.ScanListener#newFileIsScanning(java.io.File)
         */
        public void newFileIsScanning(File aFile)
        {
            // A new file resets the class, so the label shows the file alone until its first class
            // is reported.
            setActuallScanningFile(aFile);
            setActuallScanningClass(null);
            // Rebuilds the bottom label from the updated fields.
            setWaitingDialogBottomLabelText();
        }

        /**
         * @see de.alvivik.tools.jar.ScanListener#newClassIsScanning(java.lang.String)
         */
        public void newClassIsScanning(String aClass)
        {
            // The file part of the label stays unchanged while the class name changes.
            setActuallScanningClass(aClass);
            // Rebuilds the bottom label from the updated fields.
            setWaitingDialogBottomLabelText();
        }

        /**
         * @see de.alvivik.tools.jar.ScanListener#nextEntry(java.util.jar.JarEntry)
         */
        public void nextEntry(JarEntry aEntry)
        {
            // Advances the bar by one per jar entry, matching the maximum set from the entry
            // count.
            getWaitingDialogProgressBar().setValue(getWaitingDialogProgressBar().getValue() + 1);
        }

        /**
         * Legt den Text des unteren Labels beim Scannen fest
         */
        private void setWaitingDialogBottomLabelText()
        {
            // The label text has the form "/path/lnf.jar!pkg.SomeClass". With only a file it ends
            // in "!", and without a file it is empty.
            StringBuffer buf = new StringBuffer();
            if (getActuallScanningFile() != null)
            {
                buf.append(getActuallScanningFile().getAbsolutePath());
                // The "!" separates the jar path from the class name.
                buf.append("!");
                if (getActuallScanningClass() != null)
                {
                    buf.append(getActuallScanningClass());
                }
            }
            // An empty buffer gives an empty label, for example after the scan clears both fields.
            getWaitingDialogBottomLabel().setText(String.valueOf(buf));
        }

        /**
         * @return Returns the waitingDialogProgressBar.
         */
        private JProgressBar getWaitingDialogProgressBar()
        {
            // Assigned in changeContent before the waiting dialog is created.
            return waitingDialogProgressBar;
        }
        /**
         * @param aWaitingDialogProgressBar The waitingDialogProgressBar to set.
         */
        private void setWaitingDialogProgressBar(
                JProgressBar aWaitingDialogProgressBar)
        {
            // The field is assigned only when Util.checkObject accepts the argument; otherwise the
            // previous bar stays.
            if (Util.checkObject(aWaitingDialogProgressBar))
            {
                waitingDialogProgressBar = aWaitingDialogProgressBar;
            }
        }

        /**
         * @return Returns the installButton.
         */
        private JButton getInstallButton()
        {
            // Enabled and disabled by valueChanged.
            return installButton;
        }
        /**
         * @param aInstallButton The installButton to set.
         */
        private void setInstallButton(JButton aInstallButton)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aInstallButton))
            {
                installButton = aInstallButton;
            }
        }

        /**
         * @return Returns the list.
         */
        private JList getList()
        {
            // The list created in initUI.
            return list;
        }
        /**
         * @param aList The list to set.
         */
        private void setList(JList aList)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aList))
            {
                list = aList;
            }
        }

        /**
         * @return Returns the listenerList.
         */
        private EventListenerList getListenerList()
        {
            // Created in the constructor before the dialog is built.
            return listenerList;
        }
        /**
         * @param aListenerList The listenerList to set.
         */
        private void setListenerList(EventListenerList aListenerList)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aListenerList))
            {
                listenerList = aListenerList;
            }
        }

        /**
         * @return the actuallScanningFile
         */
        private File getActuallScanningFile()
        {
            // Read when building the bottom label text.
            return actuallScanningFile;
        }

        /**
         * @param aActuallScanningFile the actuallScanningFile to set
         */
        private void setActuallScanningFile(File aActuallScanningFile)
        {
            // No check here, because null is the intended "not scanning" state.
            actuallScanningFile = aActuallScanningFile;
        }

        /**
         * @return the actuallScanningClass
         */
        private String getActuallScanningClass()
        {
            // Read when building the bottom label text.
            return actuallScanningClass;
        }

        /**
         * @param aActuallScanningClass the actuallScanningClass to set
         */
        private void setActuallScanningClass(String aActuallScanningClass)
        {
            // No check here, so null is stored and drops the class part of the label.
            actuallScanningClass = aActuallScanningClass;
        }

        /**
         * @return the waitingDialogBottomLabel
         */
        private JLabel getWaitingDialogBottomLabel()
        {
            // Rewritten on every file or class callback.
            return waitingDialogBottomLabel;
        }

        /**
         * @param aWaitingDialogBottomLabel the waitingDialogBottomLabel to set
         */
        private void setWaitingDialogBottomLabel(
                JLabel aWaitingDialogBottomLabel)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aWaitingDialogBottomLabel))
            {
                waitingDialogBottomLabel = aWaitingDialogBottomLabel;
            }
        }

        /**
         * @return the waitingDialogTopLabel
         */
        private JLabel getWaitingDialogTopLabel()
        {
            // Its text changes from the initial text to the scanning text when run starts.
            return waitingDialogTopLabel;
        }

        /**
         * @param aWaitingDialogTopLabel the waitingDialogTopLabel to set
         */
        private void setWaitingDialogTopLabel(JLabel aWaitingDialogTopLabel)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aWaitingDialogTopLabel))
            {
                waitingDialogTopLabel = aWaitingDialogTopLabel;
            }
        }

        /**
         * @return the waitingDialog
         */
        private JDialog getWaitingDialog()
        {
            // Disposed when the scan ends or is cancelled.
            return waitingDialog;
        }

        /**
         * @param aWaitingDialog the waitingDialog to set
         */
        private void setWaitingDialog(JDialog aWaitingDialog)
        {
            // The field is assigned only when Util.checkObject accepts the argument; otherwise the
            // previous dialog reference stays.
            if (Util.checkObject(aWaitingDialog))
            {
                waitingDialog = aWaitingDialog;
            }
        }

        /**
         * @return the selectedFile
         */
        private File getSelectedFile()
        {
            // Used by run both to count entries and to scan.
            return selectedFile;
        }

        /**
         * @param aSelectedFile the selectedFile to set
         */
        private void setSelectedFile(File aSelectedFile)
        {
            // The field is assigned only when Util.checkObject accepts the argument; changeContent
            // only calls this with a non-null file.
            if (Util.checkObject(aSelectedFile))
            {
                selectedFile = aSelectedFile;
            }
        }

        /**
         * @return the dialog
         */
        JDialog getDialog()
        {
            // Package-private; the deferred refresh uses its owner chain to reach the settings
            // dialog and the main frame.
            return dialog;
        }

        /**
         * @param aDialog the dialog to set
         */
        private void setDialog(JDialog aDialog)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aDialog))
            {
                dialog = aDialog;
            }
        }

        /**
         * @return the listModel
         */
        private DefaultListModel getListModel()
        {
            // Emptied by changeContent and filled by run.
            return listModel;
        }

        /**
         * @param aListModel the listModel to set
         */
        private void setListModel(DefaultListModel aListModel)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aListModel))
            {
                listModel = aListModel;
            }
        }

        /**
         * @return the textField
         */
        private JTextField getTextField()
        {
            // The read-only field that shows the selected jar.
            return textField;
        }

        /**
         * @param aTextField the textField to set
         */
        private void setTextField(JTextField aTextField)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aTextField))
            {
                textField = aTextField;
            }
        }

        /**
         * Dieser Klasse stellt den Inhalt eines Objektes in der Liste dar
         */
        private class ListObject
        {
            /**
             * Datei, die ein passendes Look And Feel enthält
             */
            private File lookAndFeelFile;

            /**
             * Gefundene Look And Feel Klasse
             */
            private Class mainClass;

            /**
             * Konstruktor für das Objekt
             *
             * @param aFile Datei, die ein passendes Look And Feel enthält
             * @param aClass Gefundene Look And Feel Klasse
             */
            ListObject(File aFile, Class aClass)
            {
                // Both setters skip the assignment if Util.checkObject does not accept the value;
                // toString and the install step then meet a null field.
                setLookAndFeelFile(aFile);
                setMainClass(aClass);
            }

            /**
             * Read by the install step to build the class loader URL and to store
             * "lookAndFeelLocation".
             */
            File getLookAndFeelFile()
            {
                return lookAndFeelFile;
            }

            /**
             * The field is assigned only when Util.checkObject accepts the argument.
             */
            private void setLookAndFeelFile(File aLookAndFeelFile)
            {
                if (Util.checkObject(aLookAndFeelFile))
                {
                    lookAndFeelFile = aLookAndFeelFile;
                }
            }

            /**
             * The install step uses only this class's name, loading it again through the new
             * URLClassLoader.
             */
            Class getMainClass()
            {
                return mainClass;
            }

            /**
             * The field is assigned only when Util.checkObject accepts the argument.
             */
            private void setMainClass(Class aMainClass)
            {
                if (Util.checkObject(aMainClass))
                {
                    mainClass = aMainClass;
                }
            }

            /**
             * JList renders entries through toString, so each row shows the fully qualified class
             * name.
             */
            public String toString()
            {
                return getMainClass().getName();
            }
        }
    }

    /**
     * Wraps a Locale for the language combo and shows a localized name instead of the raw locale
     * code.
     */
    private static class LanguageComboBoxItem
    {
        /**
         * The localized name shown in the combo.
         */
        private String visibleString;

        /**
         * The wrapped locale, read back in the OK handler.
         */
        private Locale locale;

        /**
         * The locale must be non-null, because toString is called on it to build the message key.
         */
        LanguageComboBoxItem(Locale aLocale)
        {
            // The locale is stored before the message key is built from it.
            setLocale(aLocale);
            // The key is "SettingsLanguage_" plus the locale string; for example Locale.GERMANY
            // gives "SettingsLanguage_de_DE".
            setVisibleString(Messages.getString("SettingsLanguage_"
                                                + aLocale.toString()));
        }

        /**
         * The combo renders each item through toString, so the combo shows the localized name.
         */
        public String toString()
        {
            return getVisibleString();
        }

        /**
         * Read by the OK handler to compare with the active language and to switch to it.
         */
        Locale getLocale()
        {
            return locale;
        }

        /**
         * @param aLocale The locale to set.
         */
        private void setLocale(Locale aLocale)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aLocale))
            {
                locale = aLocale;
            }
        }

        /**
         * Returned by toString for display.
         */
        private String getVisibleString()
        {
            return visibleString;
        }

        private void setVisibleString(String aVisibleString)
        {
            // The field is assigned only when Util.checkObject accepts the argument.
            if (Util.checkObject(aVisibleString))
            {
                visibleString = aVisibleString;
            }
        }
    }

    /**
     * Loads a class by name with Class.forName. A ClassNotFoundException becomes a
     * NoClassDefFoundError with the original as its cause. The outer catch passes any Throwable on
     * through rethrow, so callers see no checked exception in the signature.
     */
    static Class loadClass(String className)
    {
        try
        {
            try
            {
                // Uses the class loader that loaded this class.
                return Class.forName(className);
            }
            catch (ClassNotFoundException ex)
            {
                // initCause returns Throwable, so what is thrown here is caught by the outer catch
                // rather than leaving directly.
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable thrown)
        {
            // rethrow never returns normally; the throw keyword only lets the compiler accept that
            // the method ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so no checked exception has to be
     * declared. Because the cast is erased, the original Throwable object is thrown unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)throws T
    {
        throw (T)thrown;
    }

    /**
     * Null until the first add, remove or fire call loads it, and then reused for every later
     * call.
     */
    static Class cancelListenerClass;

    /**
     * Null until the first scan loads it, and then reused by later scans.
     */
    static Class lookAndFeelClass;
}
