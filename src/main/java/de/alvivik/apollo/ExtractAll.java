/*
 * Extracts every attachment that the model's object tree refers to from the model's zip package
 * into a directory the user picks. start makes a fresh instance, which asks for the directory,
 * builds a modal progress dialog and starts a worker thread once that dialog has opened. run opens
 * the zip, gathers matching entries by name, extracts each one while updating a per-file and an
 * overall progress bar, and always disposes the dialog. The overrideAll flag keeps the "override
 * all" answer for the rest of one run. An entry that resolves outside the directory is refused,
 * and the run stops.
 */
package de.alvivik.apollo;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class ExtractAll implements Runnable {
    private static final Logger logger = 
    	Logger.getLogger(ExtractAll.class);
    
    /**
     * Number of bytes copied per read while writing an entry to disk.
     */
    private static final int BUFFER_SIZE = 1024;
        
    private PDXModel model;	// das Model enthaelt das zip
    private File extractDir;	// das Verzeichnis, in das die Dateien extrahiert werden sollen 
    /**
     * Modal and impossible to close by the user, so only run() ends it, which in turn lets
     * setVisible in privateExtractAll return.
     */
    private JDialog dialog;
    private JLabel textLabel;
    /**
     * The file bar counts bytes of the current entry; the complete bar counts processed entries.
     */
    private JProgressBar fileProgressBar;
    private JProgressBar completeProgressBar;
    private boolean overrideAll = false;	// wenn beim Extrahieren eine Datei bereits vorhanden ist,
    										// wird gefragt, ob die Datei ueberschrieben werden soll.
    										// Wenn AlleUeberschreiben gedrueckt wird, wird overrideAll auf true gesetzt
    
	private ExtractAll() {
		// nicht von aussen instanziierbar
	}
	
	private void privateExtractAll(JFrame parent, PDXModel model) {
		setModel(model);
		
		// in welches Verzeichnis sollen die Dateien extrahiert werden?
		JFileChooser fileChooser = new JFileChooser(Constants.PreferencesNodes.MISCELLANEOUS.get("fileChooserDirectory", ""));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        // ERROR_OPTION only logs, and cancel has no case, so in both cases nothing is extracted.
        switch (fileChooser.showSaveDialog(parent)) {
        	case JFileChooser.ERROR_OPTION:
    			logger.error("Errors occured in JFileChooser", new Throwable());
    			break;
    				
    		case JFileChooser.APPROVE_OPTION:
    			// The worker thread starts once the modal dialog is open, because the dialog blocks
    			// until run() disposes it. run() disposes it on every exit path.
    			setExtractDir(fileChooser.getSelectedFile());

    			// Dialog anzeigen und im Thread die Dateien extrahieren
    			setDialog(createDialog(parent));
    			
    			// Im Thread extrahieren
    			getDialog().addWindowListener(new WindowAdapter() {
    				public void windowOpened(WindowEvent e) {
    					(new Thread(ExtractAll.this, "extractAllFiles")).start();
    				}
    			});
    			
    			// dialog anzeigen
    			getDialog().setVisible(true);
    			break;
         }
		
	}
	
	/**
	 * The dialog is modal, and DO_NOTHING_ON_CLOSE means the window button cannot dismiss it while
	 * the worker is running.
	 */
	private JDialog createDialog(JFrame parent) {
		JDialog dialog = new JDialog(parent, Messages.getString("ExtractAllTitle"), true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		setTextLabel(new JLabel(Messages.getString("ExtractAllInit")));
		getTextLabel().setAlignmentX(JComponent.LEFT_ALIGNMENT);
		panel.add(getTextLabel());
		panel.add(Box.createRigidArea(new Dimension(0, 15)));
		
		setFileProgressBar(new JProgressBar());
		getFileProgressBar().setAlignmentX(JComponent.LEFT_ALIGNMENT);
		panel.add(getFileProgressBar());
		panel.add(Box.createRigidArea(new Dimension(0, 15)));
		
		setCompleteProgressBar(new JProgressBar());
		getCompleteProgressBar().setAlignmentX(JComponent.LEFT_ALIGNMENT);
		panel.add(getCompleteProgressBar());

		dialog.setContentPane(panel);
		
		dialog.pack();
		// The width is fixed at 450 pixels while the height comes from the packed layout.
		dialog.setSize(new Dimension(450, dialog.getPreferredSize().height));
		Util.setWindowMiddle(dialog);
		return dialog;
	}
	
	/**
	 * A new instance per call means overrideAll starts false for every extraction.
	 */
	public static void start(JFrame parent, PDXModel model) {
		new ExtractAll().privateExtractAll(parent, model);
	}

	/**
	 * Runs on the "extractAllFiles" thread. Every path, whether error, no files, failure or
	 * success, ends by disposing the dialog.
	 */
	public void run() {
		ZipFile zipFile = null;
		
		// ZipFile erzeugen
		try {
			// The dialog is disposed before the error message appears, so the modal progress
			// window is closed first; getOwner still returns the parent after dispose.
			zipFile = new ZipFile(getModel().getPdxPackageFile());
		} catch (ZipException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());

			getDialog().dispose();
			Util.showErrorDialog(getDialog().getOwner(), Messages.getString("ErrorOpenZipFile"), true);
			return;
		} catch (IOException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());

			getDialog().dispose();
			Util.showErrorDialog(getDialog().getOwner(), Messages.getString("ErrorOpenZipFile"), true);
			return;
		}
		
		// Die Liste der Objekte durchgehen und nach Anhaengen suchen
		List<XMLTagObject> attachments = XMLTagObject.searchAttachments(getModel().getMainObject(), true);
		// Keyed by entry name, so several attachments that point to the same entry are extracted
		// once; attachments with no entry in the zip are dropped.
		Map<String, ZipEntry> entriesToExtract = new HashMap<String, ZipEntry>();
		for(XMLTagObject xmlTagObject : attachments) {
			ZipEntry zipEntry = getModel().searchAttachmentInZipFile(xmlTagObject);
			if(zipEntry != null) {
				entriesToExtract.put(zipEntry.getName(), zipEntry);
			}
		}
		
		if(entriesToExtract.isEmpty()) {
			Util.showInformationDialog(getDialog().getOwner(), Messages.getString("ExtractAllNoFiles"));
			
			getDialog().dispose();
		} else {
			// Dateien extrahieren
			getCompleteProgressBar().setMaximum(entriesToExtract.size());
			for(ZipEntry entry : entriesToExtract.values()) {
				// The first failure ends the run; files already written stay in place.
				if(!extractFile(zipFile, entry)) {
					closeZipFile(zipFile);
					getDialog().dispose();
					Util.showErrorDialog(getDialog().getOwner(), Messages.getString("ExtractAllError"), true);
					return;
				}
				getCompleteProgressBar().setValue(getCompleteProgressBar().getValue()+1);
			}
		}
		closeZipFile(zipFile);
		getDialog().dispose();
	}

	private void closeZipFile(ZipFile zipFile) {
		try {
			zipFile.close();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e.fillInStackTrace());
		}
	}

	/**
	 * Returns true when the entry was written or skipped by the user, and false when it was
	 * refused or creating or copying failed.
	 */
	private boolean extractFile(ZipFile zipFile, ZipEntry entry) {
		// Fortschrittsanzeige neue Datei
		getTextLabel().setText(Messages.getString("ExtractAllFile", entry.getName()));
		getFileProgressBar().setValue(0);
		// A size of -1 means unknown, so the bar animates instead of showing a fraction.
		if(entry.getSize() != -1) {
			// Nur wenn die Dateigroesse bestimmt; sonst intermittent malen
			getFileProgressBar().setIndeterminate(false);
			getFileProgressBar().setMaximum((int) entry.getSize());
		} else {
			getFileProgressBar().setIndeterminate(true);
		}
	
		File targetFile = new File(getExtractDir(), entry.getName());
		// Eintraege, die aus dem Zielverzeichnis herausfuehren, nicht extrahieren
		try {
			// Canonical paths resolve ".." and links, and the added separator stops a sibling such
			// as "/out2" from passing as "/out". For example, with dir "/home/u/out", the entry
			// "../x.txt" becomes "/home/u/x.txt", which does not start with "/home/u/out/".
			String dirPath = getExtractDir().getCanonicalPath();
			if(!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			if(!targetFile.getCanonicalPath().startsWith(dirPath)) {
				logger.error("Entry outside of extract dir: "+entry.getName(), new Throwable());
				return false;
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			return false;
		}
		// A new target gets its missing parent directories and an empty file before copying; an
		// existing one leads to the overwrite question below.
		if(!targetFile.exists()) {
			if(!targetFile.getParentFile().exists()) {
				if(!targetFile.getParentFile().mkdirs()) {
					logger.error("Could not create dir: "+targetFile.getParentFile().getAbsolutePath(), new Throwable());
					return false;
				}
			}
			try {
				if(!targetFile.createNewFile()) {
					logger.error("Could not create file: "+targetFile.getAbsolutePath(), new Throwable());
					return false;
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				return false;
			}
		} else {
			// File exists
			if(!isOverrideAll()) {
				// Only asked while overrideAll is false; once the user picks "override all", later
				// existing files are overwritten without asking.
				Object[] options = { 
						Messages.getString("ExtractAllOverride"), 
						Messages.getString("ExtractAllOverrideAll"),
						Messages.getString("ExtractAllSkip") };
				
				String question = Messages.getString("ExtractAllFileExist", targetFile.getAbsolutePath());

				int selectedValue = JOptionPane.showOptionDialog(getDialog(), 
			           question, 
			           Messages.getString("ApplicationName"),
			           JOptionPane.YES_NO_OPTION,
			           JOptionPane.WARNING_MESSAGE,
			           null, options, options[0]);
				
				// Indexes follow options: 1 is override all and stops later questions, and 2 or a
				// closed dialog (-1) skip this file but count as success. 0 overwrites.
				if(selectedValue == 1) {
					setOverrideAll(true);
				} else if(selectedValue == 2 || selectedValue == JOptionPane.CLOSED_OPTION) {
					return true;	// skip
				}
			}
		}
		
	    // FileOutputStream truncates the target, so an overwritten file holds only the entry's
	    // bytes.
	    InputStream is = null;
	    OutputStream os = null;
	    try {
		      is = zipFile.getInputStream(entry);
		      os = new FileOutputStream(targetFile);

		      byte[] buf = new byte[BUFFER_SIZE];
		      int n;
		      while ((n = is.read(buf)) != -1) {
		    	  os.write(buf, 0, n);
		    	  // Adds the bytes just read, which matches the maximum set above when the entry
		    	  // size was known.
		    	  getFileProgressBar().setValue(getFileProgressBar().getValue()+n);
		      }
	      } catch (FileNotFoundException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				return false;
		  } catch (IOException e) {
			  logger.error(e.getMessage(), e.fillInStackTrace());
			  return false;
		  } finally {
			  // The nested finally closes the output stream even if closing the input throws.
			  // Close failures are only logged and do not fail the entry.
			  try {
				  if (is != null) {
					  is.close();
				  }
			  } catch (IOException e) {
				  logger.warn(e.getMessage(), e.fillInStackTrace());
			  } finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					logger.warn(e.getMessage(), e.fillInStackTrace());
				}
			  }
		  }
	      return true;
	}

	private PDXModel getModel() {
		return model;
	}
	/**
	 * The setters below assign only when Util.checkObject accepts the value; otherwise the field
	 * keeps its earlier value.
	 */
	private void setModel(PDXModel model) {
		if(Util.checkObject(model)) {
			this.model = model;
		}
	}
	
	private File getExtractDir() {
		return extractDir;
	}
	private void setExtractDir(File extractDir) {
		if(Util.checkObject(extractDir)) {
			this.extractDir = extractDir;
		}
	}
	
	private JDialog getDialog() {
		return dialog;
	}
	private void setDialog(JDialog dialog) {
		if(Util.checkObject(dialog)) {
			this.dialog = dialog;
		}
	}
	private JProgressBar getCompleteProgressBar() {
		return completeProgressBar;
	}
	private void setCompleteProgressBar(JProgressBar progressBar) {
		if(Util.checkObject(progressBar)) {
			this.completeProgressBar = progressBar;
		}
	}
	private JProgressBar getFileProgressBar() {
		return fileProgressBar;
	}
	private void setFileProgressBar(JProgressBar fileProgressBar) {
		if(Util.checkObject(fileProgressBar)) {
			this.fileProgressBar = fileProgressBar;
		}
	}
	
	private JLabel getTextLabel() {
		return textLabel;
	}
	private void setTextLabel(JLabel textLabel) {
		if(Util.checkObject(textLabel)) {
			this.textLabel = textLabel;
		}
	}

	private boolean isOverrideAll() {
		return overrideAll;
	}
	private void setOverrideAll(boolean overrideAll) {
		this.overrideAll = overrideAll;
	}
}
