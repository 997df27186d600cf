package de.alvivik.jupdate;

/**
 * Receives the progress of {@link JUpdate#checkForUpdate(java.net.URL, String, ProxySettings, java.io.File, UpdateListener)}.
 * All methods are called on the thread that runs the update check. Speeds are in kilobytes per second.
 */
public interface UpdateListener {

    /**
     * The connection to the update descriptor is made and its download starts. A failure before
     * this call is a failure to connect.
     */
    void startDownloadingUpdateScript();

    /**
     * Decides whether the version on the server is to be installed.
     *
     * @param versionInformation the values of the update descriptor
     * @return <code>true</code> to download and install the update, <code>false</code> to stop here
     */
    boolean checkVersion( ApplicationVersionInformation versionInformation );

    /**
     * The download of the update archive starts.
     *
     * @param size the size of the archive in bytes, 0 if the server does not tell it
     */
    void startDownloadUpdate( int size );

    /**
     * Progress of the archive download.
     *
     * @param downloadedBytes the bytes downloaded so far
     * @param speed the average speed of the download so far, in kilobytes per second
     */
    void currentlyDownloadedBytes( long downloadedBytes, double speed );

    /**
     * The archive is downloaded and its entries are installed next.
     *
     * @param numberOfFiles the number of entries (files and directories) in the archive
     */
    void startInstallingUpdate( int numberOfFiles );

    /**
     * The installation of the next entry of the archive starts.
     *
     * @param filenameOfCurrentFile the name of the entry in the archive
     * @param size the uncompressed size of the entry in bytes, 0 for a directory
     * @param isDirectory <code>true</code> if the entry is a directory
     */
    void startNextEntry( String filenameOfCurrentFile, long size, boolean isDirectory );

    /**
     * Progress of the current entry's installation.
     *
     * @param installedBytes the bytes of the current entry written so far
     * @param speed the average speed of writing the current entry so far, in kilobytes per second
     */
    void currentlyInstalledBytes( int installedBytes, double speed );

    /**
     * All entries of the archive are installed. Files that could not be replaced while the
     * application runs are replaced by {@link JUpdate#finishUpdate()}.
     */
    void installFinished();

    /**
     * The update check or installation failed and has stopped.
     *
     * @param exceptionMessage the description of the failure
     */
    void errorOccured( String exceptionMessage );

}
