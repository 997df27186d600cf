/*
 * Drives the opening of packages through OpenFile and the File menu, and checks what the user
 * sees: the tree and title after a good open, an error pane for each kind of bad file, the dialog
 * about unsupported elements, and a gpg-encrypted package that is decrypted into a chosen copy.
 * Most tests start OpenFile on the event thread with invokeLater. The test thread then finds and
 * answers each modal dialog through Viewer and Dialogs. waitForPackage treats an open package as
 * done once the model points at the expected file and the main window's close button is enabled.
 * Preferences written by the tests are removed afterwards.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * File > Open of a package, its error cases and the "unsupported content" dialog. Opening a package
 * encrypted with gpg. File > Close.
 */
public class OpenFileTest {
    /**
     * A DTD for the small packages of these tests.
     */
    private static final String DOCTYPE = "<!DOCTYPE ProductDataeXchangePackage [\n"
            + "<!ELEMENT ProductDataeXchangePackage ANY>\n<!ELEMENT Items ANY>\n<!ELEMENT Item ANY>\n"
            + "<!ELEMENT AlternateIdentifiers ANY>\n"
            + "<!ATTLIST Item itemUniqueIdentifier CDATA #IMPLIED itemIdentifier CDATA #IMPLIED\n"
            + "  revisionIdentifier CDATA #IMPLIED isTopLevel CDATA #IMPLIED>\n]>\n";

    /**
     * Removes the preferences these tests write, so other tests start from the defaults.
     */
    @After
    public void cleanUp() throws Exception {
        Constants.PreferencesNodes.MISCELLANEOUS.remove("gpgPath");
        Constants.PreferencesNodes.MISCELLANEOUS.remove("fileChooserDirectory");
        Constants.PreferencesNodes.MISCELLANEOUS.remove("showUnsupportedMessage");
        Viewer.disposeAll();
    }

    @Test
    public void fileOpenShowsThePackageAndFileCloseClosesIt() throws Exception {
        Main main = Viewer.start();
        File sample = Viewer.samplePdx();

        Viewer.menu(main, "MenuFileOpen");
        Dialogs.choose(sample);
        waitForPackage(main, sample);

        // After choosing, the chooser's folder is stored as the starting folder for the next open.
        assertEquals(sample.getParent(), Constants.PreferencesNodes.MISCELLANEOUS.get("fileChooserDirectory", null));
        // The title starts with the file name, then " - " and the application name.
        assertTrue(main.getTitle(), main.getTitle().startsWith("sample.pdx - " + Messages.getString("ApplicationName")));
        JTree tree = main.getRenderer().getTree();
        Viewer.select(main, "P-100 A");
        assertTrue(tree.isShowing());

        Viewer.menu(main, "MenuFileClose");
        // The model becomes null once closing is done.
        Dialogs.waitFor("package closed", () -> main.getRenderer().getModel() == null);
        // The empty task waits until earlier event-thread work has run, so the tree's hiding is
        // visible to the next check.
        Viewer.onEdt(() -> { });
        assertFalse(tree.isShowing());
        assertFalse(main.getTitle().startsWith("sample.pdx"));
        // The window check picks the close button of this main window, not a button of another
        // open window.
        assertFalse(Viewer.find(JButton.class, b -> "toolBarClose".equals(b.getName())
                && Dialogs.window(b) == main).isEnabled());
    }

    @Test
    public void whatCannotBeOpenedIsReported() throws Exception {
        Constants.PreferencesNodes.MISCELLANEOUS.remove("gpgPath");
        Main main = Viewer.start();
        File folder = Files.createTempDirectory("pdx").toFile();
        File missing = new File(folder, "missing.pdx");
        File text = new File(folder, "text.pdx");
        // The file exists but is not a zip archive, which should give FileOpenError.
        Files.write(text.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        File noPdxXml = new File(folder, "other.pdx");
        // This is a valid archive whose only entry is content.xml, so the pdx.xml entry is
        // missing.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noPdxXml))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(xml("1.0", DOCTYPE, "").getBytes(StandardCharsets.UTF_8));
        }
        // A LinkedHashMap keeps the cases in the order listed, so failures are easy to match to
        // their file.
        Map<File, String> cases = new LinkedHashMap<File, String>();
        cases.put(folder, Messages.getString("FileIsDirectory", folder.getAbsolutePath()));
        cases.put(missing, Messages.getString("FileDoesntExist", missing.getAbsolutePath()));
        cases.put(text, Messages.getString("FileOpenError"));
        cases.put(noPdxXml, Messages.getString("FileDoesntContentPDX", noPdxXml.getAbsolutePath(), "pdx.xml"));
        // Without the DOCTYPE, this case expects XMLParsingError. With the DTD but version 2.0,
        // the next case expects NoValidPDXVersion.
        cases.put(Viewer.pdx(xml("1.0", "", "")), Messages.getString("XMLParsingError"));
        cases.put(Viewer.pdx(xml("2.0", DOCTYPE, "")), Messages.getString("NoValidPDXVersion"));

        for (Map.Entry<File, String> file : cases.entrySet()) {
            // OpenFile is built on the event thread and shows a modal pane, so the test thread
            // stays free to find it.
            SwingUtilities.invokeLater(() -> new OpenFile(main, file.getKey()));
            JOptionPane pane = Dialogs.pane(file.getValue());
            // The model stays null while the error is shown, which means nothing was loaded.
            assertNull(main.getRenderer().getModel());
            Dialogs.answer(pane, JOptionPane.OK_OPTION);
            // Waits for the pane to close, so the next case does not find this pane again.
            Dialogs.waitFor("error closed", () -> !pane.isShowing());
        }
    }

    @Test
    public void unsupportedContentIsReportedUntilSwitchedOff() throws Exception {
        Main main = Viewer.start();
        // An AlternateIdentifiers element inside the item is the content these tests expect to be
        // reported as unsupported.
        File pdx = Viewer.pdx(xml("1.0", DOCTYPE, "<AlternateIdentifiers/>"));

        SwingUtilities.invokeLater(() -> new OpenFile(main, pdx));
        JDialog dialog = Viewer.find(JDialog.class, d -> Messages.getString("ConsistencyCheckTitle").equals(d.getTitle()));
        // The dialog lists each unsupported element on a line starting with "- ".
        Viewer.find(JTextArea.class, t -> "- AlternateIdentifiers".equals(t.getText()) && Dialogs.window(t) == dialog);
        // The package is still loaded while the dialog shows.
        assertEquals(pdx, main.getRenderer().getModel().getPdxPackageFile());
        JCheckBox dontShow = Viewer.find(JCheckBox.class, c -> Dialogs.window(c) == dialog);
        Viewer.onEdt(() -> dontShow.setSelected(true));
        JButton ok = Viewer.find(JButton.class, b -> Dialogs.window(b) == dialog);
        SwingUtilities.invokeLater(() -> ok.doClick());

        // Checking the box and pressing OK should store false. The default of true makes the wait
        // go on until that happens.
        Dialogs.waitFor("switched off", () -> !Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("showUnsupportedMessage", true));
    }

    @Test
    public void anEncryptedPackageIsDecryptedWithGpgAndOpened() throws Exception {
        // Without a gpg on the PATH, the test is skipped rather than failed.
        String gpg = gpg();
        Assume.assumeTrue("gpg is not installed", gpg != null);
        File plain = Viewer.samplePdx();
        File encrypted = new File(plain.getParentFile(), "encrypted.pdx");
        // A separate home directory keeps gpg's keys and agent apart from the user's own.
        File gpgHome = Files.createTempDirectory("gnupg").toFile();
        try {
            // Encrypts symmetrically with the passphrase "P". Batch mode and loopback pinentry let
            // gpg take the passphrase from the command line without prompting.
            Process encrypt = new ProcessBuilder(gpg, "--homedir", gpgHome.getPath(), "--batch", "--pinentry-mode", "loopback",
                    "--passphrase", "P", "--symmetric", "-o", encrypted.getPath(), plain.getPath()).inheritIO().start();
            assertEquals(0, encrypt.waitFor());
        } finally {
            // Runs in finally and stops the gpg-agent started for the temporary home, even when
            // encryption fails.
            new ProcessBuilder("gpgconf", "--homedir", gpgHome.getPath(), "--kill", "gpg-agent").start().waitFor();
        }
        // Gives the viewer the gpg binary found on the PATH.
        Constants.PreferencesNodes.MISCELLANEOUS.put("gpgPath", gpg);
        Main main = Viewer.start();

        // A wrong passphrase: gpg's message is shown and nothing is opened.
        decrypt(main, encrypted, "wrong", new File(plain.getParentFile(), "failed.pdx"));
        // The error pane is found through its label, and its text area must contain gpg's
        // "decryption failed" output.
        JLabel label = Viewer.find(JLabel.class, l -> Messages.getString("FileDecryptGPGError").equals(l.getText()));
        JOptionPane error = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, label);
        Viewer.find(JTextArea.class, t -> t.getText().contains("decryption failed") && error.isAncestorOf(t));
        Dialogs.answer(error, JOptionPane.OK_OPTION);
        Dialogs.waitFor("error closed", () -> !error.isShowing());
        // A failed decryption leaves no model loaded.
        assertNull(main.getRenderer().getModel());

        File decrypted = new File(plain.getParentFile(), "decrypted.pdx");
        decrypt(main, encrypted, "P", decrypted);
        waitForPackage(main, decrypted);
        assertTrue(main.getTitle().startsWith("decrypted.pdx - "));
        // The decrypted copy must have the same length as the plain sample it was made from.
        assertEquals(plain.length(), decrypted.length());
    }

    /**
     * Opens the encrypted package, answers the passphrase dialog and the chooser of the decrypted
     * copy.
     */
    private static void decrypt(Main main, File encrypted, String passphrase, File decrypted) throws Exception {
        SwingUtilities.invokeLater(() -> new OpenFile(main, encrypted));
        // The passphrase field is found by name, and its enclosing option pane is the one that
        // gets answered.
        JPasswordField field = Viewer.find(JPasswordField.class, f -> "passwordField".equals(f.getName()));
        Viewer.onEdt(() -> field.setText(passphrase));
        Dialogs.answer(Viewer.pane(p -> p.isAncestorOf(field)), JOptionPane.OK_OPTION);
        // A second chooser, found by its name, asks where the decrypted copy goes. It is answered
        // without waiting.
        JFileChooser chooser = Viewer.find(JFileChooser.class, c -> "decryptFileFileChooser".equals(c.getName()));
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(decrypted);
            chooser.approveSelection();
        });
    }

    /**
     * The gpg binary on the PATH, or null.
     */
    private static String gpg() {
        // Checks each PATH folder in order and returns the first executable file named "gpg".
        for (String folder : System.getenv("PATH").split(File.pathSeparator)) {
            File gpg = new File(folder, "gpg");
            if (gpg.canExecute()) {
                return gpg.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * A pdx.xml with the version, the DOCTYPE and a top-level item holding the content.
     */
    private static String xml(String version, String doctype, String itemContent) {
        // For xml("2.0", DOCTYPE, ""), this gives a pdx processing instruction with version "2.0"
        // and one empty top-level item P-1 A.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?pdx version=\"" + version + "\"?>\n" + doctype
                + "<ProductDataeXchangePackage><Items><Item itemUniqueIdentifier=\"I1\" itemIdentifier=\"P-1\""
                + " revisionIdentifier=\"A\" isTopLevel=\"Yes\">" + itemContent + "</Item></Items></ProductDataeXchangePackage>";
    }

    /**
     * Waits until the package is open and OpenFile has finished.
     */
    private static void waitForPackage(final Main main, final File pdx) throws Exception {
        // The close button of this main window becoming enabled is what marks OpenFile as
        // finished.
        final JButton close = Viewer.find(JButton.class, b -> "toolBarClose".equals(b.getName()) && Dialogs.window(b) == main);
        Dialogs.waitFor("package opened", () -> main.getRenderer().getModel() != null
                && pdx.equals(main.getRenderer().getModel().getPdxPackageFile()) && close.isEnabled());
        // Lets queued event-thread work finish before the caller checks the title or the tree.
        Viewer.onEdt(() -> { });
    }
}
