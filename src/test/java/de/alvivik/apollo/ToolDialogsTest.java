/*
 * Tests the dialogs of the Extras and Help menus against a started Main: the logfile viewer,
 * opened from the menu and from the Logfile button of error dialogs; the settings dialog with OK
 * and Cancel; the look and feel installer; and the licence and about dialogs. Each test finds
 * components by title, text, name or owning window, changes them on the event dispatch thread and
 * waits for the result. Preferences that a test stores are read back from the MISCELLANEOUS node,
 * and cleanUp removes them afterwards so the next test starts with the defaults.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.ApplicationVersion;
import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.Messages;
import de.alvivik.util.Register;

import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

/**
 * The logfile viewer (Extras > Logfile and the Logfile button of error dialogs). Extras > Settings.
 * Help > Licence. Help > About.
 */
public class ToolDialogsTest {
    @After
    public void cleanUp() throws Exception {
        for (String key : new String[] { "gpgPath", "hideEmptyTreeElements", "showAffectedItemsColor",
                "affectedItemsColor.red", "affectedItemsColor.green", "affectedItemsColor.blue", "automaticUpdateCheck",
                "useHttpProxy", "httpProxyHost", "httpProxyPort", "updateLocation", "selectedLanguage", "lookAndFeelLocation",
                "lookAndFeelClassname" }) {
            // Every tree model, also the next test's, reloads when "hideEmptyTreeElements" is
            // removed, so only the keys that a test has set are removed.
            if (Constants.PreferencesNodes.MISCELLANEOUS.get(key, null) != null) {
                Constants.PreferencesNodes.MISCELLANEOUS.remove(key);
            }
        }
        Viewer.disposeAll();
    }

    @Test
    public void logfileMenuShowsTheLogEntries() throws Exception {
        Main main = Viewer.start();
        // Two-byte characters between one-byte ones, so some fall on the border of two read blocks.
        String message = "logfile test " + System.nanoTime() + " " + "üä1".repeat(1000);
        Logger.getLogger(ToolDialogsTest.class).info(message);

        Viewer.menu(main, "MenuExtrasLogfile");

        JDialog viewer = Viewer.find(JDialog.class, d -> Messages.getString("LVTitle").equals(d.getTitle()));
        JTable table = Viewer.find(JTable.class, t -> Dialogs.window(t) == viewer);
        // The viewer fills its table after it opens, so the test waits for the first row before it
        // searches.
        Dialogs.waitFor("entries read", () -> table.getRowCount() > 0);
        // Column 4 holds the message, 1 the level and 2 the thread name; the logging thread is the
        // test thread.
        int row = row(table, message);
        assertEquals("INFO", table.getValueAt(row, 1));
        assertEquals(Thread.currentThread().getName(), table.getValueAt(row, 2));
        for (row = 0; row < table.getRowCount(); row++) {
            String date = (String) table.getValueAt(row, 0);
            // Every row, not just the new one, must show a two-digit day, a month word, a
            // four-digit year and a time with milliseconds after a comma.
            assertTrue("date of row " + row + ": " + date, date.matches("\\d\\d \\S+ \\d{4} \\d\\d:\\d\\d:\\d\\d,\\d{3}"));
        }
    }

    @Test
    public void theLogfileButtonOfAnErrorDialogShowsTheLog() throws Exception {
        Main main = Viewer.start();
        // The name is unique in the temporary directory, so the file surely does not exist.
        File missing = new File(System.getProperty("java.io.tmpdir"), "missing" + System.nanoTime() + ".pdx");

        // Opening a missing file shows an error pane naming the path, and that pane has the
        // Logfile button.
        SwingUtilities.invokeLater(() -> new OpenFile(main, missing));
        Dialogs.pane(missing.getAbsolutePath());
        Viewer.click(Messages.getString("MessageDialogLogfile"));

        JDialog viewer = Viewer.find(JDialog.class, d -> Messages.getString("LVTitle").equals(d.getTitle()));
        // This viewer belongs to the main window.
        assertSame(main, viewer.getOwner());
        JTable table = Viewer.find(JTable.class, t -> Dialogs.window(t) == viewer);
        Dialogs.waitFor("entries read", () -> table.getRowCount() > 0);
        // The error must appear in the log as this exact message; row throws an AssertionError if
        // it is absent.
        row(table, "File(" + missing.getAbsolutePath() + ") does not exist!");
    }

    @Test
    public void theLogfileButtonOfAnErrorDialogWithoutOwnerShowsTheLog() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.select(main, Dialogs.DOCUMENTS, "DOC-1", "ATT-2/spec.txt");
        // The parent folder is also missing, so saving the attachment there fails and shows an
        // error pane.
        File target = new File(new File(System.getProperty("java.io.tmpdir"), "missing" + System.nanoTime()), "spec.txt");

        Dialogs.clickTip(Messages.getString("AttachmentSaveToolTip"));
        Dialogs.choose(target);
        Dialogs.pane(target.getAbsolutePath());
        Viewer.click(Messages.getString("MessageDialogLogfile"));

        JDialog viewer = Viewer.find(JDialog.class, d -> Messages.getString("LVTitle").equals(d.getTitle()));
        JTable table = Viewer.find(JTable.class, t -> Dialogs.window(t) == viewer);
        // Only the opening of the viewer and its rows are checked here; its owner is not.
        Dialogs.waitFor("entries read", () -> table.getRowCount() > 0);
    }

    /**
     * The last row of the logfile viewer's table with the message.
     */
    private static int row(JTable table, String message) {
        // The search runs from the bottom up, so the most recent of several equal messages is
        // found.
        for (int row = table.getRowCount() - 1; row >= 0; row--) {
            if (message.equals(table.getValueAt(row, 4))) {
                return row;
            }
        }
        throw new AssertionError("no log entry " + message);
    }

    @Test
    public void settingsAreStoredOnOk() throws Exception {
        Main main = Viewer.start();
        // Picks whichever of the first two supported languages is not the selected one, so the
        // setting really changes; this needs at least two supported languages.
        Locale other = LanguageSupport.getSupportedLanguages().get(0).equals(LanguageSupport.getSelectedLanguage())
                ? (Locale) LanguageSupport.getSupportedLanguages().get(1) : (Locale) LanguageSupport.getSupportedLanguages().get(0);

        Viewer.menu(main, "MenuExtrasSettings");
        JDialog settings = Viewer.find(JDialog.class, d -> Messages.getString("SettingsTitle").equals(d.getTitle()));
        JTextField gpgPath = Viewer.find(JTextField.class, f -> "gpgPathField".equals(f.getName()));
        JCheckBox hideEmpty = Viewer.find(JCheckBox.class, c -> Messages.getString("SettingsTreeEmptyFolders").equals(c.getText()));
        JComboBox<?> language = Viewer.find(JComboBox.class, c -> Dialogs.window(c) == settings);
        // The components are changed on the event dispatch thread, as Swing requires.
        Viewer.onEdt(() -> {
            gpgPath.setText("/opt/gpg/bin/gpg");
            hideEmpty.setSelected(true);
            // The combo box items follow the order of the supported languages, so the index of the
            // locale selects its entry.
            language.setSelectedItem(language.getItemAt(LanguageSupport.getSupportedLanguages().indexOf(other)));
        });
        JButton ok = Viewer.find(JButton.class, b -> "settingsOkButton".equals(b.getName()));
        SwingUtilities.invokeLater(() -> ok.doClick());
        // A changed language makes OK show a confirmation before the dialog closes, so the test
        // must answer it.
        Dialogs.confirm(Messages.getString("SettingsLanguageChanged"));
        Dialogs.waitFor("settings closed", () -> !settings.isShowing());

        assertEquals("/opt/gpg/bin/gpg", Constants.PreferencesNodes.MISCELLANEOUS.get("gpgPath", null));
        assertTrue(Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("hideEmptyTreeElements", false));
        assertEquals(other.getLanguage(), Constants.PreferencesNodes.MISCELLANEOUS.get("selectedLanguage", null));

        // Cancel stores nothing.
        Viewer.menu(main, "MenuExtrasSettings");
        // The reopened dialog has a new field; excluding the old instance stops find from
        // returning the first dialog's field.
        JTextField again = Viewer.find(JTextField.class, f -> "gpgPathField".equals(f.getName()) && f != gpgPath);
        assertEquals("/opt/gpg/bin/gpg", again.getText());
        Viewer.onEdt(() -> again.setText(""));
        // Cancel after clearing the field must leave the stored path as it was.
        Viewer.click(Messages.getString("ButtonCancel"));
        Dialogs.waitFor("settings closed", () -> !again.isShowing());
        assertEquals("/opt/gpg/bin/gpg", Constants.PreferencesNodes.MISCELLANEOUS.get("gpgPath", null));
    }

    @Test
    public void aLookAndFeelFoundInAJarIsInstalled() throws Exception {
        Main main = Viewer.start();
        // The jar is the one holding the current look and feel's class, which at start is the
        // default one, so a scan of it should list that class.
        File jar = new File(UIManager.getLookAndFeel().getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        Viewer.menu(main, "MenuExtrasSettings");
        Viewer.click(Messages.getString("SettingsNewLookAndFeel"));
        JDialog install = Viewer.find(JDialog.class, d -> Messages.getString("LnFInstallDialogTitle").equals(d.getTitle()));
        // The ... button opens a file chooser, so it is clicked later on the event thread while
        // choose works the chooser.
        JButton select = Viewer.find(JButton.class, b -> "...".equals(b.getText()) && Dialogs.window(b) == install);
        SwingUtilities.invokeLater(() -> select.doClick());
        Dialogs.choose(jar);

        JList<?> found = Viewer.find(JList.class, l -> Dialogs.window(l) == install);
        JTextField file = Viewer.find(JTextField.class, f -> Dialogs.window(f) == install);
        // The path appears in the field once the chosen jar has been scanned, so the list can be
        // read after that.
        Dialogs.waitFor("scan finished", () -> jar.getAbsolutePath().equals(file.getText()));
        Viewer.onEdt(() -> {
            for (int i = 0; i < found.getModel().getSize(); i++) {
                // Entries are matched by their toString against the default class name.
                if (Constants.DEFAULT_LOOK_AND_FEEL_CLASSNAME.equals(found.getModel().getElementAt(i).toString())) {
                    found.setSelectedIndex(i);
                }
            }
        });
        Viewer.click(Messages.getString("ButtonInstall"));
        Dialogs.waitFor("installed", () -> !install.isShowing());

        // Installing stores both the jar path and the class name, and the look and feel switches
        // at once.
        assertEquals(jar.getAbsolutePath(), Constants.PreferencesNodes.MISCELLANEOUS.get("lookAndFeelLocation", null));
        assertEquals(Constants.DEFAULT_LOOK_AND_FEEL_CLASSNAME, Constants.PreferencesNodes.MISCELLANEOUS.get("lookAndFeelClassname", null));
        assertEquals(Constants.DEFAULT_LOOK_AND_FEEL_CLASSNAME, UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    public void helpLicenceShowsTheLicenceDialog() throws Exception {
        Main main = Viewer.start();
        // The licence result from before the dialog, used to check that Cancel changes nothing.
        Register.Result result = main.getResult();

        Viewer.menu(main, "MenuHelpLicence");

        JDialog licence = Viewer.find(JDialog.class, d -> Messages.getString("LicenceTitle").equals(d.getTitle()));
        Viewer.find(JLabel.class, l -> Messages.getString("LicenceNotValid").equals(l.getText()) && Dialogs.window(l) == licence);
        assertFalse(Viewer.find(JButton.class, b -> Messages.getString("ButtonOk").equals(b.getText())
                && Dialogs.window(b) == licence).isEnabled());
        JButton cancel = Viewer.find(JButton.class, b -> Messages.getString("ButtonCancel").equals(b.getText())
                && Dialogs.window(b) == licence);
        SwingUtilities.invokeLater(() -> cancel.doClick());
        Dialogs.waitFor("licence dialog closed", () -> !licence.isShowing());
        // Unlike at start, Cancel here neither ends the program nor replaces the licence result.
        assertSame(result, main.getResult());
        assertTrue(main.isShowing());
    }

    @Test
    public void helpAboutShowsTheInfoDialog() throws Exception {
        Main main = Viewer.start();

        Viewer.menu(main, "MenuHelpAbout");

        JDialog about = Viewer.find(JDialog.class, d -> Messages.getString("InfoDialogTitle").equals(d.getTitle()));
        assertSame(main, about.getOwner());
        Viewer.find(JLabel.class, l -> Messages.getString("ApplicationName").equals(l.getText()) && Dialogs.window(l) == about);
        // These labels are matched across all windows, not only the about dialog.
        Viewer.find(JLabel.class, l -> ("Version " + ApplicationVersion.getVersionString()).equals(l.getText()));
        Viewer.find(JLabel.class, l -> ("Build #" + ApplicationVersion.getBuildNumber()).equals(l.getText()));
        // The licence quantity from the main window's result, followed by the users text.
        Viewer.find(JLabel.class, l -> (main.getResult().getLicenceQuantity() + Messages.getString("LicenceUsers")).equals(l.getText()));
        Viewer.onEdt(() -> about.dispose());
    }
}
