package de.alvivik.jupdate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The application's updater. It reads an update descriptor from the update server, lets the
 * application decide on the version it names, then downloads the update archive (a zip file)
 * and installs its entries into the application's folder.
 * <p>
 * The descriptor is a small XML file whose root names the application and whose child elements
 * carry the version values and the archive's file name (relative to the descriptor's URL):
 * <pre>
 * &lt;update application="apollo"&gt;
 *     &lt;major&gt;1&lt;/major&gt;
 *     &lt;minor&gt;0&lt;/minor&gt;
 *     &lt;build&gt;2&lt;/build&gt;
 *     &lt;archive&gt;apolloUpdate1.zip&lt;/archive&gt;
 * &lt;/update&gt;
 * </pre>
 * Each file of the archive is first written beside its target (with the suffix
 * {@value #STAGED_SUFFIX}) and then moved over it. A target that cannot be replaced while the
 * application runs keeps its staged copy until {@link #finishUpdate()} replaces it at exit.
 */
public final class JUpdate {

    private static final Logger logger = Logger.getLogger( JUpdate.class );

    /**
     * The suffix of a file written beside the file it replaces.
     */
    private static final String STAGED_SUFFIX = ".jupdate";

    /**
     * Milliseconds to wait for a connection to the update server.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    /**
     * Milliseconds to wait for data from the update server.
     */
    private static final int READ_TIMEOUT = 30000;

    /**
     * The size of the buffer for downloading and installing.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * The replacements left for {@link #finishUpdate()}: the staged file for each target file.
     */
    private static final Map<Path, Path> pendingReplacements = new LinkedHashMap<Path, Path>();

    /**
     * No instances: all members are static.
     */
    private JUpdate() {
    }

    /**
     * Checks for an update and installs it if the listener wants it. Runs on the caller's thread
     * and reports every step to the listener; any failure ends the run with
     * {@link UpdateListener#errorOccured(String)}.
     *
     * @param descriptor the URL of the update descriptor
     * @param applicationName the application the descriptor must be meant for
     * @param proxy the proxy for all connections to the update server
     * @param installDir the folder into which the archive's entries are installed
     * @param listener receives the progress and decides on the version
     */
    public static void checkForUpdate( URL descriptor, String applicationName, ProxySettings proxy, File installDir, UpdateListener listener ) {
        try {
            Proxy connectionProxy = proxy.toProxy();
            URLConnection connection = openConnection( descriptor, connectionProxy );
            connection.connect();
            listener.startDownloadingUpdateScript();

            ApplicationVersionInformation versionInformation;
            try ( InputStream in = openStream( connection ) ) {
                versionInformation = readDescriptor( in, applicationName );
            }
            if ( !listener.checkVersion( versionInformation ) ) {
                return;
            }

            URL archiveLocation = new URL( descriptor, versionInformation.getInformation( "archive" ) );
            File archive = File.createTempFile( "jupdate", ".zip" );
            try {
                download( archiveLocation, connectionProxy, archive, listener );
                install( archive, installDir, listener );
            }
            finally {
                if ( !archive.delete() ) {
                    archive.deleteOnExit();
                }
            }
            listener.installFinished();
        }
        catch ( IOException | RuntimeException | ParserConfigurationException | SAXException ex ) {
            logger.error( "Update from " + descriptor + " failed", ex );
            listener.errorOccured( ex.getMessage() != null ? ex.getMessage() : ex.toString() );
        }
    }

    /**
     * Replaces the files that the last installation could not replace while the application ran.
     * Does nothing when nothing is pending.
     *
     * @throws IOException if a file still cannot be replaced; its staged copy is left in place
     */
    public static void finishUpdate() throws IOException {
        Map<Path, Path> pending;
        synchronized ( pendingReplacements ) {
            pending = new LinkedHashMap<Path, Path>( pendingReplacements );
            pendingReplacements.clear();
        }
        IOException failure = null;
        for ( Map.Entry<Path, Path> replacement : pending.entrySet() ) {
            try {
                Files.move( replacement.getValue(), replacement.getKey(), StandardCopyOption.REPLACE_EXISTING );
                logger.info( "Update finished for " + replacement.getKey() );
            }
            catch ( IOException ex ) {
                if ( failure == null ) {
                    failure = new IOException( "Could not finish the update of " + replacement.getKey() + ", the new file is " + replacement.getValue() );
                }
                failure.addSuppressed( ex );
            }
        }
        if ( failure != null ) {
            throw failure;
        }
    }

    /**
     * Opens a connection with the timeouts of this class.
     *
     * @param location the URL to open
     * @param proxy the proxy to connect through
     * @return the connection, not yet connected
     * @throws IOException if the connection cannot be created
     */
    private static URLConnection openConnection( URL location, Proxy proxy ) throws IOException {
        URLConnection connection = location.openConnection( proxy );
        connection.setConnectTimeout( CONNECT_TIMEOUT );
        connection.setReadTimeout( READ_TIMEOUT );
        connection.setUseCaches( false );
        return connection;
    }

    /**
     * Returns the body of a connection's response.
     *
     * @param connection the connection
     * @return the body
     * @throws IOException if the server answers with anything but success
     */
    private static InputStream openStream( URLConnection connection ) throws IOException {
        if ( connection instanceof HttpURLConnection ) {
            HttpURLConnection http = ( HttpURLConnection ) connection;
            int code = http.getResponseCode();
            if ( code != HttpURLConnection.HTTP_OK ) {
                throw new IOException( "Server answered " + code + " " + http.getResponseMessage() + " for " + connection.getURL() );
            }
        }
        return connection.getInputStream();
    }

    /**
     * Reads an update descriptor.
     *
     * @param in the descriptor's content
     * @param applicationName the application the descriptor must be meant for
     * @return its values
     * @throws IOException if it cannot be read or is not meant for the application
     * @throws ParserConfigurationException if no XML parser is available
     * @throws SAXException if it is no well-formed XML
     */
    private static ApplicationVersionInformation readDescriptor( InputStream in, String applicationName ) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Element root = builder.parse( in ).getDocumentElement();

        if ( !root.getAttribute( "application" ).equals( applicationName ) ) {
            throw new IOException( "The update descriptor is not meant for " + applicationName );
        }
        Map<String, String> values = new HashMap<String, String>();
        for ( Node child = root.getFirstChild(); child != null; child = child.getNextSibling() ) {
            if ( child.getNodeType() == Node.ELEMENT_NODE ) {
                values.put( child.getNodeName(), child.getTextContent().trim() );
            }
        }
        return new ApplicationVersionInformation( values );
    }

    /**
     * Downloads the update archive.
     *
     * @param location the URL of the archive
     * @param proxy the proxy to connect through
     * @param archive the file to write it to
     * @param listener receives the progress
     * @throws IOException if the download fails
     */
    private static void download( URL location, Proxy proxy, File archive, UpdateListener listener ) throws IOException {
        URLConnection connection = openConnection( location, proxy );
        try ( InputStream in = openStream( connection ); OutputStream out = Files.newOutputStream( archive.toPath() ) ) {
            long length = connection.getContentLengthLong();
            listener.startDownloadUpdate( ( length > 0 ) && ( length <= Integer.MAX_VALUE ) ? ( int ) length : 0 );

            long start = System.nanoTime();
            long downloaded = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ( ( read = in.read( buffer ) ) != -1 ) {
                out.write( buffer, 0, read );
                downloaded += read;
                listener.currentlyDownloadedBytes( downloaded, speed( downloaded, start ) );
            }
        }
    }

    /**
     * Installs the entries of the update archive into the installation folder.
     *
     * @param archive the downloaded archive
     * @param installDir the installation folder
     * @param listener receives the progress
     * @throws IOException if the archive cannot be read or a file cannot be written
     */
    private static void install( File archive, File installDir, UpdateListener listener ) throws IOException {
        Path base = installDir.toPath().toAbsolutePath().normalize();
        try ( ZipFile zip = new ZipFile( archive ) ) {
            listener.startInstallingUpdate( zip.size() );
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while ( entries.hasMoreElements() ) {
                ZipEntry entry = entries.nextElement();
                Path target = base.resolve( entry.getName() ).normalize();
                if ( !target.startsWith( base ) ) {
                    throw new IOException( "The archive entry " + entry.getName() + " lies outside of " + base );
                }
                listener.startNextEntry( entry.getName(), entry.isDirectory() ? 0 : Math.max( 0, entry.getSize() ), entry.isDirectory() );
                if ( entry.isDirectory() ) {
                    Files.createDirectories( target );
                }
                else {
                    Files.createDirectories( target.getParent() );
                    Path staged = target.resolveSibling( target.getFileName() + STAGED_SUFFIX );
                    try ( InputStream in = zip.getInputStream( entry ) ) {
                        writeEntry( in, staged, listener );
                    }
                    replace( staged, target );
                }
            }
        }
    }

    /**
     * Writes an entry's content to its staged file.
     *
     * @param in the entry's content
     * @param staged the file to write
     * @param listener receives the progress
     * @throws IOException if the file cannot be written
     */
    private static void writeEntry( InputStream in, Path staged, UpdateListener listener ) throws IOException {
        try ( OutputStream out = Files.newOutputStream( staged ) ) {
            long start = System.nanoTime();
            int written = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ( ( read = in.read( buffer ) ) != -1 ) {
                out.write( buffer, 0, read );
                written += read;
                listener.currentlyInstalledBytes( written, speed( written, start ) );
            }
        }
    }

    /**
     * Moves a staged file over its target, or leaves it for {@link #finishUpdate()} if the target
     * cannot be replaced now.
     *
     * @param staged the staged file
     * @param target the file it replaces
     */
    private static void replace( Path staged, Path target ) {
        try {
            Files.move( staged, target, StandardCopyOption.REPLACE_EXISTING );
            synchronized ( pendingReplacements ) {
                pendingReplacements.remove( target );
            }
        }
        catch ( IOException ex ) {
            logger.info( target + " cannot be replaced now, it is replaced at exit: " + ex );
            synchronized ( pendingReplacements ) {
                pendingReplacements.put( target, staged );
            }
        }
    }

    /**
     * Computes an average speed.
     *
     * @param bytes the bytes transferred since the start
     * @param start the start, from {@link System#nanoTime()}
     * @return kilobytes per second, rounded to two decimals
     */
    private static double speed( long bytes, long start ) {
        double seconds = Math.max( System.nanoTime() - start, 1000000L ) / 1e9d;
        return Math.round( bytes / 1024d / seconds * 100d ) / 100d;
    }

}
