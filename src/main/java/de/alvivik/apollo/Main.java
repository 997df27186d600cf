package de.alvivik.apollo;

import de.alvivik.apollo.diff.DiffWindow;
import de.alvivik.apollo.diff.PDXCompare;
import de.alvivik.apollo.export.Export;
import de.alvivik.apollo.rendering.config.UIConigurationDialog;
import de.alvivik.jupdate.JUpdate;
import de.alvivik.tools.ApplicationVersion;
import de.alvivik.tools.InfoDialog;
import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.LicenceDialog;
import de.alvivik.tools.LogfileViewer;
import de.alvivik.tools.Messages;
import de.alvivik.tools.StandardFileFilter;
import de.alvivik.tools.UncaughtExceptionLogger;
import de.alvivik.tools.Util;
import de.alvivik.util.Register;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.TreePath;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.TTCCLayout;

/**
 * This class is for opening files and displaying the menubar and toolbar.
 */
@SuppressWarnings("deprecation")
public class Main extends JFrame implements ComponentListener, WindowListener {
    /**
     * <code>serialVersionUID</code> for serialization of the java-object.
     */
    private static final long serialVersionUID = 2535899902134993503L;

    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger(Main.class);

    /**
     * Startparameter wich signals that application should start in DEBUG-mode.
     */
    private static final String DEBUG_ARGUMENT = "-D";

    /**
     * The instance of the application.
     */
    private static Main INSTANCE;

    /**
     * The UI for the TreeModel.
     */
    private PDXRenderer renderer;

    /**
     * The PDXRepository-object.
     */
    private PDXModel model;

    /**
     * The object which creates toolbar and menubar.
     */
    private MenuAndToolbar menuAndToolbar;

    /**
     * The result of validating the registration-key.
     */
    private Register.Result result;

    /**
     * All the opened DiffWindows.
     */
    List fDiffWindows;

    /**
     * Constructor.
     */
    protected Main(String[] args) {
        // getInstance() returns this object from here on, even while the rest of the constructor
        // is still running.
        INSTANCE = this;
        boolean debug = false;
        // Check for the debug argument.
        for (int i = 0, length = args.length; i < length; i++) {
            // The flag may appear at any position and is matched case-insensitively, so "-d" works
            // too.
            if (args[i].equalsIgnoreCase(DEBUG_ARGUMENT)) {
                debug = true;
            }
        }
        // If the log file appender cannot be created, nothing else is set up: no look and feel, no
        // licence check and no frame.
        if (initLogging(debug)) {
            logger.info("---------------------------------------- APPLICATION STARTED ----------------------------------------");

            logJavaRuntimeDetails();
            // If we have DEBUG-mode, redirect error and outputstream to files.
            if (Logger.getRootLogger().getLevel() == Level.DEBUG) {
                logger.info("DEBUGING ON");
                redirectErrorAndOutputStream();
            }

            // Set dismiss delay for tooltips.
            // Tooltips should be shown for infinite time.
            ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
            // The look and feel is selected before the first Swing component (licence dialog,
            // frame) is created, so every component picks it up.
            installAndSelectLookAndFeels();

            // Check licence. If it's invalid close the programm.
            licenceCheck();

            initFrame();
            setVisible(true);

            // Check if we started with a startparameter.
            File file = null;
            // Every argument other than the debug flag is taken as a file, and the last one wins.
            // For example, "a.pdx -D b.pdx" opens only b.pdx.
            for (int i = 0, length = args.length; i < length; i++) {
                if (!args[i].equalsIgnoreCase(DEBUG_ARGUMENT)) {
                    file = new File(args[i]);
                }
            }
            if (file != null) {
                new OpenFile(this, file);
            }

            // Automatic upgrade check if this is selected in the
            // configuration-dialog.
            checkForUpdates();
        }// End of if correctly inited logging.
    }

    /**
     * Log for user from where this application runs different java-parameteres.
     */
    private void logJavaRuntimeDetails() {
        StringBuffer b = new StringBuffer();

        appendProperty("java.vendor", b);
        appendProperty("java.vendor.url", b);
        appendProperty("java.version", b);
        appendProperty("java.home", b);
        appendProperty("java.runtime.name", b);
        appendProperty("java.runtime.version", b);

        logger.info(b.toString());
    }

    /**
     * Utility method used by {@link #logJavaRuntimeDetails()}.
     * 
     * @param property -
     *            The system-property to append.
     * @param buffer -
     *            The buffer to append to.
     */
    private void appendProperty(String property, StringBuffer buffer) {
        // A separator is added only between entries, so the text has no leading line break.
        if (buffer.length() > 0) {
            buffer.append('\n');
        }

        buffer.append(property);
        buffer.append('=');
        // A property that is not set is appended as "null".
        buffer.append(System.getProperty(property));
    }

    /**
     * Set files for Error- and Outputstream. Only used in DEBUG-mode.
     */
    private void redirectErrorAndOutputStream() {
        // The files are placed in the same .apollo directory as the log file. If a file cannot be
        // opened, that stream is left unchanged and only a warning is logged.
        File out = new File(System.getProperty("user.home") + File.separator
                + ".apollo", "out.txt");
        try {
            // Each debug run starts with a new file, and output from the previous run is
            // discarded.
            if (out.exists()) {
                out.delete();
            } // End of if out-file exists.
            System.setOut(new PrintStream(new FileOutputStream(out)));
        } catch (FileNotFoundException exception) {
            logger
                    .warn("Could not redirect output stream to file "
                            + out.getAbsolutePath(), exception);
        }

        File err = new File(System.getProperty("user.home") + File.separator
                + ".apollo", "err.txt");
        try {
            if (err.exists()) {
                err.delete();
            } // End of if err-file exists.
            System.setErr(new PrintStream(new FileOutputStream(err)));
        } catch (FileNotFoundException exception) {
            logger.warn("Could not redirect error stream to file "
                    + err.getAbsolutePath(), exception);
        }
    }

    /**
     * Check if licence was granted.
     */
    private void licenceCheck() {
        Register.Result result = null;
        byte[] key = Constants.PreferencesNodes.ROOT.getByteArray(
                "licence", new byte[0]);
        // Missing email or name preferences default to empty strings, and a missing key defaults
        // to an empty array.
        String email = Constants.PreferencesNodes.ROOT.get(
                "email", "");
        String user = Constants.PreferencesNodes.ROOT.get(
                "name", "");

        // The key is checked against the product name and the major version only, so minor
        // versions share a key.
        result = Register.checkKey(key, "apollo", String
                .valueOf(ApplicationVersion.getMajor()), email, user);
        if (result.getException() != null) {
            logger.error("Could not validate key", result.getException());
            Util.showErrorDialog(this, Messages.getString("LicenseError"), true);
            // exit() ends in System.exit(0), so the licence condition below is never reached after
            // a validation exception.
            exit();
        } // End of if check licence catched an exeption.
        // The licence is accepted when it is valid and is not an expired trial. Only then is the
        // result stored here.
        if (result.isValid()
                && (((!result.isTrial()) || ((result.isTrial()) && (!result
                        .isExpired()))))) {
            setResult(result);
        } // End of if user deserves program to work.
        else {
            // A null answer from the dialog ends the application. Otherwise startup continues
            // without storing anything in this method.
            if (LicenceDialog.show(this, result) == null) {
                exit();
            }
        }
    }

    /**
     * Start search for updates.
     */
    private void checkForUpdates() {
        // The current search-for-updates-setting.
        boolean value = false;
        // Check search-for-updates-setting.
        String search = Constants.PreferencesNodes.MISCELLANEOUS
                .get("automaticUpdateCheck", null);
        // A null value means the user has never been asked. Closing the dialog without an answer
        // stores false, so the question is not asked again.
        if (search == null) {
            // Remember the search-for-updates-setting.
            switch (JOptionPane
                    .showConfirmDialog(this,
                            Messages.getString("UpdateFirstStartQuestion"),
                            Messages.getString("UpdateDialogTitle"),
                            JOptionPane.YES_NO_OPTION)) {
            case JOptionPane.YES_OPTION:
                value = true;
                break;

            case JOptionPane.NO_OPTION:
                value = false;
                break;
            }// End of switch do user want to search for updates automatically.
            Constants.PreferencesNodes.MISCELLANEOUS.putBoolean(
                    "automaticUpdateCheck", value);
        } // End of if current search-for-updates-setting isn't set.
        else {
            // Any stored text other than "true" (in any case) counts as false.
            value = Boolean.valueOf(search).booleanValue();
        }

        if (value) {
            Update.backgroundSearch(this);
        }
    }

    /**
     * Do several settings for the main JFrame.
     */
    private void initFrame() {
        setApplicationTitle();
        setIconImage(Util.createImageIcon("images/other/logo.png", getClass())
                .getImage());
        // Closing is routed through windowClosing(), which calls exit(), so shutdown always goes
        // through one place.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        pack();
        // The listener is added after pack() and setSize() are called. Also, both listeners ignore
        // events while the frame is invisible, so the initial sizing and placing never overwrite
        // the stored preferences.
        addComponentListener(this);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The default app-width 100
        int width = screenSize.width - 100;
        // The default app-height 100
        int height = screenSize.height - 100;
        // The frame-width at last program run, or temporary app-width
        int frameWidth = Constants.PreferencesNodes.FRAME.getInt(
                "Frame:width", width);
        // The frame-height at last program run, or temporary app-height
        int frameHeight = Constants.PreferencesNodes.FRAME.getInt(
                "Frame:height", height);

        setSize(new Dimension(frameWidth, frameHeight));
        // The default for x-position
        int x = (screenSize.width / 2) - (getSize().width / 2);
        // The default for y-position
        int y = (screenSize.height / 2) - (getSize().height / 2);
        // The frame-x - position at last program run, or temporary x-position
        int frameX = Constants.PreferencesNodes.FRAME.getInt(
                "Frame:x", x);
        // The frame-y - position at last program run, or temporary y-position
        int frameY = Constants.PreferencesNodes.FRAME.getInt(
                "Frame:y", y);

        setLocation(new Point(frameX, frameY));
        // The extended state of the JFrame. Maximized by default.
        int extendedState = JFrame.MAXIMIZED_BOTH;
        boolean isFrameStateSupported = false;
        // The extendedState from last program run.
        extendedState = Constants.PreferencesNodes.FRAME.getInt(
                "Frame:extendedState", extendedState);
        // An unsupported stored state is skipped, and the frame keeps the size and location set
        // above.
        isFrameStateSupported = getToolkit().isFrameStateSupported(
                extendedState);
        if (isFrameStateSupported) {
            setExtendedState(extendedState);
        } // End of if the state is supported on this OS

        // The same navigation object is shared by the toolbar and the renderer.
        TreeNavigation navigation = new TreeNavigation();
        setMenuAndToolbar(new MenuAndToolbar());
        setJMenuBar(getMenuAndToolbar().createMenubar());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(menuAndToolbar.createToolbar(navigation),
                BorderLayout.NORTH);
        // Relevant items stay hidden until a file is loaded, and close() hides them again.
        getMenuAndToolbar().changeVisibilityOfRelevantItems(false);
        setRenderer(new PDXRenderer(navigation));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.add(getRenderer(), BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * Initialize the Logger and pass the default configurations to the Logger.
     * 
     * @param debug
     *            <code>true</code> if the DEBUG-level should be used,
     *            <code>false</code> for the INFO-level
     * @return <code>true</code> if Logger was inited correctly,
     *         <code>false</code> if not
     */
    private boolean initLogging(boolean debug) {
        // Each field is followed by its bracketed marker and a line break, and each event ends
        // with an empty line.
        String conversionPattern = "[slf5s.start]%d{DATE}[slf5s.DATE]%n%p[slf5s.PRIORITY]%n%x[slf5s.NDC]%n%t[slf5s.THREAD]%n%c[slf5s.CATEGORY]%n%l[slf5s.LOCATION]%n%m[slf5s.MESSAGE]%n%n";
        // LOGFILE_PATH is assigned here, and the logfile viewer menu entry relies on it, so
        // logging must be initialised before any menu action.
        Constants.LOGFILE_PATH = new File(System.getProperty("user.home")
                + File.separator + ".apollo", "apollo.log");

        Util.createNeededDirectoryIfItDoesNotExist(Constants.LOGFILE_PATH
                .getParentFile(), "logfile-directory");

        try {
            // The Rolling logfile-appender for the Logger
            RollingFileAppender logfileAppender = new RollingFileAppender(
                    new PatternLayout(conversionPattern),
                    Constants.LOGFILE_PATH.getAbsolutePath());
            // Setting the name of the logfileAppender.
            logfileAppender
                    .setName("mainLogAppender");
            // Setting the max. size of one logfile in byte (here: 1 MB).
            logfileAppender.setMaximumFileSize(1024L * 1024L);
            // Setting the number of backup files (here: 5 backup files).
            logfileAppender.setMaxBackupIndex(5);

            // The Logger
            Logger rootLogger = Logger.getRootLogger();

            // Adding logfileAppender to the root logger
            rootLogger.addAppender(logfileAppender);

            // Only debug mode gets console output. In both cases the file appender is already
            // attached.
            if (debug) {
                // Setting recursive level of root logger
                rootLogger.setLevel(Level.DEBUG);
                // Create a new ConsoleAppender to apply to the Logger
                // Output-Pattern: Date [Thread] Level Category - Message
                ConsoleAppender ca = new ConsoleAppender(new TTCCLayout(
                        "ISO8601"));
                // Adding console-appender to the root logger
                rootLogger.addAppender(ca);
            } else {
                // Setting recursive level of root logger
                rootLogger.setLevel(Level.INFO);
            }
        } catch (IOException exception) {
            System.err.println("ERROR! IOException while initialising"
                    + " the Logger.");
            exception.printStackTrace(System.err);
            // A false return makes the constructor skip the rest of startup.
            return false;
        }

        // A failing handler installation is ignored, because logging already works without it.
        try {
            UncaughtExceptionLogger.installHandler();
        } catch (Throwable th) {
            // Ignore.
        }
        return true;
    }

    /**
     * Install all available additional Look'n'Feels.
     */
    private void installAndSelectLookAndFeels() {
        // The location of additional Look'n'Feels
        File installationDirectory = new File(
                Constants.PreferencesNodes.MISCELLANEOUS
                        .get(
                                "lookAndFeelLocation",
                                Constants.DEFAULT_LOOK_AND_FEEL_FILE_LOCATION));
        // The classname of the wished default look and feel.
        String defaultLookAndFeel = "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel";
        defaultLookAndFeel = Constants.PreferencesNodes.MISCELLANEOUS
                .get("lookAndFeelClassname",
                        defaultLookAndFeel);
        // This is set before the look and feel class is loaded and instantiated below, so the
        // theme is in place when it initialises.
        System.setProperty("Plastic.defaultTheme", "ExperienceBlue");
        // On any of the caught failures the previous look and feel stays active and the error is
        // only logged.
        try {
            // Load the look and feel from the configured location.
            URLClassLoader loader = new URLClassLoader(
                    new URL[] { installationDirectory.toURL() });
            // Swing loads the look and feel's UI delegate classes through this entry. Without it,
            // classes that exist only in the extra directory would not be found.
            UIManager.put("ClassLoader", loader);
            UIManager.setLookAndFeel((LookAndFeel) loader.loadClass(
                    defaultLookAndFeel).newInstance());
        } catch (UnsupportedLookAndFeelException exception) {
            logger.error(exception.getMessage(), exception.fillInStackTrace());
        } catch (InstantiationException exception) {
            logger.error(exception.getMessage(), exception.fillInStackTrace());
        } catch (IllegalAccessException exception) {
            logger.error(exception.getMessage(), exception.fillInStackTrace());
        } catch (ClassNotFoundException exception) {
            logger.error(exception.getMessage(), exception.fillInStackTrace());
        } catch (MalformedURLException exception) {
            logger.error(exception.getMessage(), exception.fillInStackTrace());
        }
    }

    /**
     * The method which performs all action triggered by menus.
     * 
     * @param actionCommand -
     *            the String which controls the performed action. {@link MenuAndToolbar}
     */
    protected void menuAction(String actionCommand) {
        if ("MenuFileOpen".equals(actionCommand)) {
            // If there are open DiffWindows do not open another PDXFile.
            if (hasOpenDiffWindows()) {
                Util.showInformationDialog(this, Messages
                        .getString("DiffPDXWindowsOpen"));
            } else {
                // Path to directory where we searched the last validate File
                Preferences path = Constants.PreferencesNodes.MISCELLANEOUS;
                // The FileChooser.
                JFileChooser fileChooser = new JFileChooser(path
                        .get(
                                "fileChooserDirectory",
                                ""));
                // Setting fileChooser name.
                fileChooser.setName("fileChooser");
                fileChooser.addChoosableFileFilter(new StandardFileFilter(
                        "pdx", Messages
                                .getString("PDXFileDescription")));
                switch (fileChooser.showOpenDialog(this)) {
                case JFileChooser.APPROVE_OPTION:
                    // The parent directory is remembered, so the next chooser starts there.
                    path.put("fileChooserDirectory",
                            fileChooser.getSelectedFile().getParent());
                    // The current file and its diff windows are closed before the new file is
                    // opened.
                    close();
                    new OpenFile(this, fileChooser.getSelectedFile());
                    break;

                case JFileChooser.ERROR_OPTION:
                    // A new Throwable is passed only to record the stack trace of this call.
                    logger.error("Errors occured in JFileChooser",
                            new Throwable());
                    break;

                // Cancelling the chooser does nothing.
                default:
                    break;
                }
            }// end of if hasOpenDiffWindows
        } // End of if open a file.
        else if ("MenuFileClose".equals(actionCommand)) {
            close();
        } // End of if close file.
        else if ("MenuFileExit".equals(actionCommand)) {
            exit();
        } // End of if exit from application.
        else if ("MenuExtrasExport".equals(actionCommand)) {
            JTree tree = getRenderer().getTree();
            TreePath selectionPath = tree.getSelectionPath();
            // Without a selection, export from the root.
            if (selectionPath == null) {
                // Without a selection, the export starts from the tree root.
                selectionPath = new TreePath(tree.getModel().getRoot());
            }
            Export.show(this, getModel(), selectionPath);
        } // End of if export from file.
        else if ("MenuExtrasSearch".equals(actionCommand)) {
            Search.show(this);
        } // End of if search in file.
        else if ("MenuExtrasIntegrity".equals(actionCommand)) {
            IntegrityCheck.checkIntegrity(this, getModel());
        } // End of if check integrity!.
        else if ("MenuExtrasDiff".equals(actionCommand)) {
            PDXCompare.comparePDXFiles(this, getInstance().getRenderer()
                    .getTree(), getModel());
        } // End of if Diff file
        else if ("MenuExtrasExtractAll".equals(actionCommand)) {
            ExtractAll.start(this, getModel());
        } // End of if ExtractAll
        else if ("MenuExtrasLogfile".equals(actionCommand)) {
            LogfileViewer.showLogfile(this, Constants.LOGFILE_PATH);
        } // End of if view logfile.
        else if ("MenuExtrasUpdate".equals(actionCommand)) {
            Update.foregroundSearch(this);
        } // End of if check for update.
        else if ("MenuExtrasProfiles".equals(actionCommand)) {
            UIConigurationDialog.show(this);
        } // End of if configure Profiles.
        else if ("MenuExtrasSettings".equals(actionCommand)) {
            ApplicationSettings.show(this);
        } // End of if configure application-settings.
        else if ("MenuHelpHelp".equals(actionCommand)) {
            try {
                ClassLoader loader = getClass().getClassLoader();
                // The help set name depends on the selected language. For example, a language "en"
                // gives help_en.hs.
                HelpSet hs = new HelpSet(loader, HelpSet.findHelpSet(loader,
                        "help/alvivik/apollo/help_"
                                + LanguageSupport.getSelectedLanguage() + ".hs"));
                JFrame frame = new JFrame(hs.getTitle());
                frame.setIconImage(Util.createImageIcon(
                        "images/other/logo.png", getClass()).getImage());
                frame.setContentPane(new JHelp(hs));
                Dimension dimension = Util.getScreenSize();
                // The help window takes 75 percent of the screen. For example, 1920x1080 gives
                // 1440x810.
                frame.setSize((int) (dimension.width * 0.75),
                        (int) (dimension.height * 0.75));
                Util.setWindowMiddle(frame);
                // Each help request opens a new, independent help frame.
                frame.setVisible(true);
            } catch (HelpSetException exception) {
                logger.error(exception.getMessage(), exception.fillInStackTrace());
                Util.showErrorDialog(this, Messages.getString("HelpError"), true);
            }
        } // End of if call help.
        else if ("MenuHelpLicence".equals(actionCommand)) {
            LicenceDialog.show(this, getResult());
        } // End of if call licence.
        else if ("MenuHelpAbout".equals(actionCommand)) {
            InfoDialog.show(this, Messages.getString("ApplicationName"),
                    ApplicationVersion.getVersionString(), ApplicationVersion
                            .getBuildNumber(), getResult(),
                    "http://www.vendor.example",
                    "http://www.vendor.example/pdxviewer_en.html", Util
                            .createImageIcon("images/other/firmLogo.png",
                                    getClass()));
        } // End of if call about.
    }

    /**
     * Add a diffWindow to the list of open DiffWindows. This is used for
     * close() and PDXFile-Comparison.
     * 
     * @param diffWindow -
     *            the DiffWindow to add.
     */
    public void addDiffWindow(final DiffWindow diffWindow) {
        // The list is created lazily, and null means no diff window was ever added.
        if (fDiffWindows == null) {
            fDiffWindows = new LinkedList();
        } // End of if nor DiffWindows where opened till now.
        fDiffWindows.add(diffWindow);

        // Add WindowListener to diffWindow to trigger the deleting of
        // diffWindow on close.
        diffWindow.addWindowListener(new WindowAdapter() {
            // A window may be closed by the user (windowClosing) or by dispose (windowClosed
            // only), so both remove it. Removing a window that is already gone has no effect.
            public void windowClosing(WindowEvent e) {
                fDiffWindows.remove(diffWindow);
            }

            public void windowClosed(WindowEvent e) {
                fDiffWindows.remove(diffWindow);
            }
        });
    }

    /**
     * Has this PDXFile open DiffWindows.
     * 
     * @return <code>true</code> if there are open DiffWindows.
     *         <code>false</code> otherwise.
     */
    private boolean hasOpenDiffWindows() {
        // False for both a list that was never created and an empty list.
        return !((fDiffWindows == null) || (fDiffWindows.size() <= 0));
    }

    /**
     * Close the PDXFile and run cleanups. If there are opened DiffWindows close them, too.
     */
    private void close() {
        // Open diff windows are disposed and removed from fDiffWindows, so hasOpenDiffWindows()
        // returns false after close() and "MenuFileOpen" is allowed again.
        if (hasOpenDiffWindows()) {
            for (JFrame frame : (List<JFrame>) new LinkedList(fDiffWindows)) {
                frame.dispose();
            }
            fDiffWindows.clear();
        }
        getRenderer().close();
        getMenuAndToolbar().changeVisibilityOfRelevantItems(false);
        setModel(null);
        setApplicationTitle();
    }

    /**
     * Finalize all work and exit the application.
     */
    private void exit() {
        // Normalize current thread name to "main".
        Thread.currentThread().setName("main");
        // The frame is disposed before the update is finished. The application exits with status 0
        // even when finishing the update fails.
        dispose();
        try {
            JUpdate.finishUpdate();
        } catch (IOException exception) {
            logger.error(exception.getMessage(), exception.fillInStackTrace());
        }
        logger.info(
                "---------------------------------------- APPLICATION SHUTDOWN ----------------------------------------");
        System.exit(0);
    }

    /**
     * Show right titel in the application-title depending on the "state" in which
     * the application is.
     */
    protected void setApplicationTitle() {
        setApplicationTitle(null);
    }

    /**
     * Show right titel in the application-title depending on the "state" in
     * which the application is.
     * 
     * @param fileName -
     *            the file which is currently opened.
     */
    protected void setApplicationTitle(String fileName) {
        // For example, fileName "a.pdx" gives a title starting with "a.pdx - ". Without a file,
        // the title starts with the application name.
        StringBuffer title = new StringBuffer();

        if (fileName != null) {
            title.append(fileName);
            title.append(" - ");
        }

        title.append(Messages.getString("ApplicationName"));
        title.append(" ");
        title.append(ApplicationVersion.getVersionString());
        // This needs a stored licence result, otherwise it throws before any title is set.
        if (getResult().isTrial()) {
            title.append("   -   ");
            title.append(Messages.getString("TrialVersion"));
            title.append(" - ");
            title.append(getResult().getDaysLeft());
            title.append(" ");
            title.append(Messages.getString("TrialDaysLeft"));
        } // End of if we have a trial.
        setTitle(title.toString());
    }

    /**
     * Make the Application-title refresh to some possible changes of the
     * PDXModel. At first it checks if a PDXFile was loaded. If not, <code>setApplicationTitle( )</code> is called.
     */
    public void refreshApplicationTitle() {
        if (getModel() != null) {
            // Only the file name is shown, not its directory.
            setApplicationTitle(getModel().getPdxPackageFile().getName());
        } else {
            setApplicationTitle();
        }
    }

    /**
     * Is invoked when the component's position changes. Writes the frame position to preferences.
     * 
     * @see JFrame#getExtendedState()
     */
    public void componentMoved(ComponentEvent event) {
        JFrame frame = (JFrame) event.getComponent();
        if (frame.isVisible()) {
            // The extended state is stored on every move. The position is stored only in NORMAL
            // state, so a maximised frame does not overwrite the position it is restored to.
            Constants.PreferencesNodes.FRAME.putInt(
                    "Frame:extendedState", frame
                            .getExtendedState());
            // Only the state "NORMAL" has a free size and is resizeable
            if (frame.getExtendedState() == JFrame.NORMAL) {
                // JFrame position
                Constants.PreferencesNodes.FRAME.putInt(
                        "Frame:x", frame.getLocation().x);
                Constants.PreferencesNodes.FRAME.putInt(
                        "Frame:y", frame.getLocation().y);
            }
        }
    }

    /**
     * Is invoked when the component's size changes. Writes the frame size to preferences.
     * 
     * @see JFrame#getExtendedState()
     */
    public void componentResized(ComponentEvent event) {
        JFrame frame = (JFrame) event.getComponent();
        if (frame.isVisible()) {
            // The extended state is stored on every resize. The size is stored only in NORMAL
            // state, so maximising does not replace the remembered normal size.
            Constants.PreferencesNodes.FRAME.putInt(
                    "Frame:extendedState", frame
                            .getExtendedState());
            // Only the state "NORMAL" has a free size and is resizeable
            if (frame.getExtendedState() == JFrame.NORMAL) {
                // JFrame width (after resizing has finished)
                Constants.PreferencesNodes.FRAME.putInt(
                        "Frame:width", frame.getSize().width);
                // JFrame height (after resizing has finished)
                Constants.PreferencesNodes.FRAME.putInt(
                        "Frame:height", frame.getSize().height);
            }
        }
    }

    /**
     * Is invoked when the component has been made invisible.
     */
    public void componentHidden(ComponentEvent event) {
    }

    /**
     * Is invoked when the component has been made visible.
     */
    public void componentShown(ComponentEvent event) {
    }

    /**
     * Invoked when a window is activated.
     */
    public void windowActivated(WindowEvent event) {
    }

    /**
     * Invoked when a window has been closed.
     */
    public void windowClosed(WindowEvent event) {
    }

    /**
     * Invoked when a window is in the process of being closed.
     */
    public void windowClosing(WindowEvent event) {
        exit();
    }

    /**
     * Invoked when a window is de-activated.
     */
    public void windowDeactivated(WindowEvent event) {
    }

    /**
     * Invoked when a window is de-iconified.
     */
    public void windowDeiconified(WindowEvent event) {
    }

    /**
     * Invoked when a window is iconified.
     */
    public void windowIconified(WindowEvent event) {
    }

    /**
     * Invoked the first time a window is made visible.
     */
    public void windowOpened(WindowEvent event) {
    }

    /**
     * Getter for the UI-object for the TreeModel.
     * 
     * @return Returns the renderer.
     */
    public PDXRenderer getRenderer() {
        return renderer;
    }

    /**
     * Setter for the UI-object for the TreeModel.
     * 
     * @param renderer The renderer to set.
     */
    private void setRenderer(PDXRenderer renderer) {
        // The renderer is stored only if Util.checkObject accepts it. Otherwise the previous value
        // is kept.
        if (Util.checkObject(renderer)) {
            this.renderer = renderer;
        }
    }

    /**
     * Getter for the PDXRepository-object.
     * 
     * @return The model.
     */
    private PDXModel getModel() {
        return model;
    }

    /**
     * Setter for the PDXRepository-object.
     * 
     * @param model The model to set.
     */
    protected void setModel(PDXModel model) {
        // Null means no file is loaded, and close() sets it that way.
        this.model = model;
    }

    /**
     * Getter for the object which creates toolbar and menubar.
     * 
     * @return The menuAndToolbar.
     */
    protected MenuAndToolbar getMenuAndToolbar() {
        return menuAndToolbar;
    }

    /**
     * Setter for the object which creates toolbar and menubar.
     * 
     * @param menuAndToolbar The menuAndToolbar to set.
     */
    private void setMenuAndToolbar(MenuAndToolbar menuAndToolbar) {
        // The object is stored only if Util.checkObject accepts it. Otherwise the previous value
        // is kept.
        if (Util.checkObject(menuAndToolbar)) {
            this.menuAndToolbar = menuAndToolbar;
        }
    }

    /**
     * Getter for the result of validating the registration-key.
     * 
     * @return Returns the result.
     */
    public Register.Result getResult() {
        return result;
    }

    /**
     * Setter for the result of validating the registration-key.
     * 
     * @param result The result to set.
     */
    public void setResult(Register.Result result) {
        // The result is stored only if Util.checkObject accepts it. Otherwise the previous result
        // is kept.
        if (Util.checkObject(result)) {
            this.result = result;
        }
    }

    /**
     * Getter for the singleton of this class
     * @return The singleton.
     */
    public static Main getInstance() {
        return INSTANCE;
    }

    /**
     * Main-method for application start.
     * 
     * @param args The startparameters.
     */
    public static void main(String[] args) {
        String version = System.getProperty("java.version");
        // Only versions whose string starts with "1.4" are rejected here. The application then
        // shows an error and does not start.
        if (version.startsWith("1.4")) {
            Util.showErrorDialog(null, Messages.getString("UnsupportedVersion",
                    version), false);
            return;
        }
        new Main(args);
    }

}// End of class.
