/*
 * Decrypts an encrypted file into a target the user picks. The public decryptFile first asks for a
 * password in a modal dialog, then shows a save chooser again and again until the user approves a
 * target (confirming any overwrite) or cancels, and stores the chosen folder under
 * fileChooserDirectory. It then shows a waiting dialog and passes source, target, password and the
 * gpgPath preference to GnuPG through the private decryptFile. Both methods share the progressBar
 * field, so it must be set before the private one runs. Failures lead to error dialogs and a null
 * result.
 */
package de.alvivik.apollo;

import de.alvivik.tools.GnuPG;
import de.alvivik.tools.Messages;
import de.alvivik.tools.StandardFileFilter;
import de.alvivik.tools.Util;

import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class Encryption {
	private static final Logger logger = 
		Logger.getLogger(Encryption.class);
	
	/**
	 * Package-private and replaced on each decryption; the Runnable below reads it when it runs on
	 * the event thread.
	 */
	JDialog waitingDialog;
	private JProgressBar progressBar;
	
	/**
	 * Entschluesselt die uebergebene Datei mithilfe von gpg und speichert sie in
	 * einer vom Benutzer gewaehlten Datei ab
	 *
	 * @param inputFile die verschluesselte Datei
	 * @return Die entschlüsselte Datei. null wenn ein Fehler aufgetreten ist.
	 */
	public File decryptFile(JFrame parentFrame, File inputFile) {
		// Passwort für die Entschlüsselung abfragen
		char[] password = askForPassword(parentFrame);

		// Stays true while the user declines to overwrite an existing file or the chooser reports
		// an error, which keeps the loop asking.
		boolean fileChoosed = true;

		while (fileChoosed) {
			// A new chooser is built on each pass, opening in the folder remembered from the last
			// approved choice.
			JFileChooser fileChooser = new JFileChooser(Constants.PreferencesNodes.MISCELLANEOUS.get("fileChooserDirectory", ""));
			// Temporaere Datei auswaehlen
			fileChooser.setName("decryptFileFileChooser");
			final StandardFileFilter pdxStandardFileFilter = new StandardFileFilter("pdx",
			    Messages.getString("PDXFileDescription"));
			fileChooser.addChoosableFileFilter(pdxStandardFileFilter);

			// ERROR_OPTION only logs and leaves the switch, so the loop shows the chooser again.
			switch (fileChooser.showSaveDialog(parentFrame)) {
			case JFileChooser.ERROR_OPTION:
				logger.error("Errors occured in JFileChooser", new Throwable());
				break;

			case JFileChooser.APPROVE_OPTION:
				// The ".pdx" suffix is added only when the pdx filter is active and
				// Util.getExtension does not return "pdx", e.g. "report" becomes "report.pdx" and
				// "report.txt" becomes "report.txt.pdx".
				File tmpDestinationFile = fileChooser.getSelectedFile();
				// Extension verändern
				if (fileChooser.getFileFilter() == pdxStandardFileFilter) {
					String extension = Util.getExtension(tmpDestinationFile);
					if (extension == null || !"pdx".equals(extension)) {
						tmpDestinationFile = new File(tmpDestinationFile.getParent(), tmpDestinationFile.getName()
						    + ".pdx");
					}
				}

				if (tmpDestinationFile.exists()) {
					String defaultButtonText = Messages.getString("ButtonYes");
					String alternateButtonText = Messages.getString("ButtonNo");
					String deleteQuestion = Messages.getString("SaveDialogFileExists");

					Object[] options = new Object[] { defaultButtonText, alternateButtonText };

					// Any answer other than Yes, including closing the dialog, returns to the
					// chooser instead of overwriting.
					if (JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(parentFrame), deleteQuestion,
					    Messages.getString("ApplicationName"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					    null, options, defaultButtonText) != JOptionPane.YES_OPTION) {
						continue;
					}
				}

				fileChoosed = false;

				// Saved so that later choosers, here and in ExtractAll, open in the same folder.
				Constants.PreferencesNodes.MISCELLANEOUS.put("fileChooserDirectory", tmpDestinationFile.getParent());

				// Waitingdialog anzeigen
				progressBar = new JProgressBar();
				waitingDialog = Util.createWaitingDialog(Messages.getString("DecryptFileDialogTitle"),
				    new JLabel(Messages.getString("DecryptFileDialogText")), progressBar, parentFrame);
				// setVisible is queued on the event thread instead of being called here, so this
				// method goes on to the decryption without waiting for the dialog.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						waitingDialog.setVisible(true);
					}
				});
				
				File destinationFile = null;
				try {
					// The password array becomes a String because the GnuPG call takes one.
					destinationFile = decryptFile(inputFile, tmpDestinationFile, String.valueOf(password));
					waitingDialog.dispose();

					// Null here means the private decryptFile caught an IOException or
					// InterruptedException and already logged it.
					if (destinationFile == null) {
						Util.showErrorDialog(parentFrame, Messages.getString("FileDecryptError"), false);
					}
				} catch (GpgException e) {
					waitingDialog.dispose();
					Util.showTextareaErrorDialog(parentFrame, Messages.getString("FileDecryptGPGError"), e.getMessage(),
					    false);
				}

				// Returning from inside the APPROVE case ends the loop whatever the outcome; the
				// caller gets null on any failure.
				return destinationFile;

			case JFileChooser.CANCEL_OPTION:
				return null;
			}
		}
		return null;
	}

	/**
	 * True only when the gpgPath preference has at least one character that is not whitespace.
	 */
	public boolean isGPGConfigured() {
		return Constants.PreferencesNodes.MISCELLANEOUS.get("gpgPath", "").trim().length() > 0;
	}

	/**
	 * Closing the window is disabled, so the dialog ends only through its OK button; an empty
	 * field yields an empty array, not null.
	 */
	private char[] askForPassword(JFrame parentFrame) {
		JLabel label1 = new JLabel(Messages.getString("DecryptPasswort1"));
		JLabel label2 = new JLabel(Messages.getString("DecryptPasswort2"));
		JLabel label3 = new JLabel(Messages.getString("DecryptPasswort3"));

		JPasswordField passwordField = new JPasswordField(10);
		passwordField.setName("passwordField");

		Object[] options = { label1, label2, label3, passwordField };
		JOptionPane optionPane = new JOptionPane(options, JOptionPane.INFORMATION_MESSAGE);
		JDialog dialog = optionPane.createDialog(parentFrame, Messages.getString("DecryptPasswortTitle"));
		// Because the dialog is modal, setVisible blocks until it is dismissed, and only then is
		// the typed password read.
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setVisible(true);

		return passwordField.getPassword();
	}

	/**
	 * Entschlüsselt die uebergebene Datei mithilfe von gpg und speichert sie in
	 * destFile ab
	 *
	 * @return die entschluesselte Datei oder null bei einem Fehler
	 */
	private File decryptFile(File srcFile, File destFile, String password) throws GpgException {

		// Passes the shared progressBar, so it must be set first. IOException and
		// InterruptedException are logged and turned into null, while GpgException goes up to the
		// caller.
		GnuPG gnuPG = new GnuPG();
		try {
			return gnuPG.decrypt(
		    		progressBar, 
		    		Constants.PreferencesNodes.MISCELLANEOUS.get("gpgPath", ""),
		    		srcFile, 
		    		destFile,
		    		password);
		} catch (IOException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			return null;
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			return null;
		}
	}
}
