/*
 * Runs the update check end to end against a local UpdateServer. Each test points the
 * updateLocation preference at that server and starts the search, either from the menu of a main
 * window made by Viewer.start or through search() with a bare frame. It then answers each option
 * pane in the order the update shows them. The pane's message, looked up through Messages, shows
 * which outcome was reached. Afterwards the test checks the files under its own folder or the
 * requests the server recorded, and cleanUp undoes preferences, windows, server and files so the
 * tests stay independent.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.ApplicationVersion;
import de.alvivik.tools.Messages;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Extras > Update reads {@code updateLocation/apolloUpdate1.xml}, asks, downloads the archive and
 * installs it into the folder the program was started in.
 */
public class UpdateTest {
    /**
     * The folder the archives install, below the folder the tests run in (the program's start folder).
     */
    private final String folder = "jupdate-test-" + System.nanoTime();
    /**
     * Set by each test; cleanUp stops it only when a test got as far as creating it.
     */
    private UpdateServer server;

    @After
    public void cleanUp() throws Exception {
        if (server != null) {
            server.stop();
        }
        // These preference keys outlive the test, so a later test would otherwise inherit another
        // test's location or proxy.
        for (String key : new String[] { "updateLocation", "useHttpProxy", "httpProxyHost", "httpProxyPort" }) {
            Constants.PreferencesNodes.MISCELLANEOUS.remove(key);
        }
        Viewer.disposeAll();
        Path installed = new File(folder).getAbsoluteFile().toPath();
        if (Files.exists(installed)) {
            try (Stream<Path> paths = Files.walk(installed)) {
                // Reverse path order puts children before their parents, and File.delete removes a
                // folder only once it is empty; a plain file, as in failedInstallIsAGeneralError,
                // is walked as the single path.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void newerBuildIsInstalledIntoTheStartFolderAfterAsking() throws Exception {
        // A build number one above the running one is what makes the offer newer; the test later
        // expects folder/lib/new.txt to hold "new content".
        server = new UpdateServer(ApplicationVersion.getMajor(), ApplicationVersion.getBuildNumber() + 1,
                folder + "/", "", folder + "/lib/new.txt", "new content");
        Constants.PreferencesNodes.MISCELLANEOUS.put("updateLocation", server.location());
        Main main = Viewer.start();

        Viewer.menu(main, "MenuExtrasUpdate");
        // The first answer accepts the offer; the second closes the completion message.
        answer(Messages.getString("UpdateNewVersionAvailable"), 0);
        answer(Messages.getString("UpdateComplete"), 0);

        // The empty path resolves to the working directory, which is the start folder the update
        // installs into.
        File installed = new File(new File("").getAbsoluteFile(), folder + "/lib/new.txt");
        assertEquals("new content", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        // No file with the .jupdate suffix may be left beside the installed one.
        assertFalse(new File(installed.getPath() + ".jupdate").exists());
    }

    @Test
    public void sameBuildIsNoNewVersionAndDownloadsNothing() throws Exception {
        server = new UpdateServer(ApplicationVersion.getMajor(), ApplicationVersion.getBuildNumber(), folder + "/a.txt", "a");
        Constants.PreferencesNodes.MISCELLANEOUS.put("updateLocation", server.location());

        search();
        answer(Messages.getString("UpdateNoNewVersion"), 0);

        // With the same build only the descriptor is fetched, no archive, and the test's folder is
        // never created.
        assertEquals(List.of("/update/apolloUpdate1.xml"), server.requests());
        assertFalse(new File(folder).exists());
    }

    @Test
    public void serverDownIsAConnectionError() throws Exception {
        server = new UpdateServer(ApplicationVersion.getMajor(), ApplicationVersion.getBuildNumber() + 1);
        // Stopping before the search leaves the location pointing at a closed port.
        server.stop();
        Constants.PreferencesNodes.MISCELLANEOUS.put("updateLocation", server.location());

        search();
        answer(Messages.getString("UpdateConnectionError"), 0);
    }

    @Test
    public void failedInstallIsAGeneralError() throws Exception {
        // A file stands where the archive needs a folder.
        assertTrue(new File(folder).createNewFile());
        // Creating a file where the archive needs a folder is what makes the install fail.
        server = new UpdateServer(ApplicationVersion.getMajor(), ApplicationVersion.getBuildNumber() + 1, folder + "/a.txt", "x");
        Constants.PreferencesNodes.MISCELLANEOUS.put("updateLocation", server.location());

        search();
        answer(Messages.getString("UpdateNewVersionAvailable"), 0);
        answer(Messages.getString("UpdateGeneralError"), 0);
    }

    @Test
    public void proxySettingRoutesTheUpdateThroughTheProxy() throws Exception {
        server = new UpdateServer(ApplicationVersion.getMajor(), ApplicationVersion.getBuildNumber());
        // A host under .invalid never resolves, so the request can reach the local server only by
        // way of the proxy, which records the full URL as its request target.
        Constants.PreferencesNodes.MISCELLANEOUS.put("updateLocation", "http://apollo-update.invalid/update");
        Constants.PreferencesNodes.MISCELLANEOUS.putBoolean("useHttpProxy", true);
        Constants.PreferencesNodes.MISCELLANEOUS.put("httpProxyHost", "127.0.0.1");
        Constants.PreferencesNodes.MISCELLANEOUS.put("httpProxyPort", String.valueOf(server.port()));

        search();
        answer(Messages.getString("UpdateNoNewVersion"), 0);

        assertTrue(server.requests().toString(), server.requests().contains("http://apollo-update.invalid/update/apolloUpdate1.xml"));
    }

    /**
     * Starts Extras > Update's search with a plain frame as the owner of its dialogs.
     */
    private static void search() {
        // invokeLater rather than onEdt, because the search shows modal dialogs that would block
        // the test thread until answered.
        SwingUtilities.invokeLater(() -> {
            JFrame owner = new JFrame();
            owner.setVisible(true);
            Update.foregroundSearch(owner);
        });
    }

    /**
     * Waits for the option pane with the message and presses its button with the index.
     */
    private static void answer(String message, int index) throws Exception {
        // Viewer.pane also waits for focus, since an answer given before the window is shown is
        // lost.
        JOptionPane pane = Viewer.pane(p -> message.equals(p.getMessage()));
        List<JButton> buttons = new ArrayList<JButton>();
        Viewer.onEdt(() -> collectButtons(pane, buttons));
        // The click is queued without waiting, since it may close this dialog and go on to open
        // the next modal one; index 0 is the first button in component order.
        SwingUtilities.invokeLater(() -> buttons.get(index).doClick());
    }

    /**
     * Unlike Viewer.collect, this does not check whether components are showing.
     */
    private static void collectButtons(Component component, List<JButton> buttons) {
        if (component instanceof JButton) {
            buttons.add((JButton) component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectButtons(child, buttons);
            }
        }
    }
}
