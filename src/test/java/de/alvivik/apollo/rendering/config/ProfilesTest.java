/*
 * Runs the profile dialog under Extras > Profiles end to end: creating, renaming, exporting,
 * removing and importing profiles, closing without saving, and selecting a profile linked to a
 * package's generator automatically. Option panes and file choosers are answered by queuing the
 * answer with invokeLater, which leaves the test thread free to look for the outcome through
 * Viewer.find. Profiles live in the UIConfigurationManager singleton and in stored preferences
 * shared by all tests, so the @After method cuts them back to the first profile, selects it, saves
 * it and forgets the export path.
 */
package de.alvivik.apollo.rendering.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.Main;
import de.alvivik.apollo.Viewer;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.tools.Messages;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Extras > Profiles, a new profile with its own table columns.
 */
public class ProfilesTest {

    @After
    public void disposeWindowsAndProfiles() throws Exception {
        Viewer.disposeAll();
        UIConfigurationManager manager = UIConfigurationManager.getInstance();
        // Clears every profile after the first through the list's subList view, which removes them
        // from the manager's own list.
        manager.getProfiles().subList(1, manager.getProfiles().size()).clear();
        manager.setSelectedProfile((UIProfile) manager.getProfiles().get(0));
        manager.saveConfiguration();
        // Removes the remembered export/import folder, so the temporary folder chosen here is not
        // kept for later runs.
        Constants.PreferencesNodes.MISCELLANEOUS.remove("uiConfigurationExportImportPath");
    }

    /** Answers the showing option pane with the input (if any) and the option, without waiting. */
    private static void answer(final Object input, final Object option) throws Exception {
        // Takes whichever option pane is showing; setting its value answers it as if the user had
        // pressed the option, and setInputValue fills in the text of an input dialog first.
        final JOptionPane pane = Viewer.pane(p -> true);
        SwingUtilities.invokeLater(() -> {
            if (input != null) {
                pane.setInputValue(input);
            }
            pane.setValue(option);
        });
    }

    /** Approves the file in the showing file chooser, without waiting. */
    private static void choose(final File file) throws Exception {
        // Takes whichever file chooser is showing, then selects and approves the file on the event
        // thread.
        final JFileChooser chooser = Viewer.find(JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits until the profile dialog's combo box passes the test. */
    private static void waitForProfiles(Predicate<JComboBox<?>> test) throws Exception {
        // Requiring a UIProfile as the first item keeps other combo boxes in the application from
        // matching.
        Viewer.find(JComboBox.class, box -> box.getItemCount() > 0 && box.getItemAt(0) instanceof UIProfile
                && test.test(box));
    }

    private static JTable partsTable() throws Exception {
        return Viewer.find(JTable.class, table -> ("table" + Messages.getString("PanelBomTitle")).equals(table.getName()));
    }

    @Test
    public void aNewProfileShowsTheTableColumnsChosenForIt() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.find(JTree.class, tree -> tree.getRowCount() > 0);
        Viewer.select(main, "P-100 A", "Parts");
        // Under the default profile the revision is column 1 of the parts table.
        assertEquals(1, partsTable().getColumnModel().getColumnIndex("Item.revisionIdentifier"));

        Viewer.menu(main, "MenuExtrasProfiles");
        Viewer.click(Messages.getString("ButtonNew"));
        // The new profile is named "mine".
        answer("mine", JOptionPane.OK_OPTION);

        // the parts table of the new profile, without the item's revision
        final JList<?> tables = Viewer.find(JList.class, list -> list.getModel().getSize() > 0
                && list.getModel().getElementAt(0) instanceof TableConfiguration && list.isEnabled());
        // Selects the parts table configuration in the list by its id rather than by its position.
        Viewer.onEdt(() -> {
            for (int i = 0; i < tables.getModel().getSize(); i++) {
                if ("parts".equals(((TableConfiguration) tables.getModel().getElementAt(i)).getId())) {
                    tables.setSelectedIndex(i);
                }
            }
        });
        // The column editor of the selected table configuration: a checkbox column followed by a
        // column of names.
        final JTable columns = Viewer.find(JTable.class, table -> table.getColumnCount() == 2
                && Messages.getString("ProfilesSettingsColumnName").equals(table.getColumnName(1)));
        Viewer.onEdt(() -> {
            assertEquals("mine", UIConfigurationManager.getInstance().getProfiles().get(1).toString());
            // Unticks row 1, the revision column that appeared at index 1 above.
            columns.setValueAt(Boolean.FALSE, 1, 0);
        });
        // and the part names without the revision
        final JTabbedPane tabs = Viewer.find(JTabbedPane.class, t -> t.getTabCount() == 2
                && Messages.getString("ProfilesSettingsPartNameTab").equals(t.getTitleAt(1)));
        Viewer.onEdt(() -> tabs.setSelectedIndex(1));
        // The part-name table whose row 6 is revisionIdentifier; the row count check keeps
        // getValueAt from reading past the end of a shorter table.
        final JTable partNames = Viewer.find(JTable.class, table -> table.getColumnCount() == 2 && table.getRowCount() > 6
                && "revisionIdentifier".equals(table.getValueAt(6, 1)));
        Viewer.onEdt(() -> partNames.setValueAt(Boolean.FALSE, 6, 0));
        Viewer.click(Messages.getString("ButtonOk"));
        // An empty task on the event thread returns only after the events queued before it, such
        // as those from OK, have run.
        Viewer.onEdt(() -> { });

        assertEquals("mine", UIConfigurationManager.getInstance().getSelectedProfile().getName());
        JTable parts = partsTable();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < parts.getColumnCount(); i++) {
            shown.add(parts.getColumnModel().getColumn(i).getIdentifier());
        }
        assertFalse(shown.toString(), shown.contains("Item.revisionIdentifier"));
        // Identifiers in view order; with the revision hidden, the item identifier stays first.
        assertEquals(shown.toString(), "Item.itemIdentifier", shown.get(0));
        // The parts node is now found under "P-100", the part name built without its revision.
        Viewer.select(main, "P-100", "Parts");
    }

    @Test
    public void aRenamedProfileIsExportedRemovedImportedAndStoredWithItsSettings() throws Exception {
        Main main = Viewer.start();
        // A profile built in code with a generated-by link and with parts column 1 and part-name
        // column 6 hidden, added straight to the manager so the dialog lists it second.
        final UIProfile one = new UIProfile("one");
        one.setLinkedGeneratedByString("V/N");
        ((ColumnContentProvider) one.getTableConfigurationForID("parts").getColumnContentProviders().get(1)).setVisible(false);
        ((PartNameColumn) one.getPartNameConfiguration().get(6)).setVisible(false);
        UIConfigurationManager.getInstance().getProfiles().add(one);
        final File file = new File(Files.createTempDirectory("profiles").toFile(), "two.xml");

        Viewer.menu(main, "MenuExtrasProfiles");
        final JComboBox<?> profiles = Viewer.find(JComboBox.class, box -> box.getItemCount() == 2
                && box.getItemAt(1) == one);
        Viewer.onEdt(() -> profiles.setSelectedItem(one));
        Viewer.click(Messages.getString("ButtonRename"));
        answer("two", JOptionPane.OK_OPTION);
        waitForProfiles(box -> "two".equals(box.getSelectedItem().toString()));
        // a name without the extension replaces the existing file with it only when told to
        Files.createFile(file.toPath());
        Viewer.click(Messages.getString("ButtonExportProfile"));
        choose(new File(file.getParentFile(), "two"));
        answer(null, JOptionPane.YES_OPTION);
        // The export has finished once the file has content.
        waitForProfiles(box -> file.length() > 0);
        Viewer.click(Messages.getString("ButtonRemove"));
        // Confirms the removal, after which only the first profile remains.
        answer(null, JOptionPane.YES_OPTION);
        waitForProfiles(box -> box.getItemCount() == 1);
        Viewer.click(Messages.getString("ButtonImportProfile"));
        choose(file);
        // The imported profile comes back and is selected.
        waitForProfiles(box -> box.getItemCount() == 2 && "two".equals(box.getSelectedItem().toString()));
        // importing it again and closing the question about the existing name imports nothing
        Viewer.click(Messages.getString("ButtonImportProfile"));
        choose(file);
        // Importing a name that already exists asks a question; closing that window instead of
        // answering must leave two profiles.
        final Window question = SwingUtilities.getWindowAncestor(Viewer.pane(p -> true));
        SwingUtilities.invokeLater(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
        waitForProfiles(box -> !question.isShowing());
        Viewer.click(Messages.getString("ButtonOk"));
        Viewer.onEdt(() -> { });

        // the stored configuration, read again
        UIConfigurationManager manager = UIConfigurationManager.getInstance();
        // The assertions below check the profiles as loadConfiguration reads them back from
        // storage.
        manager.loadConfiguration();
        UIProfile two = manager.getSelectedProfile();
        assertEquals("two", two.getName());
        assertEquals(2, manager.getProfiles().size());
        assertEquals("V/N", two.getLinkedGeneratedByString());
        // Both a hidden and a visible entry are checked, so a read that gave every entry the same
        // visibility would fail.
        assertFalse(((ColumnContentProvider) two.getTableConfigurationForID("parts").getColumnContentProviders().get(1)).isVisible());
        assertTrue(((ColumnContentProvider) two.getTableConfigurationForID("parts").getColumnContentProviders().get(0)).isVisible());
        assertFalse(((PartNameColumn) two.getPartNameConfiguration().get(6)).isVisible());
        assertTrue(((PartNameColumn) two.getPartNameConfiguration().get(0)).isVisible());
    }

    @Test
    public void closingTheDialogDropsItsEditsAsCancelDoes() throws Exception {
        Main main = Viewer.start();
        Viewer.menu(main, "MenuExtrasProfiles");
        Viewer.click(Messages.getString("ButtonNew"));
        answer("mine", JOptionPane.OK_OPTION);
        final Window dialog = SwingUtilities.getWindowAncestor(Viewer.find(JComboBox.class,
                box -> box.getItemCount() == 2 && "mine".equals(box.getSelectedItem().toString())));
        // Sends WINDOW_CLOSING, which is what the title-bar close button does.
        Viewer.onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));

        // A window that is no longer displayable has been disposed.
        assertFalse(dialog.isDisplayable());
        assertEquals(1, UIConfigurationManager.getInstance().getProfiles().size());
    }

    @Test
    public void aProfileLinkedToThePackagesGeneratorIsSelectedWhenThePackageOpens() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.menu(main, "MenuExtrasProfiles");
        Viewer.click(Messages.getString("ButtonNew"));
        answer("linked", JOptionPane.OK_OPTION);
        waitForProfiles(box -> "linked".equals(box.getSelectedItem().toString()));
        // The load button fills the link field from the open package's generator, and the test
        // waits for the expected text to appear.
        Viewer.click(Messages.getString("ProfilesSettingsLoad"));
        Viewer.find(JTextField.class, field -> "Arena Solutions/Arena Solutions".equals(field.getText()));
        Viewer.click(Messages.getString("ButtonOk"));
        Viewer.onEdt(() -> { });

        UIConfigurationManager manager = UIConfigurationManager.getInstance();
        // Selects the first profile, so reopening the package has to switch to the linked one.
        manager.setSelectedProfile((UIProfile) manager.getProfiles().get(0));
        Viewer.open(main, Viewer.samplePdx());
        assertEquals("linked", manager.getSelectedProfile().getName());
    }
}
