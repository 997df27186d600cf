/*
 * Checks a remote server for a newer build of the application and, if the user agrees, shows the
 * progress of downloading and installing it. A static entry point builds an instance in background
 * or foreground mode. start either runs the instance on a new thread or hands it to a waiting
 * dialog as its Runnable. run builds the descriptor URL and passes this object to
 * JUpdate.checkForUpdate as listener. The library then calls back: startDownloadingUpdateScript
 * marks the connection, checkVersion decides whether to go on and swaps in a progress dialog, and
 * the download, entry and install callbacks drive two progress bars and three labels. The shared
 * waitingDialog field is disposed when the search ends, and the no-new-version notice appears only
 * in foreground mode.
 */
package de.alvivik.apollo;

import de.alvivik.jupdate.ApplicationVersionInformation;
import de.alvivik.jupdate.JUpdate;
import de.alvivik.jupdate.ProxySettings;
import de.alvivik.jupdate.UpdateListener;
import de.alvivik.tools.ApplicationVersion;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * One instance serves as the Runnable of the search thread and as the UpdateListener for JUpdate
 * callbacks, so all callbacks share this instance's fields.
 */
public class Update implements Runnable
        , UpdateListener
{

    private static final Logger logger = Logger.getLogger( Update.class );

    /**
     * Parent of every dialog and message box shown during the search.
     */
    private JFrame owner            = null;
    /**
     * True for the startup search: the search runs on its own thread and the no-new-version notice
     * is not shown.
     */
    private boolean searchInBackground;
    /**
     * Holds first the indeterminate waiting dialog (foreground only), then the progress dialog
     * built in checkVersion; it stays null in background mode until an update is accepted.
     */
    private JDialog waitingDialog   = null;
    /**
     * Set only by startDownloadingUpdateScript; errorOccured uses it to tell a failed connection
     * from a later failure.
     */
    private boolean connectionSucessfull;

    /**
     * Status label of the foreground waiting dialog; it is null in background mode, hence the null
     * check in startDownloadingUpdateScript.
     */
    private JLabel foregroundDialogBottomLabel      = null;

    /**
     * These five widgets are created by initDialogContent. The download and install callbacks use
     * them without null checks, so those callbacks may only arrive after checkVersion has accepted
     * an update.
     */
    private JLabel downloadDialogTopLabel           = null;
    private JLabel downloadDialogMiddleLabel        = null;
    private JLabel downloadDialogBottomLabel        = null;
    /**
     * Counts install entries; its maximum is numberOfFiles + 1.
     */
    private JProgressBar completeProgressBar        = null;
    /**
     * Tracks the bytes of the current download or of the file being extracted.
     */
    private JProgressBar partProgressBar            = null;

    /**
     * Size in megabytes of whatever part is in progress: first the whole download, then each
     * extracted file in turn.
     */
    private double completeDownloadableMBs          = 0.0d;

    /**
     * Constructor of this Class.
     * @param backgroundSearch the boolean says that this searcher runs in the backhround (no informaion that there is no update available)
     * @param owner the owenr of all dialgos that arises during this seraching process.
     * @see #start()
     */
    private Update( boolean backgroundSearch, JFrame owner ) {
        setSearchInBackground( backgroundSearch );
        setOwner( owner );
        // Starts false, so an error raised before the script download is reported as a connection
        // error.
        setConnectionSucessfull( false );
    }

    /**
     * Starts the search for updates, either in a background thread or behind a waiting dialog.
     * @see #run()
     * @see #Update(boolean, JFrame)
     */
    public void start() {
        // Background mode shows no dialog and calls run directly on the new thread.
        if ( isSearchInBackground() ) {
            new Thread( this, "backgroundUpdateThread" ).start();
        }
        else {
            // No progress is known while connecting, so the bar is indeterminate.
            JProgressBar progressBar = new JProgressBar();
            progressBar.setIndeterminate( true );
            JLabel labelBottom = new JLabel( Messages.getString( "UpdateConnect" ) );
            setForegroundDialogBottomLabel( labelBottom );
            // The dialog receives this object as Runnable and a thread name, together with the
            // label that startDownloadingUpdateScript later rewrites.
            setWaitingDialog( Util.createWaitingDialog( Messages.getString( "UpdateDialogTitle" )
                    , new JLabel( Messages.getString( "UpdateSearchVersion" ) )
                    , getForegroundDialogBottomLabel()
                    , progressBar
                    , getOwner()
                    , this
                    , "foregroundUpdateThread"
                    ));
            getWaitingDialog().setVisible( true );
        }
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        URL remoteUpdateFolderPath;
        try {
            // The base location comes from the MISCELLANEOUS preferences, with a built-in default.
            // The descriptor name is appended after a slash, so a stored base "a/b" yields
            // "a/b/apolloUpdate1.xml", and a base that ends in a slash yields a double slash.
            remoteUpdateFolderPath = new URL( Constants.PreferencesNodes.MISCELLANEOUS.get( "updateLocation", "http://www.updates.example/update" ) + "/apolloUpdate1.xml" );
        }
        catch ( MalformedURLException ex ) {
            logger.error( ex.getMessage(), ex.fillInStackTrace() );
            // A waiting dialog exists only in foreground mode, hence the null check.
            if ( getWaitingDialog() != null ) {
                getWaitingDialog().dispose();
            }
            Util.showErrorDialog( getOwner(), Messages.getString( "UpdateGeneralError" ), false );
            return ;
        }
        // The absolute form of new File("") is the process's working directory. This instance is
        // passed as listener, which is how the callbacks below are reached.
        JUpdate.checkForUpdate( remoteUpdateFolderPath, "apollo" , configProxySettings(), new File("").getAbsoluteFile(), this  );
    }

    /**
     * Reads the proxy switch, host and port from preferences, defaulting to off with an empty host
     * and port. The port is passed on as an unparsed string.
     */
    private ProxySettings configProxySettings() {
        Preferences prefs = Constants.PreferencesNodes.MISCELLANEOUS;
        return new ProxySettings( prefs.getBoolean( "useHttpProxy", false ), prefs.get( "httpProxyHost", "" ), prefs.get( "httpProxyPort", "" ) );
    }

    /**
     * A version counts as newer only when the major numbers match and the server build is greater.
     * For example, local 2/40 with server 2/41 gives true, but server 3/1 gives false, so a
     * different major version is never offered. A missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException out of checkVersion.
     */
    private boolean checkIfVersionOnServerIsNewer( ApplicationVersionInformation versionInformation ) {

        int serverMajor = Integer.parseInt( versionInformation.getInformation( "major" ) );
        int serverBuild = Integer.parseInt( versionInformation.getInformation( "build" ) );

        if ( ( serverMajor == ApplicationVersion.getMajor() ) && ( serverBuild > ApplicationVersion.getBuildNumber() ) ) {
            return true;
        }
        else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#startDownloadingUpdateScript()
     */
    public void startDownloadingUpdateScript() {
        // The server was reached, so errorOccured now reports any later error as a general error.
        setConnectionSucessfull( true );
        if ( getForegroundDialogBottomLabel() != null ) {
            getForegroundDialogBottomLabel().setText( Messages.getString( "UpdateDownloadScript" ) );
        }
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#checkVersion(de.alvivik.jupdate.ApplicationVersionInformation)
     */
    public boolean checkVersion( ApplicationVersionInformation versionInformation ) {
        if ( checkIfVersionOnServerIsNewer( versionInformation ) ) {

            // Dispose the currently visible dialog.
            if ( getWaitingDialog() != null ) {
                getWaitingDialog().dispose();
            }

            // Only YES goes on to the download; NO and closing the box return false at once and
            // skip the no-new-version notice.
            int userChoice = JOptionPane.showConfirmDialog( getOwner(), Messages.getString( "UpdateNewVersionAvailable" ), Messages.getString( "UpdateDialogTitle" ), JOptionPane.YES_NO_OPTION );
            boolean update = false;
            switch ( userChoice ) {
            case JOptionPane.YES_OPTION:
                update = true;
            break;
            case JOptionPane.NO_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return false;
            }
            if ( update ) {

                // Init dialog
                setWaitingDialog( new JDialog( getOwner(), Messages.getString( "UpdateDialogTitle" ), true ) );
                // The window's close button is ignored; the dialog goes away only through
                // installFinished or errorOccured.
                getWaitingDialog().setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );

                // Init initDialogContent
                getWaitingDialog().setContentPane( initDialogContent() );

                getWaitingDialog().pack();
                // pack supplies the height, and the width is then fixed at 400 pixels.
                getWaitingDialog().setSize( new Dimension( 400, getWaitingDialog().getPreferredSize().height ) );
                Util.setWindowMiddle( getWaitingDialog() );

                // setVisible(true) on a modal dialog blocks its caller. Queuing it on the event
                // thread lets checkVersion return true at once, so the library can go on
                // downloading while the dialog shows.
                SwingUtilities.invokeLater( new Runnable() { public void run() {
                    getWaitingDialog().setVisible( true );
                }} );

            // Returning true tells the library to go on with the update.
            return true;
            }
        }

        // Reached when no newer version exists. In background mode waitingDialog is still null, so
        // nothing is disposed or shown.
        if ( getWaitingDialog() != null ) {
            getWaitingDialog().dispose();
            if ( !isSearchInBackground() ) { // Dont show this, it its a search on start up
                Util.showInformationDialog( getOwner(), Messages.getString( "UpdateNoNewVersion" ) );
            }
        }
        return false;
    }

    /**
     * Builds a vertical stack: the overall label and bar, a 15-pixel gap, the current-operation
     * label and bar, then a status label. It sets the five widget fields that the callbacks use.
     */
    private Container initDialogContent() {

        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        //Progress bar for all
        setDownloadDialogTopLabel( new JLabel( Messages.getString( "UpdateCompleteProcess" ) ) );
        // BoxLayout on the Y axis lines children up by alignmentX, so every component uses 0.0f to
        // stay flush left.
        getDownloadDialogTopLabel().setAlignmentX( 0.0f );
        panel.add( getDownloadDialogTopLabel() );

        panel.add( Box.createRigidArea( new Dimension( 0, 2 ) ) );
        setCompleteProgressBar( new JProgressBar() );
        getCompleteProgressBar().setAlignmentX( 0.0f );
        panel.add( getCompleteProgressBar() );

        panel.add( Box.createRigidArea( new Dimension( 0, 15 ) ) );

        //Progress bar for current operations
        setDownloadDialogMiddleLabel( new JLabel( Messages.getString( "UpdateDownloadUpdate" ) ) );
        getDownloadDialogMiddleLabel().setAlignmentX( 0.0f );
        panel.add( getDownloadDialogMiddleLabel() );

        panel.add( Box.createRigidArea( new Dimension( 0, 2 ) ) );
        setPartProgressBar( new JProgressBar() );
        getPartProgressBar().setAlignmentX( 0.0f );
        panel.add( getPartProgressBar() );

        panel.add( Box.createRigidArea( new Dimension( 0, 2 ) ) );
        // The text is a single space rather than empty, so the label keeps a line of height when
        // the dialog is packed.
        setDownloadDialogBottomLabel( new JLabel( " " ) );
        getDownloadDialogBottomLabel().setAlignmentX( 0.0f );
        panel.add( getDownloadDialogBottomLabel() );

         return panel;
    }


    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#startDownloadUpdate(int)
     */
    public void startDownloadUpdate( int size ) {
        // The byte count is converted to megabytes through Util.round with two decimal places.
        setCompleteDownloadableMBs( Util.round( size / 1024d / 1024d, 2 ) );
        // The bar's maximum is the raw byte count, so currentlyDownloadedBytes can set byte values
        // directly.
        getPartProgressBar().setMaximum( size );
        // The arguments are done MB, total MB and speed; a space stands in for the speed before
        // any data has arrived.
        Object[] arguments = { "0", String.valueOf( getCompleteDownloadableMBs() ), " " };
        getDownloadDialogBottomLabel().setText( Messages.getString( "UpdateProcessString", arguments ) );
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#currentlyDownloadedBytes(long, double)
     */
    public void currentlyDownloadedBytes( long downloadedBytes, double speed ) {
        // The cast matches the int maximum set from size in startDownloadUpdate.
        getPartProgressBar().setValue( ( int ) downloadedBytes );

        double downloadedBytesInMB = Util.round( downloadedBytes / 1024d / 1024d, 2 );

        Object[] arguments = { String.valueOf( downloadedBytesInMB ), String.valueOf( getCompleteDownloadableMBs() ), String.valueOf( speed ) };
        getDownloadDialogBottomLabel().setText( Messages.getString( "UpdateProcessString", arguments ) );
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#startInstallingUpdate(int)
     */
    public void startInstallingUpdate( int numberOfFiles ) {
        // The download is complete, so the part bar is filled.
        getPartProgressBar().setValue( getPartProgressBar().getMaximum() );
        // Each entry adds one step and installFinished fills the rest. With 3 files the maximum is
        // 4, the values run 1, 2, 3, then reach 4 at the end.
        getCompleteProgressBar().setMaximum( numberOfFiles + 1 );
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#startNextEntry(java.lang.String, long, boolean)
     */
    public void startNextEntry( String filenameOfCurrentFile, long size, boolean isDirectory ) {
        getCompleteProgressBar().setValue( getCompleteProgressBar().getValue() + 1 );

        getPartProgressBar().setValue( 0 ); // Value is set in currentlyInstalledBytes.

        String bottomLabelText = null;
        if ( isDirectory ) {
            // Directories have no byte count, so the status label is blanked.
            getDownloadDialogMiddleLabel().setText( Messages.getString( "UpdateCreateDirectory", filenameOfCurrentFile ) );
            bottomLabelText = " ";
        }
        else {
            getDownloadDialogMiddleLabel().setText( Messages.getString( "UpdateExtractFile", filenameOfCurrentFile ) );
            // From here on the byte bar and completeDownloadableMBs describe this file alone, and
            // currentlyInstalledBytes measures against them.
            getPartProgressBar().setMaximum( ( int ) size );
            setCompleteDownloadableMBs( Util.round( size / 1024d / 1024d, 2 ) );
            bottomLabelText = Messages.getString( "UpdateProcessString", new Object[] { "0", String.valueOf( getCompleteDownloadableMBs() ), " " } );
        }
        getDownloadDialogBottomLabel().setText( bottomLabelText );

        // Short pause after each directory entry.
        if ( isDirectory ) {
            try {
                // The sleep blocks the thread that delivers the callback for half a second; an
                // interruption is only logged.
                Thread.sleep( 500l );
            }
            catch ( InterruptedException ex ) {
                logger.warn( ex.getMessage(), ex.fillInStackTrace() );
            }
        }

    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#currentlyInstalledBytes(int, double)
     */
    public void currentlyInstalledBytes( int installedBytes, double speed ) {
        getPartProgressBar().setValue( installedBytes );

        double installedBytesInMB = Util.round( installedBytes / 1024d / 1024d, 2 );
        Object[] arguments = { String.valueOf( installedBytesInMB ), String.valueOf( getCompleteDownloadableMBs() ), String.valueOf( speed ) };
        getDownloadDialogBottomLabel().setText( Messages.getString( "UpdateProcessString", arguments ) );
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#installFinished()
     */
    public void installFinished() {

        // The bar is filled and held for half a second before the dialog closes.
        getCompleteProgressBar().setValue( getCompleteProgressBar().getMaximum() );

        try {
            Thread.sleep( 500l );
        }
        catch ( InterruptedException ex ) {
            logger.warn( ex.getMessage(), ex.fillInStackTrace() );
        }

        // Relies on waitingDialog holding the progress dialog set up in checkVersion.
        getWaitingDialog().dispose();
        Util.showInformationDialog( getOwner(), Messages.getString( "UpdateComplete" ) );
    }

    /* (non-Javadoc)
     * @see de.alvivik.jupdate.UpdateListener#errorOccured(java.lang.String)
     */
    public void errorOccured( String exceptionMessage ) {
        // The library supplies only a message, so a new Throwable records the stack at the point
        // the error was reported.
        logger.error( exceptionMessage, new Throwable() );

        String ExceptionMessage = null;

        // An error before startDownloadingUpdateScript means the server was never reached.
        if ( !isConnectionSucessfull() ) {
            ExceptionMessage = Messages.getString( "UpdateConnectionError" );
        }
        else {
            ExceptionMessage = Messages.getString( "UpdateGeneralError" );
        }

        // Disposed through the event queue, after the download dialog that checkVersion queued
        // has been shown.
        if ( getWaitingDialog() != null ) {
            SwingUtilities.invokeLater( new Runnable() { public void run() {
                getWaitingDialog().dispose();
            }} );
        }
        // The error box appears in both modes, including the background search.
        Util.showErrorDialog( getOwner(), ExceptionMessage, false );
    }

    /**
     * Executes this Update Class with the background update search.
     * @param owner the owner of all dialogs that arises.
     * @see #foregroundSearch(JFrame)
     */
    public static void backgroundSearch( JFrame owner ) {
        // The startup variant shows no waiting dialog; the user sees something only if an update
        // exists or an error occurs.
        new Update( true, owner ).start();
    }

    /**
     * Executes this Update Class with the foreground update search.
     * @param owner the owner of all dialogs that arises.
     */
    public static void foregroundSearch( JFrame owner ) {
        new Update( false, owner ).start();
    }

    private JFrame getOwner() {
        return owner;
    }

    private void setOwner( JFrame owner ) {
        // When Util.checkObject rejects the value, the field keeps its previous value; the other
        // object setters below follow the same rule.
        if ( Util.checkObject( owner ) ) {
            this.owner = owner;
        }
    }

    private boolean isSearchInBackground() {
        return searchInBackground;
    }

    private void setSearchInBackground( boolean searchInBackground ) {
        this.searchInBackground = searchInBackground;
    }

    /**
     * Package-private, unlike the other accessors, so code in the same package can reach the
     * dialog that is currently active.
     */
    JDialog getWaitingDialog() {
        return waitingDialog;
    }

    private void setWaitingDialog( JDialog waitingDialog ) {
        // Because a rejected value leaves the old dialog in place, replacing it in checkVersion
        // depends on the new JDialog passing this check.
        if ( Util.checkObject( waitingDialog ) ) {
            this.waitingDialog = waitingDialog;
        }
    }

    private boolean isConnectionSucessfull() {
        return connectionSucessfull;
    }

    private void setConnectionSucessfull( boolean connectionSucessfull ) {
        this.connectionSucessfull = connectionSucessfull;
    }

    private JLabel getForegroundDialogBottomLabel() {
        return foregroundDialogBottomLabel;
    }

    private void setForegroundDialogBottomLabel( JLabel foregroundDialogBottomLabel ) {
        if ( Util.checkObject( foregroundDialogBottomLabel ) ) {
            this.foregroundDialogBottomLabel = foregroundDialogBottomLabel;
        }
    }

    private JProgressBar getCompleteProgressBar() {
        return completeProgressBar;
    }

    private void setCompleteProgressBar( JProgressBar completeProgressBar ) {
        if ( Util.checkObject( completeProgressBar ) ) {
            this.completeProgressBar = completeProgressBar;
        }
    }

    private JLabel getDownloadDialogBottomLabel() {
        return downloadDialogBottomLabel;
    }

    private void setDownloadDialogBottomLabel( JLabel downloadDialogBottomLabel ) {
        if ( Util.checkObject( downloadDialogBottomLabel ) ) {
            this.downloadDialogBottomLabel = downloadDialogBottomLabel;
        }
    }

    private JLabel getDownloadDialogMiddleLabel() {
        return downloadDialogMiddleLabel;
    }

    private void setDownloadDialogMiddleLabel( JLabel downloadDialogMiddleLabel ) {
        if ( Util.checkObject( downloadDialogMiddleLabel ) ) {
            this.downloadDialogMiddleLabel = downloadDialogMiddleLabel;
        }
    }

    private JLabel getDownloadDialogTopLabel() {
        return downloadDialogTopLabel;
    }

    private void setDownloadDialogTopLabel( JLabel downloadDialogTopLabel ) {
        if ( Util.checkObject( downloadDialogTopLabel ) ) {
            this.downloadDialogTopLabel = downloadDialogTopLabel;
        }
    }

    private JProgressBar getPartProgressBar() {
        return partProgressBar;
    }

    private void setPartProgressBar( JProgressBar partProgressBar ) {
        if ( Util.checkObject( partProgressBar ) ) {
            this.partProgressBar = partProgressBar;
        }
    }

    private double getCompleteDownloadableMBs() {
        return completeDownloadableMBs;
    }

    private void setCompleteDownloadableMBs( double completeDownloadableMBs ) {
        this.completeDownloadableMBs = completeDownloadableMBs;
    }

}
