/*
 * Runs two start and end scenarios with System.exit trapped. In the first, a start with the stored
 * licence, email and name removed brings up the licence dialog with OK disabled, and Cancel ends
 * the program with status 0. In the second, the main window gets a closing event and the program
 * exits with 0. Each test begins with exit trapped and a fresh status queue, and cleanUp later
 * allows exit again, disposes the windows and removes the log appenders that Main's constructor
 * added.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.Messages;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start without a licence key (the licence dialog with OK disabled; Cancel ends the program).
 * Closing the main window ends the program.
 */
public class StartTest {
    /**
     * Holds the status of each trapped System.exit; a poll that times out gives null, which fails
     * the comparison with 0.
     */
    private BlockingQueue<Integer> exitStatus;
    /**
     * The log appenders before Main's constructor ran, null if it did not run.
     */
    private List<Appender> appenders;

    /**
     * Traps System.exit.
     */
    @Before
    public void trapExit() {
        exitStatus = Viewer.trapExit();
    }

    /**
     * Allows exit again, closes the windows and drops the log appenders Main's constructor added
     * (the fixture has its own).
     */
    @After
    public void cleanUp() throws Exception {
        Viewer.allowExit();
        Viewer.disposeAll();
        for (Appender appender : appenders()) {
            // Appenders that existed before the constructor ran are kept; when appenders is still
            // null, as in closingTheWindowExits, nothing is removed.
            if (appenders != null && !appenders.contains(appender)) {
                Logger.getRootLogger().removeAppender(appender);
                appender.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Appender> appenders() {
        // Log4j 1.x hands back a raw Enumeration, hence the unchecked cast; the copy into a list
        // lets cleanUp remove appenders while it loops.
        return Collections.list((Enumeration<Appender>) Logger.getRootLogger().getAllAppenders());
    }

    @Test
    public void withoutKeyTheLicenceDialogShowsAndCancelExits() throws Exception {
        appenders = appenders();
        // Without these three keys the start has no licence key, which is the case that shows the
        // licence dialog.
        Constants.PreferencesNodes.ROOT.remove("licence");
        Constants.PreferencesNodes.ROOT.remove("email");
        Constants.PreferencesNodes.ROOT.remove("name");
        // The constructor runs on its own thread because the test thread must find and press the
        // dialog's buttons before the constructor has finished.
        Thread start = new Thread(() -> {
            try {
                new Main(new String[0]);
            } catch (SecurityException exit) {
                // System.exit, trapped.
            }
        });
        start.start();

        JDialog licence = Viewer.find(JDialog.class, d -> Messages.getString("LicenceTitle").equals(d.getTitle()));
        JButton ok = Viewer.find(JButton.class, b -> Messages.getString("ButtonOk").equals(b.getText())
                && Dialogs.window(b) == licence);
        assertFalse(ok.isEnabled());
        File log = new File(System.getProperty("user.home"), ".apollo/apollo.log");
        assertEquals(log.getAbsoluteFile(), Constants.LOGFILE_PATH.getAbsoluteFile());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("APPLICATION STARTED"));
        assertEquals(Constants.DEFAULT_LOOK_AND_FEEL_CLASSNAME, UIManager.getLookAndFeel().getClass().getName());

        JButton cancel = Viewer.find(JButton.class, b -> Messages.getString("ButtonCancel").equals(b.getText())
                && Dialogs.window(b) == licence);
        SwingUtilities.invokeLater(() -> cancel.doClick());

        // Cancel must lead to exit status 0 within ten seconds, and then the start thread must end
        // and the main window must not be showing.
        assertEquals(Integer.valueOf(0), exitStatus.poll(10, TimeUnit.SECONDS));
        start.join(10000);
        assertFalse(start.isAlive());
        assertFalse(Main.getInstance().isShowing());
    }

    @Test
    public void closingTheWindowExits() throws Exception {
        final Main main = Viewer.start();

        // Posting WINDOW_CLOSING on the system event queue imitates the window's close button.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));

        assertEquals(Integer.valueOf(0), exitStatus.poll(10, TimeUnit.SECONDS));
        assertFalse(main.isDisplayable());
    }
}
