/*
 * Tests the Extras tools on an opened package: the label search with its restart from the root,
 * the integrity check that compares each attachment's size and MD5 with the zip, and extracting
 * all attachments into a folder. Tests build packages from the sample or from XML bodies made with
 * attachment and Dialogs.withSampleProlog. The integrity tests wait through integrityFinished and
 * then read the dialog's table and labels with rows and label. The extract tests choose a
 * temporary folder and poll the written files, because the extraction is finished only when the
 * content matches.
 */
package de.alvivik.apollo;

import static de.alvivik.apollo.Dialogs.DOCUMENTS;
import static de.alvivik.apollo.Dialogs.HISTORY;
import static de.alvivik.apollo.Dialogs.PARTS;
import static de.alvivik.apollo.Dialogs.ROOT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import de.alvivik.tools.Messages;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Extras > Search of tree labels. Extras > Integrity, size and MD5 of the attachments against the
 * zip. Extras > Extract all attachments into a folder.
 */
public class ToolsTest {
    @After
    public void cleanUp() throws Exception {
        Viewer.disposeAll();
    }

    @Test
    public void searchFindsTheNextLabelAndStartsAgainAtTheTop() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.menu(main, "MenuExtrasSearch");
        JTextField field = Viewer.find(JTextField.class, f -> "searchTextField".equals(f.getName()));
        // The lower-case text finds the upper-case labels, so the search ignores case.
        Viewer.onEdt(() -> field.setText("p-300"));

        // The first match is the P-300 A under P-200 B, found before the P-300 A directly under
        // P-100 A; the second click moves on to that one.
        List<String> first = asList(ROOT, "P-100 A", PARTS, "P-200 B", PARTS, "P-300 A");
        Viewer.click(Messages.getString("SearchButton"));
        Dialogs.waitForSelection(main, first);
        Viewer.click(Messages.getString("SearchButton"));
        Dialogs.waitForSelection(main, asList(ROOT, "P-100 A", PARTS, "P-300 A"));
        // Nothing matches after the last root node: the search goes on from the root.
        Viewer.select(main, HISTORY);
        Viewer.click(Messages.getString("SearchButton"));
        Dialogs.waitForSelection(main, first);

        Viewer.onEdt(() -> field.setText("no such part"));
        Viewer.click(Messages.getString("SearchButton"));
        // When nothing matches, a message is shown, and the selection must stay on the last match.
        Dialogs.confirm(Messages.getString("SearchNoMatch"));
        assertEquals(first, Dialogs.selection(main));
    }

    @Test
    public void integrityOfTheSamplePasses() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.menu(main, "MenuExtrasIntegrity");
        Window dialog = integrityFinished();

        String ok = Messages.getString("IntegrityCheckAllFine");
        // All three sample attachments pass, listed in table order as path and status.
        assertEquals(asList("ATT-1/drawing.txt " + ok, "ATT-2/spec.txt " + ok, "ATT-3/readme.txt " + ok), rows(dialog));
        // The summary label counts errors, here zero with the plural text.
        label(dialog, "0 " + Messages.getString("BulbToolTipErrorPlural"));

        // A double click on a row selects the attachment in the tree.
        JTable table = Viewer.find(JTable.class, t -> Dialogs.window(t) == dialog);
        Viewer.onEdt(() -> {
            // Row 1 is ATT-2/spec.txt; y of one row height plus two pixels lies inside that row,
            // and a click count of 2 makes the event a double click.
            table.setRowSelectionInterval(1, 1);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5,
                    table.getRowHeight() + 2, 2, false, MouseEvent.BUTTON1));
        });
        Dialogs.waitForSelection(main, asList(ROOT, DOCUMENTS, "DOC-1", "ATT-2/spec.txt"));
        Viewer.click(Messages.getString("ButtonOk"));
        Dialogs.waitFor("dialog closed", () -> !dialog.isShowing());
    }

    @Test
    public void integrityReportsWrongSizeWrongChecksumAndMissingFiles() throws Exception {
        String md5 = "5d41402abc4b2a76b9719d911017c592"; // of "hello"
        String body = "<ProductDataeXchangePackage><Items>"
                + "<Item itemUniqueIdentifier='I1' itemIdentifier='P-1' revisionIdentifier='A' isTopLevel='Yes'><Attachments>"
                + attachment("A", "ok.txt", "5", md5.toUpperCase())
                + attachment("B", "size.txt", "99", md5)
                + attachment("C", "sum.txt", "5", "00000000000000000000000000000000")
                + attachment("D", "gone.txt", "5", md5)
                + attachment("E", "nosum.txt", "5", null)
                + "</Attachments></Item></Items></ProductDataeXchangePackage>";
        Main main = Viewer.start();
        // D/gone.txt has no zip entry, while the others each hold the same five-byte content.
        Viewer.open(main, Viewer.pdx(Dialogs.withSampleProlog(body), "A/ok.txt", "hello", "B/size.txt", "hello",
                "C/sum.txt", "hello", "E/nosum.txt", "hello"));
        Viewer.menu(main, "MenuExtrasIntegrity");
        Window dialog = integrityFinished();

        // The upper-case checksum of A still passes, so checksums are compared without regard to
        // case. The missing file shows only its file name, without the D/ folder.
        assertEquals(asList("A/ok.txt " + Messages.getString("IntegrityCheckAllFine"),
                "B/size.txt " + Messages.getString("IntegrityCheckWrongSize"),
                "C/sum.txt " + Messages.getString("IntegrityCheckWrongChecksum"),
                "gone.txt " + Messages.getString("IntegrityCheckNotInPackage"),
                "E/nosum.txt " + Messages.getString("IntegrityCheckNoChecksum")), rows(dialog));
        // Wrong size, wrong checksum and missing file count as 3 errors, and a missing checksum
        // counts as 1 warning.
        label(dialog, "3 " + Messages.getString("BulbToolTipErrorPlural"));
        label(dialog, "1 " + Messages.getString("BulbToolTipWarnSingular"));
    }

    @Test
    public void extractAllWritesEveryAttachmentIntoTheFolder() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        File folder = Files.createTempDirectory("extract").toFile();
        Viewer.menu(main, "MenuExtrasExtractAll");
        Dialogs.choose(folder);
        for (String name : asList("ATT-1/drawing.txt", "ATT-2/spec.txt", "ATT-3/readme.txt")) {
            String content = Dialogs.sample(name);
            // The extraction runs in the background, so each file is polled until it has the
            // sample content; read gives "" while the file is absent.
            Dialogs.waitFor(name, () -> content.equals(read(new File(folder, name))));
        }
    }

    @Test
    public void extractAllAsksBeforeReplacingAndCanSkip() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        File folder = Files.createTempDirectory("extract").toFile();
        File existing = new File(folder, "ATT-1/drawing.txt");
        existing.getParentFile().mkdirs();
        Files.write(existing.toPath(), "mine".getBytes(StandardCharsets.UTF_8));

        Viewer.menu(main, "MenuExtrasExtractAll");
        Dialogs.choose(folder);
        JOptionPane question = Dialogs.pane(existing.getAbsolutePath());
        // Skip leaves the existing file alone and lets the extraction go on with the others.
        Dialogs.answer(question, Messages.getString("ExtractAllSkip"));
        for (String name : asList("ATT-2/spec.txt", "ATT-3/readme.txt")) {
            String content = Dialogs.sample(name);
            Dialogs.waitFor(name, () -> content.equals(read(new File(folder, name))));
        }
        // The file contents are checked only after the progress window has closed, so no late
        // write can change them.
        Dialogs.waitFor("extraction finished", () -> !Dialogs.showing(Messages.getString("ExtractAllTitle")));
        assertEquals("mine", read(existing));
    }

    @Test
    public void extractAllWithoutAttachmentsSaysSo() throws Exception {
        String body = "<ProductDataeXchangePackage><Items>"
                + "<Item itemUniqueIdentifier='I1' itemIdentifier='P-1' revisionIdentifier='A' isTopLevel='Yes'><Attachments>"
                + "<Attachment fileIdentifier='A' universalResourceIdentifier='link.txt' isFileIn='No'/>"
                + "</Attachments></Item></Items></ProductDataeXchangePackage>";
        Main main = Viewer.start();
        // The zip does hold A/link.txt, but the attachment is marked isFileIn='No', so there is
        // nothing to extract.
        Viewer.open(main, Viewer.pdx(Dialogs.withSampleProlog(body), "A/link.txt", "not meant to be extracted"));
        File folder = Files.createTempDirectory("extract").toFile();
        Viewer.menu(main, "MenuExtrasExtractAll");
        Dialogs.choose(folder);
        Dialogs.confirm(Messages.getString("ExtractAllNoFiles"));
        // The chosen folder must stay empty.
        assertEquals(0, folder.list().length);
    }

    private static String attachment(String fileIdentifier, String name, String size, String checkSum) {
        // A null checkSum leaves the attribute out, which the check reports as a missing checksum.
        return "<Attachment fileIdentifier='" + fileIdentifier + "' universalResourceIdentifier='" + name
                + "' isFileIn='Yes' fileSize='" + size + "'" + (checkSum == null ? "" : " checkSum='" + checkSum + "'") + "/>";
    }

    /**
     * Waits until the integrity check has finished (its OK button is enabled) and returns its
     * dialog.
     */
    private static Window integrityFinished() throws Exception {
        String title = Messages.getString("IntegrityCheckTitle");
        JButton ok = Viewer.find(JButton.class, b -> Messages.getString("ButtonOk").equals(b.getText())
                && Dialogs.window(b) instanceof javax.swing.JDialog
                && title.equals(((javax.swing.JDialog) Dialogs.window(b)).getTitle()));
        // OK is enabled only when the check has finished.
        Dialogs.waitFor("integrity check finished", ok::isEnabled);
        // An empty task run on the event thread makes events queued before it run first, so the
        // table is filled before it is read.
        Viewer.onEdt(() -> { });
        return SwingUtilities.getWindowAncestor(ok);
    }

    /**
     * The rows of the integrity table as "name status".
     */
    private static List<String> rows(Window dialog) throws Exception {
        JTable table = Viewer.find(JTable.class, t -> Dialogs.window(t) == dialog);
        List<String> rows = new ArrayList<String>();
        Viewer.onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 1 is the file path and column 2 the status text.
                rows.add(table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
            }
        });
        return rows;
    }

    private static void label(Window dialog, String text) throws Exception {
        Viewer.find(JLabel.class, l -> text.equals(l.getText()) && Dialogs.window(l) == dialog);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException exception) {
            // An unreadable or absent file gives "", which never equals the expected content, so
            // waitFor keeps polling.
            return "";
        }
    }
}
