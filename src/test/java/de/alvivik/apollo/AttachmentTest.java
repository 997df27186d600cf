/*
 * Drives the viewer through its Swing interface and checks the results on disk and in the enabled
 * state of the attachment buttons. The first test saves an attachment selected in the sample
 * package, then checks that an existing file is kept after No or after the question window is
 * closed, and replaced after Yes. The second test builds a package whose attachment file is absent
 * and expects both buttons to be disabled and the error icon to show. The third test runs only on
 * Linux. After each test all viewer windows are disposed.
 */
package de.alvivik.apollo;

import static de.alvivik.apollo.Dialogs.DOCUMENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * Save an attachment from its view. View an attachment, which the code enables on Windows and Mac
 * only.
 */
public class AttachmentTest {
    /**
     * The tooltip in the selected language both finds and clicks the save button, so the test
     * follows the message bundle and not a fixed text.
     */
    private static final String SAVE = Messages.getString("AttachmentSaveToolTip");

    /**
     * JUnit runs this after every test, failed ones too, so no window is left for the next test to
     * find.
     */
    @After
    public void cleanUp() throws Exception {
        Viewer.disposeAll();
    }

    @Test
    public void saveWritesTheAttachmentAndAsksBeforeReplacing() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.select(main, DOCUMENTS, "DOC-1", "ATT-2/spec.txt");
        String content = Dialogs.sample("ATT-2/spec.txt");
        // A fresh temporary directory means the first save finds no file there, so no replace
        // question appears before the content check.
        File target = new File(Files.createTempDirectory("save").toFile(), "spec.txt");

        Dialogs.clickTip(SAVE);
        Dialogs.choose(target);
        Dialogs.waitFor("saved", () -> read(target).equals(content));

        // An existing file stays as it is after No or when the question is closed, and is
        // replaced after Yes.
        Files.write(target.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        // Round false answers No; round true closes the question window with a WINDOW_CLOSING
        // event, sent through invokeLater so it is handled on the event thread.
        for (boolean close : new boolean[] { false, true }) {
            Dialogs.clickTip(SAVE);
            Dialogs.choose(target);
            JOptionPane question = Dialogs.pane(Messages.getString("SaveDialogFileExists"));
            if (close) {
                Window window = Dialogs.window(question);
                SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
            } else {
                Dialogs.answer(question, Messages.getString("ButtonNo"));
            }
            Dialogs.waitFor("question closed", () -> !Dialogs.showing(Messages.getString("ApplicationName")));
            // After the question is gone, the pause gives a write that wrongly follows the time to
            // land before the content is checked.
            Thread.sleep(300);
            assertEquals("mine", read(target));
        }

        Dialogs.clickTip(SAVE);
        Dialogs.choose(target);
        Dialogs.answer(Dialogs.pane(Messages.getString("SaveDialogFileExists")), Messages.getString("ButtonYes"));
        Dialogs.waitFor("replaced", () -> read(target).equals(content));
    }

    @Test
    public void aFileMissingFromThePackageCannotBeSavedOrViewed() throws Exception {
        // One item with one attachment marked isFileIn='Yes' whose file gone.txt is not part of
        // the package.
        String body = "<ProductDataeXchangePackage><Items>"
                + "<Item itemUniqueIdentifier='I1' itemIdentifier='P-1' revisionIdentifier='A' isTopLevel='Yes'>"
                + "<Attachments><Attachment fileIdentifier='ATT-9' universalResourceIdentifier='gone.txt' isFileIn='Yes'/>"
                + "</Attachments></Item></Items></ProductDataeXchangePackage>";
        Main main = Viewer.start();
        Viewer.open(main, Viewer.pdx(Dialogs.withSampleProlog(body)));
        Viewer.select(main, "P-1 A", DOCUMENTS, "gone.txt");

        JButton save = Viewer.find(JButton.class, b -> SAVE.equals(b.getToolTipText()));
        assertFalse(save.isEnabled());
        // Icons are compared by reference, so this works only if icon() yields the very instance
        // the button holds.
        assertFalse(Viewer.find(JButton.class, b -> b.getIcon() == icon("view.png")).isEnabled());
        assertTrue(Viewer.find(JLabel.class, l -> l.getIcon() == icon("error24.png")).isShowing());
    }

    @Test
    public void viewStaysDisabledOnLinux() throws Exception {
        // Assume skips the test instead of failing it on other systems.
        Assume.assumeTrue(System.getProperty("os.name").startsWith("Linux"));
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.select(main, DOCUMENTS, "ATT-3/readme.txt");

        JButton view = Viewer.find(JButton.class, b -> b.getIcon() == icon("view.png"));
        assertFalse(view.isEnabled());
        assertEquals(Messages.getString("NotSupportedOnThisOS"), view.getToolTipText());
        assertTrue(Viewer.find(JButton.class, b -> SAVE.equals(b.getToolTipText())).isEnabled());
    }

    private static javax.swing.Icon icon(String name) {
        return Util.createImageIcon("images/attachment/" + name, AttachmentTest.class);
    }

    /**
     * A missing or unreadable file reads as "", so a waiting condition stays false instead of
     * throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException exception) {
            return "";
        }
    }
}
