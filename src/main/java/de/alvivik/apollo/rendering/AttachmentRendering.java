package de.alvivik.apollo.rendering;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.zip.ZipException;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.eclipse.swt.program.Program;

/**
 * Die Darstellungsklasse für einen einzelnen Anhang.
 */
public class AttachmentRendering extends RenderingObject implements
		ActionListener, Runnable {

	private static final Logger logger = Logger
			.getLogger(AttachmentRendering.class);

	/**
	 * Das Dialogfenster, das während des Zugriffs auf die PDX-Datei angezeigt
	 * wird.
	 */
	private JDialog waitingDialog;

	/**
	 * Die Datei, in die der Inhalt der Anhangs gespeichert werden soll.
	 */
	private File extractFile;

	/**
	 * Der Fortschrittsbalken zur dar-/erstellung des Anhangs.
	 */
	private JProgressBar progressBar;

	/**
	 * Flag, ob der Dateianhang erfolgreich extrahiert werden konnte.
	 */
	private boolean extractResourceSuccess;

	/**
	 * Der Dateiname des Dateianhangs, der auch in der Baumdarstellung
	 * verwendet werden soll.
	 */
	private String filename;

	/**
	 * Die Standardkonstruktor.
	 * 
	 * @param myXMLTagObject
	 *            das XMLTagObject, auf dem dieses Objekt basiert.
	 */
	public AttachmentRendering(XMLTagObject myXMLTagObject) {
		super(myXMLTagObject);
		filename = (String) Util.notNull(getMyXMLTagObject().getValue(
				"universalResourceIdentifier")); //$NON-NLS-1$

		//Check, if we have to use the name in the pdx package
		ZipEntry zipEntry = getMyXMLTagObject().getPDXModel()
				.searchAttachmentInZipFile(getMyXMLTagObject());
		// A matching package entry replaces the resource identifier, so the tree label and the
		// default file name in the save dialog both use the entry name.
		if (zipEntry != null)
			filename = zipEntry.getName();
	}

	protected void addNodeChildsImpl(PDXTreeNode baseNode) {
		//Nothing to do here
	}

	protected JComponent createDisplayContent() {
		List panels = new LinkedList();

		DefaultTableModel model = generateNewTableModel(true);
		for (String key : (Set<String>) getMyXMLTagObject().getKeys()) {
			Object[] data = {key, getMyXMLTagObject().getValue(key)};
			model.addRow(data);
		}
		generateCompleteTablePanelAndAddToList(
				panels,
				Messages.getString("PanelGeneralTitle"),
				model); //$NON-NLS-1$

		//Add other panels if this panel has to be configured
		appendAdditionalAttributePanels(panels, Messages
				.getString("PanelGeneralTitle")); //$NON-NLS-1$

		return addActionPanel(generateListedPanel(panels));
	}

	/**
	 * Create the panel that contains the different actions that can be
	 * performed on the attachment.
	 *
	 * @param actualContent the already generated display of this rendering object
	 *
	 * @return the panel that was extended with an additional action panel
	 */
	protected JPanel addActionPanel(JPanel actualContent) {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE); //$NON-NLS-1$

		//This rigid area ensures, that the image of the error panel is over the middle of the second
		//button of the toolbar
		Dimension rigidAreaDim = new Dimension(10, 0);
		toolBar.add(Box.createRigidArea(new Dimension(5, 0)));
		// The glue takes all free width, so everything added after it sits at the right end of the
		// toolbar.
		toolBar.add(Box.createHorizontalGlue());

		ImageIcon icon = Util.createImageIcon("images/attachment/save.png", //$NON-NLS-1$
				getClass());
		JButton saveButton = createToolbarButton(icon,
				"AttachmentSave"); //$NON-NLS-1$
		toolBar.add(saveButton);
		toolBar.addSeparator(rigidAreaDim);

		icon = Util.createImageIcon("images/attachment/view.png", //$NON-NLS-1$
				getClass());
		JButton viewButton = createToolbarButton(icon,
				"AttachmentView"); //$NON-NLS-1$
		toolBar.add(viewButton);

		//Disable buttons if file is not available
		if (checkIsFileIn(toolBar)) {
			// The OS test is a prefix match on os.name. Only viewing is restricted; saving stays
			// enabled on every system.
			String os = System.getProperty("os.name"); //$NON-NLS-1$
			if (!os.startsWith("Windows") && !os.startsWith("Mac")) { //$NON-NLS-1$ //$NON-NLS-2$
				//Disable on other systems than Mac and Windows
				viewButton.setEnabled(false);
				viewButton.setToolTipText(Messages
						.getString("NotSupportedOnThisOS")); //$NON-NLS-1$
			}
		} else {
			saveButton.setEnabled(false);
			viewButton.setEnabled(false);
		}

		JPanel actionPanel = new JPanel(new BorderLayout(0, 10));
		actionPanel.add(toolBar, BorderLayout.NORTH);
		actionPanel.add(actualContent, BorderLayout.CENTER);

		return actionPanel;
	}

	/**
	 * Check, if the attached file can be copied from the pdx package.
	 * If the file is not available, display an error on the toolbar.
	 *
	 * @param toolBar the toolbar to display the error on
	 *
	 * @return true, if file is available
	 */
	private boolean checkIsFileIn(JToolBar toolBar) {
		// When isFileIn is absent or exactly "No" (case-sensitive), the package is not expected to
		// hold the file. The buttons are then disabled without an error icon.
		String isFileIn = (String) getMyXMLTagObject().getValue(
				"isFileIn"); //$NON-NLS-1$

		//If there is no file already, don't add any message, because the file is not in
		if (isFileIn == null || "No".equals(isFileIn)) //$NON-NLS-1$
			return false;

		//Without any identifier the file cannot be looked up, so no message is added
		if (getMyXMLTagObject().getValue("universalResourceIdentifier") == null && //$NON-NLS-1$
				getMyXMLTagObject().getValue("fileIdentifier") == null) //$NON-NLS-1$
			return false;

		ZipEntry  zipEntry = getMyXMLTagObject().getPDXModel()
				.searchAttachmentInZipFile(getMyXMLTagObject());
		// The error icon is added only here, when the attachment should be in the package but no
		// entry is found.
		if (zipEntry == null) {
			JLabel errorLabel = new JLabel(
					Util.createImageIcon("images/attachment/error24.png", //$NON-NLS-1$
							getClass()));
			errorLabel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent event) {
					// Single clicks are ignored. After the dialog, the icon removes its own
					// listener and itself from the toolbar, so the message appears at most once
					// per display.
					if (event.getClickCount() == 2) {
						Util
								.showErrorDialog(
										SwingUtilities
												.getWindowAncestor((JComponent) getDisplayContent()),
										Messages
												.getString("ErrorIsNotInFile", getMyXMLTagObject().getValue("universalResourceIdentifier")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										false);
						JComponent component = (JComponent) event
								.getComponent();
						component.removeMouseListener(this);
						JComponent parent = (JComponent) event.getComponent()
								.getParent();
						parent.remove(component);
						parent.repaint();
					}
				};
			});
			// Index 1 puts the error icon after the leading rigid area and before the glue.
			// Container.add throws when the index exceeds the component count, so the rigid area
			// must already be in the toolbar when checkIsFileIn runs.
			toolBar.add(errorLabel, 1);

			//An error occurred, so we will disable the buttons for accessing this file
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Die eigentliche Erstellung eines JButton für die ToolBar.
	 * 
	 * @param icon
	 *            das Icon für den Button.
	 * @param actionCommand
	 *            das ActionCommand für den Button, aus dem die ToolTipID und
	 *            die Aktion hergeleitet wird.
	 * 
	 * @return der generierte JButton.
	 */
	private JButton createToolbarButton(ImageIcon icon, String actionCommand) {
		JButton button = new JButton(icon);
		button.setFocusable(false);
		// The action command also serves as a message key prefix: "AttachmentSave" looks up
		// "AttachmentSaveToolTip". actionPerformed dispatches on the same exact strings, so both
		// must change together.
		button.setToolTipText(Messages.getString(actionCommand + "ToolTip")); //$NON-NLS-1$
		button.setActionCommand(actionCommand);
		button.addActionListener(this);
		return button;
	}

	public String toString() {
		return getFilename();
	}

	/**
	 * Liefert den Namen des Knotens innerhalb des Darstellungsbaums.
	 * 
	 * @return der Name des Knotens innerhalb des Darstellungsbaums.
	 */
	private String getFilename() {
		return filename;
	}

	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();

		if ("AttachmentSave".equals(actionCommand)) { //$NON-NLS-1$
			//Look for the last configured folder
			Preferences attachmentPrefs = Constants.PreferencesNodes.MISCELLANEOUS;

			//Create open dialog
			JFileChooser fc = new JFileChooser(attachmentPrefs.get(
					"fileChooserDirectory", "")); //$NON-NLS-1$ //$NON-NLS-2$

			// stepAgain is reset at the start of each pass and nothing below sets it back to true,
			// so the save dialog is shown once per action.
			boolean stepAgain = true;
			File selectedFile = new File(getFilename());
			while (stepAgain) {
				//First, display the file save dialog
				fc.setSelectedFile(selectedFile);
				int value = fc
						.showSaveDialog(SwingUtilities
								.getWindowAncestor((JComponent) getDisplayContent()));

				//Per default, we don't step for more information
				stepAgain = false;

				switch (value) {
					case JFileChooser.APPROVE_OPTION :
						boolean continueProcess = true;

						//Get information of the selected file and store it into
						//the preferences
						selectedFile = fc.getSelectedFile();
						// An existing file is overwritten only after an explicit Yes; No and
						// Cancel both abort the save.
						if (selectedFile.exists()) {
							Object[] options = new Object[3];
							options[0] = Messages.getString("ButtonYes"); //$NON-NLS-1$
							options[1] = Messages.getString("ButtonNo"); //$NON-NLS-1$
							options[2] = Messages.getString("ButtonCancel"); //$NON-NLS-1$
							String message = Messages
									.getString("SaveDialogFileExists"); //$NON-NLS-1$
							int returnValue = JOptionPane
									.showOptionDialog(
											SwingUtilities
													.getWindowAncestor((JComponent) getDisplayContent()),
											message, Messages
													.getString("ApplicationName"), //$NON-NLS-1$
											JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null, options, options[0]);
							if (returnValue == JOptionPane.YES_OPTION)
								continueProcess = true;
							else
								continueProcess = false;
						} else {
							try {
								// A new target is created empty here, before extraction. A false
								// result means the file appeared after the exists() check, and it
								// is handled like an I/O error.
								if (!selectedFile.createNewFile()) {
									continueProcess = false;
									logger
											.error(
													"Could not create file " //$NON-NLS-1$
															+ selectedFile
																	.getAbsolutePath(),
													new Throwable());
									Util
											.showErrorDialog(
													SwingUtilities
															.getWindowAncestor((JComponent) getDisplayContent()),
													Messages
															.getString(
																	"ErrorCreateFile", //$NON-NLS-1$
																	selectedFile
																			.getAbsolutePath()),
													true);
								}
							} catch (IOException e) {
								continueProcess = false;
								logger.error(e.getMessage(), e.fillInStackTrace());
								Util
										.showErrorDialog(
												SwingUtilities
														.getWindowAncestor((JComponent) getDisplayContent()),
												Messages
														.getString(
																"ErrorCreateFile", //$NON-NLS-1$
																selectedFile
																		.getAbsolutePath()),
												true);
							}
						}

						if (continueProcess) {
							// The folder is remembered only when the save actually goes ahead.
							attachmentPrefs.put("fileChooserDirectory", //$NON-NLS-1$
									selectedFile.getParent());

							//Call the generation of the file
							extractFile(
									selectedFile,
									Messages.getString(
											"SaveDialogTitle"), Messages.getString("SaveDialogLabel"), "extractResource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
						break;
					case JFileChooser.ERROR_OPTION :
						logger.error(
								"Errors occured in JFileChooser", new Throwable()); //$NON-NLS-1$
						break;
					case JFileChooser.CANCEL_OPTION :
					default :
						break;
				}
			}
		} else if ("AttachmentView".equals(actionCommand)) { //$NON-NLS-1$
			try {
				//View this attachment by copying the file to a temp file and then
				//open it with the associated file type
				int index = getFilename().lastIndexOf('.');
				if (index != -1) {
					// Splitting at the last dot keeps the extension as the temp file suffix, so
					// the launched program is chosen by type. For example, "plan.v2.pdf" gives
					// prefix "plan.v2" and suffix ".pdf". File.createTempFile needs a prefix of at
					// least three characters.
					String prefix = getFilename().substring(0, index);
					while (prefix.length() < 3)
						prefix = prefix + "_"; //$NON-NLS-1$
					File tempFile = File.createTempFile(prefix, getFilename().substring(
							index, getFilename().length()));
					// The copy is removed when the JVM exits, not when the viewer closes.
					tempFile.deleteOnExit();

					//Call the generation of the file and wait
					extractFile(tempFile, Messages.getString(
							"ViewDialogTitle"), //$NON-NLS-1$	
							Messages.getString("ViewDialogLabel"), //$NON-NLS-1$
							"viewResource");  //$NON-NLS-1$

					// The flag is written by run() while the modal dialog is open.
					if (wasExtractingResourceSuccessfully()) {
						//File was copied, so open the file
						boolean launch = Program.launch(tempFile.getAbsolutePath());
						if (!launch) {
							Util.showErrorDialog(
									SwingUtilities
											.getWindowAncestor((JComponent) getDisplayContent()),
									Messages
											.getString("ErrorLanchFile"), //$NON-NLS-1$
									false);
						}
					}
				} else {
					//Without a file extension no associated program can be found
					Util
							.showErrorDialog(
									SwingUtilities
											.getWindowAncestor((JComponent) getDisplayContent()),
									Messages.getString("ErrorLanchFile"), //$NON-NLS-1$
									false);
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util
						.showErrorDialog(
								SwingUtilities
										.getWindowAncestor((JComponent) getDisplayContent()),
								Messages.getString("ErrorLanchFile"), true); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Starting the extraction process of the file attachment.
	 *
	 * @param selectedFile the file to write the data to
	 * @param title the title of the modal dialog
	 * @param label the label to write on the dialog
	 * @param actionCommand the action command passed to the waiting dialog
	 */
	private void extractFile(File selectedFile, String title, String label, String actionCommand) {
		//Create the file to extract the data to
		setExtractFile(selectedFile);
		setProgressBar(new JProgressBar());
		setWaitingDialog(Util
				.createWaitingDialog(
						title,
						new JLabel(label),
						getProgressBar(),
						(JFrame) SwingUtilities
								.getWindowAncestor((JComponent) getDisplayContent()),
						this,
						actionCommand));
		// This call must block until run() disposes the dialog, as it does for a modal JDialog.
		// The view action reads the success flag as soon as this returns.
		getWaitingDialog().setVisible(true);
	}

	public void run() {
		// The flag is cleared first so that a success from an earlier extraction cannot make the
		// view action launch a stale or partial file.
		setExtractResourceSuccess(false);

		ZipFile zipFile = null;
		try {
			//Prepare for extraction of the file
			PDXModel model = getMyXMLTagObject().getPDXModel();
			// The package is opened anew on every extraction. The outer finally closes it,
			// including after the early returns below.
			zipFile = new ZipFile(model.getPdxPackageFile());
			String url = (String) getMyXMLTagObject().getValue(
					"universalResourceIdentifier"); //$NON-NLS-1$

			//Check, if there is an ZIP entry
			ZipEntry zipEntry = model.searchAttachmentInZipFile(
					getMyXMLTagObject());
			if (zipEntry != null) {
				//Get the uncompressed size of the file to configure the progress-bar
				long length = zipEntry.getSize();
				// getSize returns -1 when the entry records no uncompressed size. The bar then
				// runs indeterminate instead of counting bytes.
				if (length != -1L)
					getProgressBar().setMaximum((int) length);
				else
					getProgressBar().setIndeterminate(true);

				//Copy the data from the ZIP file to the extract file
				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = zipFile.getInputStream(zipEntry);
					out = new FileOutputStream(getExtractFile());

					byte[] buffer = new byte[1024];
					int readBytes = 0;
					while ((readBytes = in.read(buffer)) != -1) {
						out.write(buffer, 0, readBytes);
						// The value grows by the bytes actually read, so with a known size it
						// reaches the maximum at end of stream.
						getProgressBar().setValue(
								getProgressBar().getValue() + readBytes);
					}
				} catch (FileNotFoundException e) {
					logger.error(e.getMessage(), e.fillInStackTrace());
					// Every failure path disposes the dialog before showing the error. This
					// releases the waiting caller with the flag still false.
					getWaitingDialog().dispose();
					Util
							.showErrorDialog(
									SwingUtilities
											.getWindowAncestor((JComponent) getDisplayContent()),
									Messages
											.getString("ErrorSavingFile"), //$NON-NLS-1$
									true);
					return;
				} catch (IOException e) {
					logger.error(e.getMessage(), e.fillInStackTrace());
					getWaitingDialog().dispose();
					Util
							.showErrorDialog(
									SwingUtilities
											.getWindowAncestor((JComponent) getDisplayContent()),
									Messages
											.getString("ErrorSavingFile"), //$NON-NLS-1$
									true);
					return;
				} finally {
					// The closes are nested so the output stream is closed even when closing the
					// input fails. Close errors are only logged and do not undo a success.
					try {
						if (in != null)
							in.close();
					} catch (IOException e) {
						logger
								.warn(e
										.getMessage(), e.fillInStackTrace());
					} finally {
						try {
							if (out != null)
								out.close();
						} catch (IOException e) {
							logger
									.warn(e
											.getMessage(), e.fillInStackTrace());
						}
					}
				}

				//Finish calling
				setExtractResourceSuccess(true);
				// The flag is set before disposing because disposing lets extractFile return, and
				// the caller reads the flag straight away.
				getWaitingDialog().dispose();
			} else {
				//Close the dialog and show an  error
				getWaitingDialog().dispose();
				Util
						.showErrorDialog(
								SwingUtilities
										.getWindowAncestor((JComponent) getDisplayContent()),
								Messages
										.getString(
												"NoEntryInPackage", url), true); //$NON-NLS-1$
			}
		} catch (ZipException e) {
			// ZipException is a subclass of IOException, so it has to be caught first. Both
			// branches show the same message.
			logger.error(e.getMessage(), e.fillInStackTrace());
			getWaitingDialog().dispose();
			Util
					.showErrorDialog(
							SwingUtilities
									.getWindowAncestor((JComponent) getDisplayContent()),
							Messages.getString("ErrorOpenZipFile"), true); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			getWaitingDialog().dispose();
			Util
					.showErrorDialog(
							SwingUtilities
									.getWindowAncestor((JComponent) getDisplayContent()),
							Messages.getString("ErrorOpenZipFile"), true); //$NON-NLS-1$
		} finally {
			//Close the file
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				logger.warn(e.getMessage(), e.fillInStackTrace());
			}
		}
	}

	/**
	 * Liefert den Dialog, der beim Extrahieren des Dateiinhalts angezeigt wird.
	 * 
	 * @return der zusammengestellte Dialog während des Extrahiernvorgangs.
	 */
	private JDialog getWaitingDialog() {
		return waitingDialog;
	}

	/**
	 * Setzt den Dialog, der während des Zugriffs auf die PDX-Datei angezeigt
	 * wird.
	 * 
	 * @param waitingDialog
	 *            der Dialog, der während des Zugriffs auf die PDX-Datei angezeigt
	 *            wird.
	 */
	private void setWaitingDialog(JDialog waitingDialog) {
		if (Util.checkObject(waitingDialog)) {
			this.waitingDialog = waitingDialog;
		}
	}

	/**
	 * Liefert die Datei, in die der Anhang extrahiert werden soll.
	 * 
	 * @return die Zieldatei, in den der Anhang geschrieben werden soll.
	 */
	private File getExtractFile() {
		return extractFile;
	}

	/**
	 * Setzt die Datei, in die der Anhang extrahiert werden soll.
	 * 
	 * @param extractFile
	 *            die Datei, in die der Anhang extrahiert werden soll.
	 */
	private void setExtractFile(File extractFile) {
		if (Util.checkObject(extractFile)) {
			this.extractFile = extractFile;
		}
	}

	/**
	 * Liefert den Fortschrittsbalken, der dem Status des Extrahierens des
	 * Dateiinhalts anzeigt.
	 * 
	 * @return der Fortschrittsbalken, der dem Status des Extrahierens des
	 *         Dateiinhalts anzeigt.
	 */
	private JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Setzt den Fortschrittsbalken, der dem Status des Extrahierens des
	 * Dateiinhalts anzeigt.
	 * 
	 * @param progressBar
	 *            der Fortschrittsbalken, der dem Status des Extrahierens des
	 *            Dateiinhalts anzeigt.
	 */
	private void setProgressBar(JProgressBar progressBar) {
		if (Util.checkObject(progressBar)) {
			this.progressBar = progressBar;
		}
	}

	/**
	 * Returns true, if the file could successfully extracted from the pdx package.
	 *
	 * @return true, if the file could successfully extracted from the pdx package.
	 */
	private boolean wasExtractingResourceSuccessfully() {
		return extractResourceSuccess;
	}

	/**
	 * Setter for setting the variable extractResourceSuccess.
	 *
	 * @param extractResourceSuccess  true, if the file could successfully extracted from the pdx package.
	 */
	private void setExtractResourceSuccess(boolean extractResourceSuccess) {
		this.extractResourceSuccess = extractResourceSuccess;
	}

}
