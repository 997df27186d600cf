/*
 * Drives the export dialog through Swing with the Viewer fixture. It opens the sample package,
 * selects P-100 A and finds the dialog's column table by its two columns and the header of the
 * second. It then edits, reorders and exports columns, or manages saved export settings, and
 * checks the written files or the setting names. Helpers that click queue the click with
 * invokeLater, because it may raise a modal question, and then call an empty onEdt task, which
 * runs only after the queued click. Settings persist across reopening the dialog. Two tests call
 * ManufacturerSupplierListConfiguration and AdditionalDataList directly, without the dialog.
 */
package de.alvivik.apollo.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.Main;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.Viewer;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.tools.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Test;

/**
 * Extras > Export with a chosen column set, and managing export settings.
 */
public class ExportTest {

    @After
    public void disposeWindowsAndSettings() throws Exception {
        // Closing all windows also ends any dialog a failed test left open, so the next test
        // starts without stray panes.
        Viewer.disposeAll();
        // Removes this stored export preference so each test starts without the value a previous
        // one left.
        Constants.PreferencesNodes.MISCELLANEOUS.remove("exportSettings.substringCount");
    }

    /**
     * Set by openExport or by a test itself; reopenExport needs it set first.
     */
    private static Main main;

    /** The sample with P-100 A selected and the export dialog open. */
    private static JTable openExport() throws Exception {
        main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        // Waits for tree rows before select, which walks the tree by labels.
        Viewer.find(JTree.class, tree -> tree.getRowCount() > 0);
        Viewer.select(main, "P-100 A");
        return reopenExport();
    }

    /** Opens the export dialog again and returns its column table. */
    private static JTable reopenExport() throws Exception {
        Viewer.menu(main, "MenuExtrasExport");
        // The menu call returns at once, so find polls up to ten seconds for the table to show.
        return Viewer.find(JTable.class, table -> table.getColumnCount() == 2 && table.getColumnName(1)
                .equals(Messages.getString("ExportSettingsColumnName")));
    }

    /** Answers the showing option pane: types the text, if any, and presses the button. */
    private static void answer(String text, String buttonKey) throws Exception {
        // Accepts whichever option pane shows, so callers use it only where exactly one question
        // is expected.
        final JOptionPane pane = Viewer.pane(p -> true);
        final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        Viewer.onEdt(() -> {
            if (text != null) {
                // Only input panes have a text field; the first one found gets the text.
                collect(pane, JTextField.class, new ArrayList<JTextField>()).get(0).setText(text);
            }
            for (JButton button : collect(pane, JButton.class, new ArrayList<JButton>())) {
                // Buttons are matched by the look-and-feel's own label for the key, so the match
                // does not depend on the interface language.
                if (UIManager.getString(buttonKey).equals(button.getText())) {
                    buttons.add(button);
                }
            }
        });
        SwingUtilities.invokeLater(() -> buttons.get(0).doClick());
        Viewer.onEdt(() -> { });
    }

    /** Picks the file in the showing file chooser. */
    private static void choose(File file) throws Exception {
        // The file is set and approved in one event-thread task, because approving ends the
        // chooser's modal dialog.
        final JFileChooser chooser = Viewer.find(JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        Viewer.onEdt(() -> { });
    }

    /** A new setting of the first export type, with the given name. */
    private static void newSetting(String name) throws Exception {
        Viewer.click(Messages.getString("ButtonNew"));
        // The first pane asks for the name; the second is confirmed with its preset choice, which
        // gives the first export type.
        answer(name, "OptionPane.okButtonText");
        answer(null, "OptionPane.okButtonText");
    }

    /**
     * Returns the list it was given, so callers can chain a stream or get(0) onto it.
     */
    private static <T> List<T> collect(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, found);
            }
        }
        return found;
    }

    private static File waitFor(File file) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A file of nonzero length has started to be written; this also waits past a file created
        // empty beforehand.
        while (!file.exists() || file.length() == 0) {
            assertTrue("not written: " + file, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // A nonzero length does not show that writing has ended, so a short pause gives the writer
        // time to finish.
        Thread.sleep(200);
        return file;
    }

    @Test
    public void exportWritesTheChosenColumnsInTheirOrder() throws Exception {
        final JTable columns = openExport();
        newSetting("mine");
        // versionIdentifer two up, before itemIdentifier; revisionIdentifier, now last of the
        // four, left out
        Viewer.onEdt(() -> columns.getSelectionModel().setSelectionInterval(3, 3));
        for (int i = 0; i < 2; i++) {
            // The Up button has no text and is found by its tooltip.
            Viewer.onEdt(() -> collect(SwingUtilities.getWindowAncestor(columns), JButton.class, new ArrayList<JButton>())
                    .stream().filter(b -> Messages.getString("ProfilesSettingsUp").equals(b.getToolTipText()))
                    .findFirst().get().doClick());
        }
        // Column 0 holds the include flag, so clearing it at row 3 leaves out revisionIdentifier.
        Viewer.onEdt(() -> columns.setValueAt(Boolean.FALSE, 3, 0));
        File written = export(columns, "csv");
        String csv = new String(Files.readAllBytes(written.toPath()));
        assertTrue(csv, csv.startsWith("\"id\",\"versionIdentifer\",\"itemIdentifier\",\"description\","));
        assertFalse(csv, csv.contains("revisionIdentifier"));
        // The row for the selected part: id 1, an empty version, P-100 and its description.
        assertTrue(csv, csv.contains("\n\"1\",\"\",\"P-100\",\"Pump assembly\","));

        // The same name without the extension asks before replacing the written file.
        Viewer.click(Messages.getString("ButtonExport"));
        // Export adds .csv, so this name hits the file already written and raises a replace
        // question; Cancel must leave the file as it was.
        choose(new File(written.getParentFile(), "parts"));
        answer(null, "OptionPane.cancelButtonText");
        assertEquals(csv, new String(Files.readAllBytes(written.toPath())));
    }

    /** Exports in the format with the extension and returns the written file. */
    private static File export(JTable columns, String extension) throws Exception {
        Viewer.onEdt(() -> {
            // The format box is told apart from the settings box by the type of its first item.
            JComboBox<?> formats = collect(SwingUtilities.getWindowAncestor(columns), JComboBox.class,
                    new ArrayList<JComboBox>()).stream().filter(c -> c.getItemAt(0) instanceof ExportFormat)
                    .findFirst().get();
            for (int i = 0; i < formats.getItemCount(); i++) {
                if (extension.equals(((ExportFormat) formats.getItemAt(i)).getExtension())) {
                    formats.setSelectedIndex(i);
                }
            }
        });
        File target = new File(Files.createTempDirectory("export").toFile(), "parts");
        Viewer.click(Messages.getString("ButtonExport"));
        choose(target);
        // The chosen name has no extension; the export appends a dot and the format's extension.
        File written = waitFor(new File(target.getPath() + "." + extension));
        long end = System.currentTimeMillis() + 10000;
        // The waiting dialog is recognised by its progress bar; the method returns only after it
        // has closed, so the next export does not start while it is still open.
        while (Arrays.stream(Window.getWindows())
                .anyMatch(w -> w.isShowing() && !collect(w, JProgressBar.class, new ArrayList<JProgressBar>()).isEmpty())) {
            assertTrue("waiting dialog stays open", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        return written;
    }

    @Test
    public void everyExportClosesItsWaitingDialog() throws Exception {
        JTable columns = openExport();
        // Thirty exports in a row, each of which must close its waiting dialog within the timeout
        // inside export.
        for (int i = 0; i < 30; i++) {
            export(columns, "csv");
        }

        // Without a start node the export ends with a message instead of a waiting dialog that
        // stays open.
        Viewer.onEdt(() -> collect(SwingUtilities.getWindowAncestor(columns), JTree.class, new ArrayList<JTree>())
                .get(0).clearSelection());
        Viewer.click(Messages.getString("ButtonExport"));
        choose(new File(Files.createTempDirectory("export").toFile(), "parts"));
        // Only the message pane is awaited; no file is expected.
        Viewer.pane(p -> String.valueOf(p.getMessage()).contains(Messages.getString("ExportSettingsError")));
    }

    @Test
    public void excelExportWritesHeaderAndRows() throws Exception {
        Sheet sheet = Workbook.getWorkbook(export(openExport(), "xls")).getSheet(0);
        // jxl takes column then row, so (0, 0) is the first header cell, and P-100 sits in row 1,
        // directly below the header.
        assertEquals("id", sheet.getCell(0, 0).getContents());
        assertEquals("P-100", sheet.findCell("P-100").getContents());
        assertEquals(1, sheet.findCell("P-100").getRow());
    }

    @Test
    public void manufacturerListPairsEachManufacturerWithItsOwnSuppliers() throws Exception {
        // P-100 gets a second manufacturer, and the first one's part two more suppliers.
        String sample = new String(ExportTest.class.getResourceAsStream("/sample/pdx.xml").readAllBytes(),
                StandardCharsets.UTF_8).replace("globalPreferredStatusCode=\"Preferred\"/>",
                        "globalPreferredStatusCode=\"Preferred\"/><ApprovedManufacturerListItem manufacturerPartUniqueIdentifier=\"MP2\"/>")
                .replace("suppliedBy=\"Parts Depot\"/>", "suppliedBy=\"Parts Depot\"/>"
                        + "<ApprovedSupplierListItem supplierPartIdentifier=\"PD-2\"/><ApprovedSupplierListItem supplierPartIdentifier=\"PD-3\"/>");
        main = Viewer.start();
        Viewer.open(main, Viewer.pdx(sample));
        PDXTreeNode part = Viewer.select(main, "P-100 A");
        ManufacturerSupplierListConfiguration list = new ManufacturerSupplierListConfiguration(true);
        // Turns on the supplier part column so that it appears in the export content.
        for (Object provider : list.getColumnContentProviders()) {
            if ("ApprovedSupplierListItem.supplierPartIdentifier"
                    .equals(((ColumnContentProvider) provider).getColumnNameForConfiguration())) {
                ((ColumnContentProvider) provider).setVisible(true);
            }
        }
        AbstractTableModel rows = (AbstractTableModel) list.createExportContent(part, true);
        List<String> pairs = new ArrayList<String>();
        for (int row = 0; row < rows.getRowCount(); row++) {
            pairs.add(rows.getValueAt(row, rows.findColumn("manufacturerName")) + " "
                    + rows.getValueAt(row, rows.findColumn("supplierPartIdentifier")));
        }
        // Rows pair the first manufacturer with each of its three supplier parts and the second
        // with none; the trailing space shows an empty string there, not null.
        assertEquals(Arrays.asList("Acme PD-1", "Acme PD-2", "Acme PD-3", "Bolt Inc "), pairs);
    }

    @Test
    public void theBomRowListActsAsAListOfItsElements() {
        AdditionalDataList rows = new AdditionalDataList();
        rows.add(null, "n");
        rows.add("a", "x");
        rows.add("b", "y");
        rows.add(null, "m");
        // Null elements are allowed and count as list members.
        assertTrue(rows.containsAll(Arrays.asList("b", null)));
        assertEquals(1, rows.indexOf("a"));
        assertEquals(1, rows.lastIndexOf("a"));
        assertEquals(Arrays.asList(null, "a", "b", null), rows);
        // listIterator(3).previous() returns the element at index 2.
        assertEquals("b", rows.listIterator(3).previous());

        assertTrue(rows.retainAll(Arrays.asList("a", "b")));
        // retainAll drops both nulls; the remaining elements keep their additional data, so index
        // 0 now maps to "x", and after removeAll index 0 maps to "y".
        assertEquals(Arrays.asList("a", "b"), rows);
        assertEquals("x", rows.getAdditionalData(0));
        assertTrue(rows.removeAll(Arrays.asList("a")));
        assertEquals(Arrays.asList("b"), rows);
        assertEquals("y", rows.getAdditionalData(0));
    }

    /** The names in the settings box of the export dialog. */
    private static List<String> settings(JTable columns) throws Exception {
        final List<String> names = new ArrayList<String>();
        Viewer.onEdt(() -> {
            for (JComboBox<?> box : collect(SwingUtilities.getWindowAncestor(columns), JComboBox.class,
                    new ArrayList<JComboBox>())) {
                // The loop condition skips every box whose first item is not an ExportSetting,
                // including an empty box, so only the settings box adds names.
                for (int i = 0; i < box.getItemCount() && box.getItemAt(0) instanceof ExportSetting; i++) {
                    names.add(box.getItemAt(i).toString());
                }
            }
        });
        return names;
    }

    /** Selects the setting at the index without waiting for a question it may raise. */
    private static void select(JTable columns, int index) throws Exception {
        // Changing the setting while there are unsaved edits raises a modal save question, so the
        // change is queued instead of waited for.
        SwingUtilities.invokeLater(() -> collect(SwingUtilities.getWindowAncestor(columns), JComboBox.class,
                new ArrayList<JComboBox>()).stream().filter(c -> c.getItemAt(0) instanceof ExportSetting).findFirst()
                .get().setSelectedIndex(index));
        Viewer.onEdt(() -> { });
    }

    @Test
    public void anEditAfterDecliningToSaveIsKept() throws Exception {
        JTable columns = openExport();
        newSetting("first");
        // Four settings exist before these, so "first" is at index 4 and "second", now selected,
        // at index 5.
        newSetting("second");
        Viewer.onEdt(() -> columns.setValueAt(Boolean.FALSE, 0, 0));
        select(columns, 4);
        // Declining the save leaves setting 5 unchanged; the next edit is made on setting 4 and
        // saved with Yes when leaving it.
        answer(null, "OptionPane.noButtonText");
        Viewer.onEdt(() -> columns.setValueAt(Boolean.FALSE, 1, 0));
        select(columns, 5);
        answer(null, "OptionPane.yesButtonText");
        Viewer.click(Messages.getString("ButtonClose"));
        Viewer.onEdt(() -> { });

        JTable reopened = reopenExport();
        select(reopened, 4);
        // Checked after reopening, which shows that the saved edit was stored and the declined one
        // was not.
        assertEquals(Boolean.FALSE, reopened.getValueAt(1, 0));
        select(reopened, 5);
        assertEquals(Boolean.TRUE, reopened.getValueAt(0, 0));

        // Declining to save an edit while a new setting is added keeps the new setting.
        Viewer.onEdt(() -> reopened.setValueAt(Boolean.FALSE, 2, 0));
        newSetting("third");
        // The save question for the pending edit shows after the new setting is made; answering No
        // still keeps "third", at index 6.
        answer(null, "OptionPane.noButtonText");
        assertEquals("third", settings(reopened).get(6));
    }

    @Test
    public void settingsAreCreatedRenamedExportedRemovedAndImported() throws Exception {
        JTable columns = openExport();
        newSetting("first");
        Viewer.click(Messages.getString("ButtonRename"));
        answer("second", "OptionPane.okButtonText");
        Viewer.click(Messages.getString("ButtonClose"));
        Viewer.onEdt(() -> { });
        columns = reopenExport();
        assertEquals("second", settings(columns).get(4));
        select(columns, 4);
        File file = new File(Files.createTempDirectory("settings").toFile(), "setting.xml");
        // Creating the file first makes the export of the setting, given the name without
        // extension, ask before replacing it; waitFor then waits until the file is no longer
        // empty.
        Files.createFile(file.toPath());
        Viewer.click(Messages.getString("ButtonExportSetting"));
        choose(new File(file.getParentFile(), "setting"));
        answer(null, "OptionPane.yesButtonText");
        assertTrue(new String(Files.readAllBytes(waitFor(file).toPath())).contains("\"second\""));

        Viewer.click(Messages.getString("ButtonRemove"));
        answer(null, "OptionPane.yesButtonText");
        // Removing "second" leaves the four settings that were there before; importing the file
        // brings it back at index 4.
        assertEquals(4, settings(columns).size());
        Viewer.click(Messages.getString("ButtonImportSetting"));
        choose(file);
        assertEquals("second", settings(columns).get(4));
        assertEquals(5, settings(columns).size());
    }
}
