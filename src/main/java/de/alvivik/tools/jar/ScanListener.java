package de.alvivik.tools.jar;

import java.io.File;
import java.util.EventListener;
import java.util.jar.JarEntry;

/**
 * Progress callbacks from JarFileScanner, called on the scanning thread in this order: per file,
 * then per entry, then per non-directory entry.
 */
public interface ScanListener extends EventListener {
	
	/**
	 * wird gesendet, wenn der Scanner ein neues Jar-File aufgreift
	 * @param newFile
	 */
	public void newFileIsScanning(File newFile);
	/**
	 * wird gesendet, wenn der Scanner auf ein neue Klasse trifft
	 * @param className
	 */
	public void newClassIsScanning(String className);
	/**
	 * wird gesendet, wenn der Scanner den nächsten Eintrag aus einem Jar-File aufgreift
	 * @param nextEntry der Suchgegenstand
	 */
	public void nextEntry(JarEntry nextEntry);
}
