/*
 * Opens a PDX package on a background thread while a waiting dialog is shown, then installs the
 * parsed model in the application. The constructor checks the file, builds the dialog and starts
 * the thread. run opens the file as a zip, trying GPG decryption when it is not one, and reads
 * pdx.xml with a validating DOM parser. It takes the version and exporter from the top-level nodes
 * and builds a PDXModel only for version 1.0, then hands it to Main. Failure paths log the
 * problem, dispose the waiting dialog and show an error. Unsupported-tag messages from the
 * consistency checker appear in a modal dialog unless the user has turned them off.
 */
package de.alvivik.apollo;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is responsible to open a file. While the file is opened, a waiting dialog is shown.
 */
public class OpenFile implements Runnable {

	/************ L O G G E R **********/
	static final Logger logger = Logger.getLogger(OpenFile.class);
	
	/************ F I E L D **********/
	private JFrame owner;
	/**
	 * The file being opened. run may replace it with the decrypted copy returned by Encryption,
	 * and that copy is the one passed to PDXModel and shown in the title.
	 */
	private File file;
	/**
	 * Created in the constructor but made visible only once the zip has opened. Both the worker
	 * thread and the event thread dispose it.
	 */
	private JDialog waitingDialog;
	private JLabel waitingLabel;
	private JProgressBar progressBar;
	
	/**
	 * A null, directory or missing file gets an error dialog, and the constructor returns before
	 * any dialog or thread exists, so run never executes for such input. The thread is started
	 * last, after every field that run reads has been set.
	 */
	public OpenFile(JFrame owner, File file) {			
		setOwner(owner);
		if(file == null) {
			logger.error("File is null!", new Throwable());
			Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
			return;
		}
		if(file.isDirectory()) {
			logger.error("File(" + file.getAbsolutePath() + ") is a directory!", new Throwable()); //$NON-NLS-1$ //$NON-NLS-2$
			Util.showErrorDialog(getOwner(), Messages.getString("FileIsDirectory", file.getAbsolutePath()), true); //$NON-NLS-1$
			return;
		}
		if(!file.exists()) {
			logger.error("File(" + file.getAbsolutePath() + ") does not exist!", new Throwable()); //$NON-NLS-1$ //$NON-NLS-2$
			Util.showErrorDialog(getOwner(), Messages.getString("FileDoesntExist", file.getAbsolutePath()), true); //$NON-NLS-1$
			return;
		}
		setFile(file);
		setProgressBar(new JProgressBar());
		// Indeterminate because run reports no measurable progress.
		getProgressBar().setIndeterminate(true);
		setWaitingLabel(new JLabel(Messages.getString("OpenFileDialogText"))); //$NON-NLS-1$
		setWaitingDialog(Util.createWaitingDialog(Messages.getString("OpenFileDialogTitle"), getWaitingLabel(), getProgressBar(), getOwner())); //$NON-NLS-1$
		new Thread(this, "openPDXFile").start(); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		
		ZipFile zipFile = null;
		
		try {
			// A ZipException means the file is not a readable zip. Any other IOException is
			// treated as a file that cannot be opened.
			zipFile = new ZipFile(getFile());
		} catch (ZipException zipEx) {
			/* Not a correct pdx file -> is it a GPG encrypted file? */
			Encryption encryption = new Encryption();
			// The file is treated as possibly encrypted only when GPG is configured. The decrypted
			// file replaces the field and is opened as a zip again. A null result ends the run
			// with no error dialog from here.
			if(encryption.isGPGConfigured()) {
				setFile(encryption.decryptFile(getOwner(), getFile()));
				if(getFile() == null) return;
				try {					
					zipFile = new ZipFile(getFile());
				} catch (ZipException zipEx2) {
					logger.error(zipEx2.getMessage(), zipEx2.fillInStackTrace());
					// The dialog has not been shown yet, so it is disposed directly rather than
					// through the event queue.
					getWaitingDialog().dispose();
					Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
					return;
				} catch (IOException ioEx2) {
					logger.error(ioEx2.getMessage(), ioEx2.fillInStackTrace());
					getWaitingDialog().dispose();
					Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
					return;
				}
			} else {
				logger.error(zipEx.getMessage(), zipEx.fillInStackTrace());
				getWaitingDialog().dispose();
				Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
				return;
			}
		} catch (IOException ioEx) {
			logger.error(ioEx.getMessage(), ioEx.fillInStackTrace());
			getWaitingDialog().dispose();
			Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
			return;
		}
		
		/* Open Waiting Dialog */
		SwingUtilities.invokeLater(new Runnable() {			
			public void run() {	
				getWaitingDialog().setVisible(true);
			}
		});
		
		InputStream pdxInputStream = null;
		
		/* First collect all file entries */
		List<ZipEntry> entryList = new LinkedList<ZipEntry>();
		// Every entry is kept so that PDXModel receives the full package listing, not just
		// pdx.xml.
		Enumeration fileEnumerator = zipFile.entries();
		while(fileEnumerator.hasMoreElements()) {
			entryList.add((ZipEntry)fileEnumerator.nextElement());
		}
		
		// A missing pdx.xml entry leaves the stream null, which leads into the error branch below.
		ZipEntry pdxEntry = Util.getEntryForPDXZipFile(zipFile, "pdx.xml"); //$NON-NLS-1$
		if(pdxEntry != null) {
			try {
				pdxInputStream = zipFile.getInputStream(pdxEntry);
			} catch (IOException ioEx) {
				logger.error(ioEx.getMessage(), ioEx.fillInStackTrace());
				disposeWaitingDialog();
				Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
				return;
			}
		}
		/* if the stream is null at this point we could not open the content of the file */
		if(pdxInputStream == null) {
			// Builds a log text such as "PDX Package doesn't contain pdx.xml. ENTRIES: a.txt |
			// b.png | ", with each entry name followed by a separator.
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append("PDX Package doesn't contain pdx.xml. ENTRIES: "); //$NON-NLS-1$
			/* Log all entries of the package */
			Enumeration entryEnumerator = zipFile.entries();
			while(entryEnumerator.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entryEnumerator.nextElement();
				errorMessage.append(entry.getName());
				errorMessage.append(" | "); //$NON-NLS-1$
			}
			logger.error(errorMessage.toString(), new Throwable());
			try {
				zipFile.close();
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx.fillInStackTrace());
			}
			disposeWaitingDialog();
			Util.showErrorDialog(
					getOwner(), 
					Messages.getString("FileDoesntContentPDX", getFile().getAbsolutePath(), "pdx.xml"),  //$NON-NLS-1$ //$NON-NLS-2$
					true);
			return;
		}
		
		// Parsing reads from the zip's stream, so the zip is closed only after createDocument
		// returns.
		Document document = createDocument(pdxInputStream);
		
		try {
			zipFile.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx.fillInStackTrace());
		}
		// A null document means createDocument has already logged, disposed the dialog and shown
		// the error.
		if(document == null) {
			return;
		}

		try {		
			
			/* Holds the pdx version */
			double version = 0;
		
			/* Holds the software id of the software which exported the PDX file.
			 * This should contain up to 4 values:
			 * - SoftwareVendor
			 * - SoftwareName
			 * - Version
			 * - BuildNumber
			 */
			HashMap<String, String> softwareID = new HashMap<String, String>();
		
			/* This is the pdx node which holds the complete data */
			Node pdxNode = null;
						
			/* Iterate over all children */
			NodeList children = document.getChildNodes();
			// Only the document's direct children are inspected. A name starting with "pdx"
			// carries the version, "generated_by" carries the exporter, and the
			// ProductDataeXchangePackage node carries the data. For a processing instruction, the
			// DOM reports its target as the node name and its data as the value.
			for(int childIndex = 0; childIndex < children.getLength(); childIndex++) {
				
				Node child = children.item(childIndex);
				String nodeName = child.getNodeName();
				
				if(nodeName != null) {
				
					/* PDX Version */
					if(nodeName.startsWith("pdx")) { //$NON-NLS-1$
	
						/* Try to parse the version */
						Pattern versionPattern = Pattern.compile("(\\d+(?:\\.\\d+)?)"); //$NON-NLS-1$
						String nodeValue = child.getNodeValue();
						Matcher versionMatcher = versionPattern.matcher(nodeValue);
						if(versionMatcher.find()) {
							version = Double.parseDouble(versionMatcher.group(1));
						} else {
							throw new Exception("Could not find pdx version in value \"" + nodeValue + "\" of item \"" + nodeName + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
					} else if("generated_by".equals(nodeName)) { //$NON-NLS-1$
						/* This should be the exporting software */
						String[] splitValue = child.getNodeValue().split("/"); //$NON-NLS-1$
						// String.split drops trailing empty strings, so a value made only of
						// slashes yields length 0.
						if(splitValue.length > 0) {
							softwareID.put("SoftwareVendor", splitValue[0]); //$NON-NLS-1$
							if(splitValue.length > 1) {
								softwareID.put("SoftwareName", splitValue[1]); //$NON-NLS-1$
								if(splitValue.length > 2) {
									softwareID.put("Version", splitValue[2]); //$NON-NLS-1$
									if(splitValue.length > 3) {
										softwareID.put("BuildNumber", splitValue[3]); //$NON-NLS-1$
									} else {
										logger.warn("\"generated_by\" tag is corrupt. Has only 3 values!", new Throwable());//$NON-NLS-1$
									}
								} else {
									logger.warn("\"generated_by\" tag is corrupt. Has only 2 values!", new Throwable());//$NON-NLS-1$
								}
							} else {
								logger.warn("\"generated_by\" tag is corrupt. Has only 1 value!", new Throwable());//$NON-NLS-1$
							}
						} else {
							logger.warn("\"generated_by\" tag is corrupt. Has no values!", new Throwable());//$NON-NLS-1$
						}
					} else if("ProductDataeXchangePackage".equals(child.getNodeName())){ //$NON-NLS-1$
						pdxNode = child;
					}
				}
			}
			// The exact double comparison accepts any text that parses to one, such as 1, 1.0 or
			// 1.00. A value like 1.1, or no pdx node at all (version stays 0), leads to the
			// NoValidPDXVersion dialog.
			if(version == 1.0) {
				PDXModel model = new PDXModel(getFile(), (ZipEntry[]) entryList.toArray(new ZipEntry[entryList.size()]));
				
				PDXConsistencyChecker consistencyChecker = new PDXConsistencyChecker();
				
				// The checker is fed during parsing, so its messages are read only after parseXML
				// returns.
				model.parseXML(pdxNode, softwareID, consistencyChecker);
				
				/* Set new PDXModel */
				Main main = Main.getInstance();
				// The new model replaces the application's current one, and the renderer, title
				// and menus are then updated to match it.
				main.setModel(model);
				
				/* show node */
				main.getRenderer().open(model);
				
				main.setApplicationTitle(getFile().getName());
				main.getMenuAndToolbar().changeVisibilityOfRelevantItems(true);
				
				// The waiting dialog is closed before the consistency dialog, which is modal,
				// opens.
				disposeWaitingDialog();
				
				/* Show consistency messages - if any */
				String[] consistencyMessages = consistencyChecker.getMessages();
				// The preference defaults to true, so messages keep appearing until the user ticks
				// the checkbox in displayConsistencyMessages.
				if(consistencyMessages != null && consistencyMessages.length > 0
						&& Constants.PreferencesNodes.MISCELLANEOUS.getBoolean("showUnsupportedMessage", true)) { //$NON-NLS-1$
					displayConsistencyMessages(consistencyMessages);
				}
				
			} else {
				disposeWaitingDialog();
				Util.showErrorDialog(getOwner(), Messages.getString("NoValidPDXVersion"), false); //$NON-NLS-1$
			}
		} catch (final Exception e) {
			// Any Exception or Error in this block, including the version-parse exception above,
			// ends in the same generic open error.
			logger.error("Unexpected exception!", e); //$NON-NLS-1$
			disposeWaitingDialog();
			Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
		} catch (final Error e) {
			logger.error("Unexpected error!", e); //$NON-NLS-1$
			disposeWaitingDialog();
			Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds a modal dialog listing the messages and blocks until the OK button disposes it. If
	 * the checkbox was ticked, it then stores false under showUnsupportedMessage so later opens
	 * skip this dialog.
	 */
	private void displayConsistencyMessages(String[] messages) {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));	
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JTextArea textArea = new JTextArea(Messages.getString("ConsistencyCheckMessage"));
		// The intro text area takes the panel's colours, including for selected text, so it reads
		// like a label while still allowing several lines.
		textArea.setBackground(panel.getBackground());
		textArea.setSelectionColor(panel.getBackground());
		textArea.setSelectedTextColor(panel.getForeground());
		textArea.setEditable(false);
		panel.add(textArea);
		
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		StringBuffer messageBuffer = new StringBuffer();
		// Each message becomes a line starting with "- ", with newlines only between lines.
		// Messages A and B give "- A", a newline, then "- B", with no trailing newline.
		for(int messageIndex = 0; messageIndex < messages.length; messageIndex++) {
			messageBuffer.append("- ");
			messageBuffer.append(messages[messageIndex]);
			if(messageIndex < messages.length - 1) {
				messageBuffer.append("\n");
			}
		}
		
		JTextArea messageText = new JTextArea(messageBuffer.toString());
		// Preferred and minimum size are both fixed at 250 by 80 pixels, so the box does not grow
		// with the number of messages.
		messageText.setPreferredSize(new Dimension(250, 80));
		messageText.setMinimumSize(new Dimension(250, 80));
		messageText.setBorder(BorderFactory.createEtchedBorder());
		panel.add(messageText);
		
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
		final JCheckBox checkBox = new JCheckBox(Messages.getString("ConsistencyCheckDontShowAgain"));
		checkBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		checkBoxPanel.add(checkBox);
		
		checkBoxPanel.add(Box.createHorizontalGlue());
		
		panel.add(checkBoxPanel);
		
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		// Glue on both sides centres the OK button.
		buttonPanel.add(Box.createHorizontalGlue());
		JButton okButton = new JButton(Messages.getString("ButtonOk"));
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalGlue());
		
		panel.add(buttonPanel);		
		
		final JDialog dialog = new JDialog(getOwner(), Messages.getString("ConsistencyCheckTitle"), true);
		dialog.setContentPane(panel);		
		dialog.pack();
		
		Util.setWindowMiddle(dialog);
		
		okButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent event) {
				dialog.dispose();				
			}
		});
		
		// setVisible on a modal dialog returns only after the dialog is disposed, which is why the
		// checkbox is read afterwards.
		dialog.setVisible(true);		
		
		if(checkBox.isSelected()) {
			Constants.PreferencesNodes.MISCELLANEOUS.putBoolean("showUnsupportedMessage", false); //$NON-NLS-1$
		}
	}

	/**
	 * Queues the disposal on the event thread instead of running it on the worker thread. The show
	 * was queued the same way earlier, so the event thread runs the two in order.
	 */
	private void disposeWaitingDialog() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getWaitingDialog().dispose();
			}
		});
	}

	/**
	 * Parses the pdx.xml stream into a DOM document with DTD validation on and external entities
	 * off. On a parse, read or configuration failure it logs, disposes the waiting dialog, shows
	 * an error and returns null. The stream is closed only on success.
	 */
	private Document createDocument(InputStream pdxInputStream) {
		Document pdxDocument = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(true);
		/* Do not resolve external general or parameter entities of the document */
		try {
			// If the parser does not support these features, the exception is only logged and
			// parsing continues with the parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (ParserConfigurationException pcEx) {
			logger.warn(pcEx.getMessage(), pcEx);
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
						
			// Validity errors are rethrown, which stops parsing and sends control to the
			// SAXException catch. Warnings are only logged.
			builder.setErrorHandler(new ErrorHandler() {
				public void fatalError(SAXParseException e) {
					/* Fatal errors are not handled here */
				}

				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}

				public void warning(SAXParseException e) {
					// Produces log text of the form "Parse XML Document: line N, uri ...   |
					// message".
					StringBuffer errorMessage = new StringBuffer();
					errorMessage.append("Parse XML Document: line ");
					errorMessage.append(e.getLineNumber());
					errorMessage.append(", uri ");
					errorMessage.append(e.getSystemId());
					errorMessage.append("   |   ");
					errorMessage.append(e.getMessage());
					logger.warn(errorMessage.toString(), e.fillInStackTrace());
				}
			});
			
			pdxDocument = builder.parse(pdxInputStream);
		} catch (SAXException saxEx) {
			logger.error(saxEx.getMessage(), saxEx.fillInStackTrace());
			disposeWaitingDialog();
			// Parse failures use Main's instance as the dialog parent and the distinct
			// XMLParsingError text, unlike the other failures.
			Util.showErrorDialog(Main.getInstance(), Messages.getString("XMLParsingError"), true); //$NON-NLS-1$
			return null;
		} catch (IOException ioEx) {
			logger.error(ioEx.getMessage(), ioEx.fillInStackTrace());
			disposeWaitingDialog();
			Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
			return null;
		} catch (ParserConfigurationException pcEx) {
			logger.error(pcEx.getMessage(), pcEx.fillInStackTrace());
			disposeWaitingDialog();
			Util.showErrorDialog(getOwner(), Messages.getString("FileOpenError"), true); //$NON-NLS-1$
			return null;
		}
	
		try {
			pdxInputStream.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx.fillInStackTrace());
		}
		
		return pdxDocument;
	}
	
	/**
	 * @return Returns the file which should be opened.
	 */
	private File getFile() {
		return file;
	}

	/**
	 * @param file The file which should be opened.
	 */
	private void setFile(File file) {
		this.file = file;
	}

	/**
	 * @return Returns the waitingDialog.
	 */
	JDialog getWaitingDialog() {
		return waitingDialog;
	}

	/**
	 * @param waitingDialog The waitingDialog to set.
	 */
	private void setWaitingDialog(JDialog waitingDialog) {
		// The field changes only when Util.checkObject accepts the argument; otherwise the
		// previous value stays. The other setters below follow the same rule.
		if(Util.checkObject(waitingDialog)) {
			this.waitingDialog = waitingDialog;
		}
	}

	/**
	 * @return Returns the waitingLabel.
	 */
	private JLabel getWaitingLabel() {
		return waitingLabel;
	}

	/**
	 * @param waitingLabel The waitingLabel to set.
	 */
	private void setWaitingLabel(JLabel waitingLabel) {
		if(Util.checkObject(waitingLabel)) {
			this.waitingLabel = waitingLabel;
		}
	}

	/**
	 * @return Returns the progressBar.
	 */
	private JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @param progressBar The progressBar to set.
	 */
	private void setProgressBar(JProgressBar progressBar) {
		if(Util.checkObject(progressBar)) {
			this.progressBar = progressBar;
		}
	}

	/**
	 * @param owner The owner to set.
	 */
	private void setOwner(JFrame owner) {
		if(Util.checkObject(owner)) {
			this.owner = owner;
		}
	}

	/**
	 * @return Returns the owner.
	 */
	private JFrame getOwner() {
		return owner;
	}
}
