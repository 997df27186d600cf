package de.alvivik.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for a file chooser which accepts directories and files with one extension.
 */
public class StandardFileFilter extends FileFilter {
    /**
     * The accepted extension, without the dot.
     */
    private String extension;
    /**
     * The description shown in the file chooser.
     */
    private String description;

    /**
     * Constructor.
     * 
     * @param extension
     *            The accepted extension, without the dot.
     * @param description
     *            The description shown in the file chooser.
     */
    public StandardFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    /**
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    /**
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    public String getDescription() {
        return description;
    }
}
