/*
 * Runs the main window of a viewer for PDX package files, which shows the loaded file as a tree
 * and offers export, search, integrity check, diff and extraction from its menus. The constructor
 * does all startup in a fixed order: logging, runtime details, optional stream redirection in
 * debug mode, look and feel, licence check, frame construction, showing the frame, opening a file
 * named on the command line, then the update check. Menu items reach menuAction as command
 * strings, and each string is dispatched to its feature. The frame shares its loaded model,
 * renderer, licence result and open diff windows with those features, and getInstance exposes the
 * single frame. Frame size, position and state are saved to preferences whenever the window moves
 * or resizes, and initFrame reads them back at the next start.
 */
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
import de.alvivik.tools.Util;
import de.alvivik.util.Register;
import de.alvivik.util.Register.Result;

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
import java.util.Iterator;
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
import javax.swing.tree.TreeNode;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.TTCCLayout;

/**
 * Listens to its own component events to persist geometry and to its own window events so that
 * closing the window ends the application.
 */
public class Main extends JFrame implements ComponentListener, WindowListener {
	private static final long serialVersionUID = 2535899902134993503L;
	private static final Logger logger = Logger.getLogger(Main.class);

	private static final String DEBUG_ARGUMENT = "-D";
	/**
	 * Assigned as the first step of the constructor, so getInstance returns null only before
	 * construction has begun.
	 */
	private static Main INSTANCE;

	private PDXRenderer renderer;
	private PDXModel model;

	private MenuAndToolbar menuAndToolbar;

	/**
	 * Licence check outcome. setApplicationTitle dereferences it, so it must be set before
	 * initFrame runs.
	 */
	private Result result;

	/**
	 * Raw list of DiffWindow frames. It is created lazily by addDiffWindow, and entries leave it
	 * when a window closes or in close(). hasOpenDiffWindows treats null and empty the same way.
	 */
	List fDiffWindows;

	protected Main(String[] args) {
		INSTANCE = this;
		boolean debug = false;
		// Any argument equal to "-D" in any letter case turns debug mode on, wherever it appears.
		for(int i = 0; i < args.length; i++)
			if(args[i].equalsIgnoreCase(DEBUG_ARGUMENT))
				debug = true;

		// Logging is set up before the first logger call, so every later step, including the
		// startup banner, reaches the rolling log file.
		initLogging(debug);
		logger.info("---------------------------------------- APPLICATION STARTED ----------------------------------------");
		logJavaRuntimeDetails();
		// The root level is DEBUG only when initLogging received the debug flag, so stdout and
		// stderr are redirected only in debug mode.
		if(Logger.getRootLogger().getLevel() == Level.DEBUG) {
			logger.info("DEBUGING ON");
			redirectErrorAndOutputStream();
		}

		// Tooltips stay visible until the pointer leaves the component.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

		// The look and feel is installed before any frame component is created, so every component
		// is built with it.
		installAndSelectLookAndFeels();

		// Must run before initFrame, because the title built there reads the licence result. A
		// rejected licence ends the process through exit().
		licenceCheck();
		initFrame();
		setVisible(true);

		File file = null;
		// Every argument except the debug flag replaces the previous one, so the last one wins.
		// For {"a.pdx", "-d", "b.pdx"}, debug is on and b.pdx is opened.
		for(int i = 0; i < args.length; i++)
			if(!args[i].equalsIgnoreCase(DEBUG_ARGUMENT))
				file = new File(args[i]);

		if(file != null)
			new OpenFile(this, file);

		// Runs last, after the frame is visible, because on first start it shows a confirm dialog
		// over the frame.
		checkForUpdates();
	}

	/**
	 * Dumps some information about the Java Runtime (e.g. vendor, version) in the logfile.
	 */
	private void logJavaRuntimeDetails() {
		// Produces one key=value per line. appendProperty adds a newline only between entries, and
		// a missing property appears as "null".
		StringBuffer buffer = new StringBuffer();
		appendProperty("java.vendor", buffer);
		appendProperty("java.vendor.url", buffer);
		appendProperty("java.version", buffer);
		appendProperty("java.home", buffer);
		appendProperty("java.runtime.name", buffer);
		appendProperty("java.runtime.version", buffer);
		logger.info(buffer.toString());
	}

	private void appendProperty(String key, StringBuffer buffer) {
		if(buffer.length() > 0)
			buffer.append('\n');
		buffer.append(key);
		buffer.append('=');
		buffer.append(System.getProperty(key));
	}

	/**
	 * Redirects the error and the output stream to the file '$home$/.apollo/err.txt' and '$home$/.apollo/out.txt'.
	 * 
	 */
	private void redirectErrorAndOutputStream() {
		// Both files sit in the .apollo directory that initLogging has already created. If a
		// stream cannot be opened, only a warning is logged and the original stream stays in
		// place.
		File file = new File(System.getProperty("user.home") + File.separator + ".apollo", "out.txt");
		try {
			if(file.exists())
				file.delete();
			System.setOut(new PrintStream(new FileOutputStream(file)));
		} catch(FileNotFoundException e) {
			logger.warn("Could not redirect output stream to file " + file.getAbsolutePath(), e);
		}
		file = new File(System.getProperty("user.home") + File.separator + ".apollo", "err.txt");
		try {
			if(file.exists())
				file.delete();
			System.setErr(new PrintStream(new FileOutputStream(file)));
		} catch(FileNotFoundException e) {
			logger.warn("Could not redirect error stream to file " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Checks whether a correct licence is given and if not a dialog is displayed where the user can enter a key.
	 * If the dialog returns no result the programm ends.
	 * 
	 */
	private void licenceCheck() {
		// Key, email and name come from preferences. Missing entries default to an empty array and
		// empty strings.
		byte[] key = Constants.PreferencesNodes.ROOT.getByteArray("licence", new byte[0]);
		String email = Constants.PreferencesNodes.ROOT.get("email", "");
		String name = Constants.PreferencesNodes.ROOT.get("name", "");

		// The key is checked against the application's major version, passed as a string.
		Result result = Register.checkKey(key, "apollo", String.valueOf(ApplicationVersion.getMajor()), email, name);

		// A failed validation shows an error dialog and ends the application.
		if(result.getException() != null) {
			logger.error("Could not validate key", result.getException());
			Util.showErrorDialog(this, Messages.getString("LicenseError"), true);
			exit();
		}

		// The licence dialog appears for an invalid key or an expired trial, and a null answer
		// ends the program. A valid key, including a running trial, is stored here.
		if(!result.isValid() || (result.isTrial() && result.isExpired())) {
			if(LicenceDialog.show(this, result) == null)
				exit();
		} else
			setResult(result);
	}

	/**
	 * Checks if a new version of the application is available.
	 * If the automaticUpdateCheck value is not set a dialog appears and the user can select whether an automatic
	 * update check is made.
	 */
	private void checkForUpdates() {
		boolean result = false;
		// The value is read as a string so that a missing entry, which marks the first start, can
		// be told apart from false.
		String automaticUpdateCheck = Constants.PreferencesNodes.MISCELLANEOUS.get("automaticUpdateCheck", null);
		if(automaticUpdateCheck == null) {
			// Yes gives true and No gives false. Closing the dialog leaves result false. The
			// answer is saved, so the question is asked only once.
			switch(JOptionPane.showConfirmDialog(this, Messages.getString("UpdateFirstStartQuestion"), Messages.getString("UpdateDialogTitle"),
					JOptionPane.YES_NO_OPTION)) {
				case JOptionPane.OK_OPTION:
					result = true;
					break;
				case JOptionPane.NO_OPTION:
					result = false;
					break;
			}
			Constants.PreferencesNodes.MISCELLANEOUS.putBoolean("automaticUpdateCheck", result);
		} else
			result = Boolean.valueOf(automaticUpdateCheck).booleanValue();

		// The update search runs in the background, so startup does not wait for it.
		if(result)
			Update.backgroundSearch(this);
	}

	/**
	 * Creates the frame, a menubar, a toolbar and a treevisualisation of the PDX file.
	 *  
	 */
	private void initFrame() {
		// Requires result to be set, because the title includes trial information.
		setApplicationTitle();
		setIconImage(Util.createImageIcon("images/other/logo.png", getClass()).getImage());
		// Closing is left to windowClosing, which calls exit().
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		pack();
		// Resize and move events fired while the frame is not yet visible are ignored by the
		// listener methods, so setting the restored size and location below does not overwrite the
		// saved values.
		addComponentListener(this);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width, height;
		int x, y;

		Preferences node = Constants.PreferencesNodes.FRAME;

		// Defaults to the screen minus 100 pixels in each dimension, centred. On a 1920x1080
		// screen that gives 1820x980 at x = 960 - 910 = 50 and y = 540 - 490 = 50.
		width = node.getInt("Frame:width", screenSize.width - 100);
		height = node.getInt("Frame:height", screenSize.height - 100);
		setSize(new Dimension(width, height));

		x = node.getInt("Frame:x", screenSize.width / 2 - getSize().width / 2);
		y = node.getInt("Frame:y", screenSize.height / 2 - getSize().height / 2);
		setLocation(new Point(x, y));

		// Defaults to maximized. A saved state is applied only if the toolkit supports it.
		int extendedState = node.getInt("Frame:extendedState", JFrame.MAXIMIZED_BOTH);

		if(getToolkit().isFrameStateSupported(extendedState))
			setExtendedState(extendedState);

		// One navigation instance is passed to both the toolbar and the renderer.
		TreeNavigation treeNavi = new TreeNavigation();

		setMenuAndToolbar(new MenuAndToolbar());

		setJMenuBar(getMenuAndToolbar().createMenubar());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(menuAndToolbar.createToolbar(treeNavi), BorderLayout.NORTH);

		// Called with false here and in close(), which is the state with no file loaded.
		getMenuAndToolbar().changeVisibilityOfRelevantItems(false);

		setRenderer(new PDXRenderer(treeNavi));
		JPanel temp = new JPanel(new BorderLayout());
		temp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		temp.add(getRenderer(), BorderLayout.CENTER);

		getContentPane().add(temp, BorderLayout.CENTER);
	}

	/**
	 * Sets the logging levels and writes in a rolling log file (apollo.log) in '$HOME$/.apollo/'.
	 * When debug mode is on the logging content is also written in the console.
	 * 
	 * @param debug true if application is started in debugmode, false otherwise
	 */
	private void initLogging(boolean debug) {
		String pattern;
		RollingFileAppender fileAppender = null;

		pattern = "[slf5s.start]%d{DATE}[slf5s.DATE]%n%p[slf5s.PRIORITY]%n%x[slf5s.NDC]%n%t[slf5s.THREAD]%n%c[slf5s.CATEGORY]%n%l[slf5s.LOCATION]%n%m[slf5s.MESSAGE]%n%n";

		// The log file path is stored in Constants so the logfile viewer menu action can open the
		// same file.
		Constants.LOGFILE_PATH = new File(System.getProperty("user.home") + File.separator + ".apollo", "apollo.log");
		Util.createNeededDirectoryIfItDoesNotExist(Constants.LOGFILE_PATH.getParentFile(), "logfile-directory");
		try {
			fileAppender = new RollingFileAppender(new PatternLayout(pattern), Constants.LOGFILE_PATH.getAbsolutePath());
		} catch(IOException ioe) {
			System.err.println("ERROR! IOException while initialising the Logger.");
			ioe.printStackTrace(System.err);
			// Without a file appender the JVM ends with status 1.
			System.exit(1);
		}
		if(fileAppender != null) {
			fileAppender.setName("mainLogAppender");
			// The file rolls over at 1 MiB and keeps 5 backups, so about 6 MiB of logs at most.
			fileAppender.setMaximumFileSize(1024 * 1024);
			fileAppender.setMaxBackupIndex(5);

			Logger root = Logger.getRootLogger();
			root.addAppender(fileAppender);
			if(debug) {
				root.setLevel(Level.DEBUG);
				/* write also to the console */
				root.addAppender(new ConsoleAppender(new TTCCLayout("ISO8601")));
			} else
				root.setLevel(Level.INFO);
		}
	}

	/**
	 * Installs and selects the look&feel of the application.
	 */
	private void installAndSelectLookAndFeels() {
		Preferences miscellaneous = Constants.PreferencesNodes.MISCELLANEOUS;
		// The look-and-feel class is loaded from a location saved in preferences, through a new
		// URLClassLoader. The loader is registered under "ClassLoader" in UIManager so Swing loads
		// the look and feel's UI classes from it.
		File file = new File(miscellaneous.get("lookAndFeelLocation", Constants.DEFAULT_LOOK_AND_FEEL_FILE_LOCATION));
		String classname = miscellaneous.get("lookAndFeelClassname", "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel");

		// Set before the look and feel is instantiated, so it is in place when the look and feel
		// starts.
		System.setProperty("Plastic.defaultTheme", "ExperienceBlue");

		LookAndFeel laf;
		ClassLoader classLoader;
		try {
			classLoader = new URLClassLoader(new URL[]{ file.toURL() });
			UIManager.put("ClassLoader", classLoader);
			laf = (LookAndFeel) classLoader.loadClass(classname).newInstance();
			// Every failure below is only logged, so the application continues with whatever look
			// and feel was already active.
			UIManager.setLookAndFeel(laf);
		} catch(UnsupportedLookAndFeelException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
		} catch(InstantiationException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
		} catch(IllegalAccessException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
		} catch(ClassNotFoundException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
		} catch(MalformedURLException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
		}
	}

	/**
	 * Called at every menu click. Every clicked menu item stores the name in the action command. This name is used
	 * to call the relevant method.
	 * 
	 * @param menuItemName the name of the menu item wich was clicked by user
	 */
	protected void menuAction(String menuItemName) {
		if("MenuFileOpen".equals(menuItemName)) {
			// Opening is refused while diff windows are open.
			if(hasOpenDiffWindows())
				Util.showInformationDialog(this, Messages.getString("DiffPDXWindowsOpen"));
			else {
				Preferences miscellaneous = Constants.PreferencesNodes.MISCELLANEOUS;
				// The chooser starts in the last directory used, which defaults to an empty path.
				JFileChooser chooser = new JFileChooser(miscellaneous.get("fileChooserDirectory", ""));
				chooser.setName("fileChooser");
				chooser.addChoosableFileFilter(new StandardFileFilter("pdx", Messages.getString("PDXFileDescription")));

				switch(chooser.showOpenDialog(this)) {
					case JFileChooser.APPROVE_OPTION:
						// The parent directory is saved, and the current file is closed before the
						// new one is opened. Cancel does nothing.
						miscellaneous.put("fileChooserDirectory", chooser.getSelectedFile().getParent());
						close();
						new OpenFile(this, chooser.getSelectedFile());
						break;
					case JFileChooser.ERROR_OPTION:
						// The new Throwable only records the stack at this point.
						logger.error("Errors occured in JFileChooser", new Throwable());
						break;
				} // switch
			}
		} else if("MenuFileClose".equals(menuItemName))
			close();
		else if("MenuFileExit".equals(menuItemName))
			exit();
		else if("MenuExtrasExport".equals(menuItemName)) {
			JTree tree = getRenderer().getTree();
			// Export receives the tree root and the current selection path, which JTree returns as
			// null when nothing is selected.
			Export.show(this, (TreeNode) tree.getModel().getRoot(), tree.getSelectionPath());
		} else if("MenuExtrasSearch".equals(menuItemName))
			Search.show(this);
		else if("MenuExtrasIntegrity".equals(menuItemName))
			IntegrityCheck.checkIntegrity(this, getModel());
		else if("MenuExtrasDiff".equals(menuItemName))
			PDXCompare.comparePDXFiles(this, Main.getInstance().getRenderer().getTree(), getModel());
		else if("MenuExtrasExtractAll".equals(menuItemName))
			ExtractAll.start(this, getModel());
		else if("MenuExtrasLogfile".equals(menuItemName))
			LogfileViewer.showLogfile(this, Constants.LOGFILE_PATH);
		else if("MenuExtrasUpdate".equals(menuItemName))
			Update.foregroundSearch(this);
		else if("MenuExtrasProfiles".equals(menuItemName))
			UIConigurationDialog.show(this);
		else if("MenuExtrasSettings".equals(menuItemName))
			ApplicationSettings.show(this);
		else if("MenuHelpHelp".equals(menuItemName)) {
			try {
				ClassLoader classLoader = getClass().getClassLoader();
				// The help set name depends on the selected language. With language en, it is
				// "help/alvivik/apollo/help_en.hs".
				HelpSet helpSet = new HelpSet(classLoader, HelpSet.findHelpSet(classLoader, "help/alvivik/apollo/help_" + LanguageSupport.getSelectedLanguage()
						+ ".hs"));
				JFrame f = new JFrame(helpSet.getTitle());
				f.setIconImage(Util.createImageIcon("images/other/logo.png", getClass()).getImage());
				f.setContentPane(new JHelp(helpSet));
				Dimension screen = Util.getScreenSize();
				// The help window is 75% of the screen, for example 1440x810 on 1920x1080.
				f.setSize((int) (screen.width * 0.75), (int) (screen.height * 0.75));
				Util.setWindowMiddle(f);
				f.setVisible(true);
			} catch(HelpSetException ee) {
				logger.error(ee.getMessage(), ee.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("HelpError"), true);
			}
		} else if("MenuHelpLicence".equals(menuItemName))
			LicenceDialog.show(this, getResult());
		else if("MenuHelpAbout".equals(menuItemName))
			InfoDialog.show(this, Messages.getString("ApplicationName"), ApplicationVersion.getVersionString(), ApplicationVersion.getBuildNumber(),
					getResult(), "http://www.vendor.example", "http://www.vendor.example/pdxviewer_en.html", Util.createImageIcon(
							"images/other/firmLogo.png", getClass()));
	}

	public void addDiffWindow(final DiffWindow window) {
		if(fDiffWindows == null)
			fDiffWindows = new LinkedList();
		fDiffWindows.add(window);
		// Either event removes the window. Removing an entry that is already gone changes nothing,
		// so both callbacks can fire.
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				fDiffWindows.remove(window);
			}

			public void windowClosed(WindowEvent e) {
				fDiffWindows.remove(window);
			}
		});
	}

	private boolean hasOpenDiffWindows() {
		return (fDiffWindows != null) && (fDiffWindows.size() > 0);
	}

	/**
	 * Closes the file, deletes the tree in renderer. The loaded data will be removed. The application stays active.
	 * To close the application call exit().
	 */
	private void close() {
		if(hasOpenDiffWindows()){
			// Each window leaves the list through the iterator before it is disposed, so during
			// the loop the list is changed only by the iterator.
			for(Iterator iter = fDiffWindows.iterator(); iter.hasNext();) {
				JFrame diffWindow = (JFrame) iter.next();
				iter.remove();
				diffWindow.dispose();
			}
		}
		// After the diff windows, the renderer is cleared, file-related items are turned off, the
		// model is dropped, and the title loses its file name.
		getRenderer().close();
		getMenuAndToolbar().changeVisibilityOfRelevantItems(false);
		setModel(null);
		setApplicationTitle();
	}

	/**
	 * Called when user clicks on exit in menu.
	 * Kills the application.
	 *
	 */
	private void exit() {
		Thread.currentThread().setName("main");

		dispose();

		try {
			// Called after the frame is disposed. An IOException is only logged, so shutdown still
			// reaches System.exit.
			JUpdate.finishUpdate();
		} catch(IOException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
		}

		logger.info("---------------------------------------- APPLICATION SHUTDOWN ----------------------------------------");
		// Ends the JVM even if other windows or threads are still running.
		System.exit(0);
	}

	protected void setApplicationTitle() {
		setApplicationTitle(null);
	}

	protected void setApplicationTitle(String filename) {
		StringBuffer title = new StringBuffer();
		// The result has the form "file.pdx - <name> <version>". A trial adds "   -
		// <TrialVersion> - 12 <TrialDaysLeft>" when 12 days remain.
		if(filename != null)
			title.append(filename).append(" - ");
		title.append(Messages.getString("ApplicationName"));
		title.append(" ");
		title.append(ApplicationVersion.getVersionString());

		if(getResult().isTrial()) {
			title.append("   -   ");
			title.append(Messages.getString("TrialVersion"));
			title.append(" - ");
			title.append(getResult().getDaysLeft());
			title.append(" ");
			title.append(Messages.getString("TrialDaysLeft"));
		}

		setTitle(title.toString());
	}

	public void refreshApplicationTitle() {
		// Only the package file's name is shown, not its path.
		if(getModel() != null)
			setApplicationTitle(getModel().getPdxPackageFile().getName());
		else
			setApplicationTitle();
	}

	/* COMPONENTEVENTS */
	public void componentMoved(ComponentEvent evt) {
		JFrame component = (JFrame) evt.getComponent();

		if(component.isVisible()) {
			Preferences node = Constants.PreferencesNodes.FRAME;
			// The extended state is always saved. The position is saved only in the NORMAL state,
			// so moving a maximized window keeps the restored position that initFrame reads.
			node.putInt("Frame:extendedState", component.getExtendedState());

			if(component.getExtendedState() == JFrame.NORMAL) {
				node.putInt("Frame:x", component.getLocation().x);
				node.putInt("Frame:y", component.getLocation().y);
			}
		}
	}

	public void componentResized(ComponentEvent evt) {
		JFrame component = (JFrame) evt.getComponent();

		if(component.isVisible()) {
			Preferences node = Constants.PreferencesNodes.FRAME;
			// The size is saved only in the NORMAL state, so a maximized size never replaces the
			// restored size.
			node.putInt("Frame:extendedState", component.getExtendedState());

			if(component.getExtendedState() == JFrame.NORMAL) {
				node.putInt("Frame:width", component.getSize().width);
				node.putInt("Frame:height", component.getSize().height);
			}
		}
	}

	public void componentHidden(ComponentEvent evt) {}

	public void componentShown(ComponentEvent evt) {}

	public void windowActivated(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	public void windowClosing(WindowEvent e) {
		// Because the default close operation does nothing, closing the window goes through exit()
		// and ends the application.
		exit();
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

	/******************
	 * Getter setter. *
	 ******************/

	public PDXRenderer getRenderer() {
		return renderer;
	}

	private void setRenderer(PDXRenderer renderer) {
		// Keeps the previous value when Util.checkObject rejects the argument. The other checked
		// setters work the same way.
		if(Util.checkObject(renderer))
			this.renderer = renderer;
	}

	private PDXModel getModel() {
		return model;
	}

	protected void setModel(PDXModel model) {
		// Unchecked, so close() can clear the model with null.
		this.model = model;
	}

	protected MenuAndToolbar getMenuAndToolbar() {
		return menuAndToolbar;
	}

	private void setMenuAndToolbar(MenuAndToolbar menuAndToolbar) {
		if(Util.checkObject(menuAndToolbar))
			this.menuAndToolbar = menuAndToolbar;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		if(Util.checkObject(result))
			this.result = result;
	}

	public static Main getInstance() {
		return INSTANCE;
	}

	public static void main(String[] args) {
		// The constructor does all startup work on the calling thread.
		new Main(args);
	}
}
