/*
 * A checked exception holding a gpg error message, which Encryption shows in an error dialog.
 */
package de.alvivik.apollo;

/**
 * GPG Fehler
 */
@SuppressWarnings("serial")
public class GpgException extends Exception {
	public GpgException(String message) {
		super(message);
	}
}
