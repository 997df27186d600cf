package de.alvivik.tools;

import de.alvivik.apollo.GpgException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Runs the GnuPG executable as a child process to decrypt a file, reporting progress on a
 * JProgressBar.
 */
public class GnuPG {
    static final Logger logger = Logger.getLogger(GnuPG.class);
	private JProgressBar progressBar;

    /**
     * This method will decrypt a file encrpyted with GnuPG, using a passphrase.
     * 
     * @param progressBar
     *            The progress bar for displaying the progress
     * @param gpgPath
     *            The executable for GnuPG
     * @param encryptedFile
     *            The encrypted file
     * @param outputFile
     *            The output file
     * @param passPhrase
     *            The passphrase to use
     * @return Returns the generated output file if the method was successfull.
     * @throws IOException
     *             Is thrown if any IO errors occur while reading/writing or
     *             executing the GnuPG executable.
     * @throws GpgException
     *             Is thrown if errors occured while decrypting the file. (e.g.
     *             passphrase is incorrect).
     * @throws InterruptedException
     *             Is thrown if waiting for the GnuPG process was interrupted.
     */
    public File decrypt(JProgressBar progressBar, String gpgPath, File encryptedFile, File outputFile, String passPhrase) throws IOException, InterruptedException, GpgException {
		this.setProgressBar(progressBar);
		// normally JProgressBar uses only integer values, so we divide the file size in bytes by 4096
		// to don't exceed the max. possible value Integer.MAX_INT
		getProgressBar().setMaximum((int) (encryptedFile.length() / 4096));
        // Passing the command as an array keeps paths containing spaces as single arguments.
        // "--passphrase-fd 0" makes gpg read the passphrase from its standard input, and "--batch"
        // keeps it from prompting.
        String[] command = {gpgPath, "--passphrase-fd", "0", "--batch", "--decrypt", encryptedFile.getAbsolutePath()};
		Process process = Runtime.getRuntime().exec(command);
		// Standard output and standard error are drained on their own threads; a full pipe would
		// otherwise block gpg, and waitFor() would never return.
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(outputFile);
		} catch (IOException e) {
			process.destroy();
			throw e;
		}
		ProcessInputStream outputStreamWriter = new ProcessInputStream(process.getInputStream(), fileOutputStream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ProcessInputStream errorStreamWriter = new ProcessInputStream(process.getErrorStream(), baos);
		errorStreamWriter.reportsProgress = false;
		outputStreamWriter.start();
		errorStreamWriter.start();
		BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		bufferedWriter.write(passPhrase);
		// Closing standard input ends the passphrase input, so this must happen before waitFor().
		bufferedWriter.close();
		int exitCode = process.waitFor();
		// Joining the copy threads ensures the output file is completely written and closed, and
		// baos holds the whole error text, before either is checked.
		outputStreamWriter.join();
		errorStreamWriter.join();
		// This fails when gpg exits non-zero or when copying its output hit an IOException.
		if (exitCode != 0 || outputStreamWriter.hasSuccessfullEnded() == false) {
            String message = baos.toString();

			// we got an error
            GpgException ex = new GpgException(message);
            // The logged command line holds no passphrase, because the passphrase goes through
            // standard input.
            StringBuffer f = new StringBuffer();
            f.append("executable string: ");
            for (int positionBuilder = 0; positionBuilder < command.length; positionBuilder++) {
                f.append(command[positionBuilder]);
                f.append(" ");
            }
            f.append("\ngpg error string: ");
            f.append(message);
            logger.error(f.toString(), ex);
            throw ex;
		}
        return outputFile;
    }

	/**
	 * This class will read the data from an InputStream and write it to
	 * another stream.
	 */
	private class ProcessInputStream extends Thread {
		/**
		 * One buffer is read per progress step, matching the 4096 divisor used for the progress
		 * maximum. Example: a 10,000-byte file gives a maximum of 2.
		 */
		static final int BUFFER_SIZE = 4096;
		private InputStream inputStream;
		private OutputStream outputStream;
		private boolean successfullEnd;
		private boolean reportsProgress = true;

		ProcessInputStream(InputStream inputstream, OutputStream outputFile) {
			setInputStream(new BufferedInputStream( inputstream ,
														BUFFER_SIZE));
			setOutputStream(new BufferedOutputStream(
														outputFile, BUFFER_SIZE));

		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			int bytesRead;
			byte[] buf = new byte[BUFFER_SIZE];
			try {
				while ((bytesRead = getInputStream().read(buf, 0, BUFFER_SIZE)) != -1) {
					getOutputStream().write(buf, 0, bytesRead);
					// Every read of up to 4096 bytes on the output stream advances the bar one step.
					if (reportsProgress) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								int nextValue = GnuPG.this.getProgressBar().getValue() + 1;
								// ensure that the nextValue is not greater than the maximum
								// defined
								// otherwise we get an IllegalArgumentException.
								if (nextValue < GnuPG.this.getProgressBar().getMaximum()) {
									GnuPG.this.getProgressBar().setValue(nextValue);
								}
							}
						});
					}
				}
				// the last value read may increase the bytes read over the
				// desired amount. please see above (near progressBar.getValue())
				// why we do so.
				if (reportsProgress) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							GnuPG.this.getProgressBar().setValue(GnuPG.this.getProgressBar().getMaximum());
						}
					});
				}
				// decrypt() reads this flag only after join(), so the value is final by then.
				successfullEnd = true;
			} catch (IOException e) {
                logger.error(e.getMessage(), e.fillInStackTrace());
				// we got an error.
				successfullEnd = false;
			}
			// Both streams are closed after EOF or an error, which also closes the output file.
			try {
				// clean up
				getInputStream().close();
				getOutputStream().close();
			} catch (IOException e) {
                // I don't need the cleanup up :)
                logger.warn(e.getMessage(), e.fillInStackTrace());
			}
		}

		private InputStream getInputStream() {
			return inputStream;
		}

		private void setInputStream(InputStream inputStream) {
			// The stream is kept only when Util.checkObject accepts it; otherwise the field stays
			// null.
			if (Util.checkObject(inputStream)) {
				this.inputStream = inputStream;
			}
		}

		private OutputStream getOutputStream() {
			return outputStream;
		}

		private void setOutputStream(OutputStream outputStream) {
			if (Util.checkObject(outputStream)) {
				this.outputStream = outputStream;
			}
		}
		boolean hasSuccessfullEnded() {
			return successfullEnd;
		}

	}

	/**
	 * @return Returns the progressBar.
	 */
	JProgressBar getProgressBar() {
		return progressBar;
	}
	/**
	 * @param progressBar
	 *            The progressBar to set.
	 */
	private void setProgressBar(JProgressBar progressBar) {
		// A value rejected by Util.checkObject leaves the previous bar in place.
		if (Util.checkObject(progressBar)) {
			this.progressBar = progressBar;
		}
	}
}
