/*
 * Checks that File > Exit ends the program with status 0 while an installed update still waits to
 * replace apollo.jar. Before each test, JUpdate installs an update from a local UpdateServer into
 * a temporary folder where apollo.jar is a non-empty directory, so the new file cannot take its
 * place yet. The viewer then starts and its exit is trapped into a queue. One test clears the
 * directory before exiting and expects the new bytes in apollo.jar. The other leaves it and
 * expects them to stay in apollo.jar.jupdate.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.jupdate.JUpdate;
import de.alvivik.jupdate.ProxySettings;
import de.alvivik.jupdate.UpdateListener;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * File > Exit finishes a pending update ({@code JUpdate.finishUpdate()}) and ends the program with
 * status 0.
 */
public class ExitTest {
    /**
     * Receives the status of the trapped exit, so the tests can check it with a timeout.
     */
    private BlockingQueue<Integer> exitStatus;
    private File jar;
    private Main main;

    /**
     * Installs an update whose apollo.jar cannot replace the old one while the program runs (a
     * folder that is not empty stands in its place), so its replacement is pending.
     */
    @Before
    public void installUpdateWithPendingReplacement() throws Exception {
        File folder = Files.createTempDirectory("apollo").toFile();
        jar = new File(folder, "apollo.jar");
        // The file inside keeps the directory non-empty, so File.delete on it fails.
        assertTrue(new File(jar, "in-use").mkdirs());
        // Both tests expect the bytes "new jar" to end up either in apollo.jar or in
        // apollo.jar.jupdate.
        UpdateServer server = new UpdateServer(1, 2, "apollo.jar", "new jar");
        List<String> calls = new CopyOnWriteArrayList<String>();
        try {
            // The listener is a dynamic proxy that records every callback name. It answers true to
            // checkVersion and null to all other calls.
            JUpdate.checkForUpdate(new URL(server.location() + "/apolloUpdate1.xml"), "apollo",
                    new ProxySettings(false, "", ""), folder, (UpdateListener) java.lang.reflect.Proxy.newProxyInstance(
                            getClass().getClassLoader(), new Class<?>[] { UpdateListener.class }, (proxy, method, args) -> {
                                calls.add(method.getName());
                                return method.getName().equals("checkVersion") ? Boolean.TRUE : null;
                            }));
        } finally {
            // Stopped in finally, so the server also ends when the update check throws.
            server.stop();
        }
        // The recorded call list serves as the failure message, which shows which callbacks did
        // arrive.
        assertTrue(calls.toString(), calls.contains("installFinished"));
        // The old path is still a directory, so the replacement is still pending.
        assertTrue(jar.isDirectory());

        main = Viewer.start();
        exitStatus = Viewer.trapExit();
    }

    @After
    public void allowExit() {
        // Undoes trapExit, so later code can end the JVM normally.
        Viewer.allowExit();
    }

    @Test
    public void exitReplacesThePendingFileAndEnds() throws Exception {
        // The child goes first, because a directory is only deleted once it is empty.
        new File(jar, "in-use").delete();
        jar.delete();

        Viewer.menu(main, "MenuFileExit");

        // poll returns null after ten seconds, which fails this comparison.
        assertEquals(Integer.valueOf(0), exitStatus.poll(10, TimeUnit.SECONDS));
        assertFalse(main.isDisplayable());
        assertEquals("new jar", new String(Files.readAllBytes(jar.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void exitEndsNormallyWhenThePendingFileStillCannotBeReplaced() throws Exception {
        Viewer.menu(main, "MenuFileExit");

        assertEquals(Integer.valueOf(0), exitStatus.poll(10, TimeUnit.SECONDS));
        assertTrue(jar.isDirectory());
        // The downloaded content is left beside the blocked path under the .jupdate suffix.
        assertEquals("new jar", new String(Files.readAllBytes(new File(jar.getPath() + ".jupdate").toPath()), StandardCharsets.UTF_8));
    }
}
