package de.alvivik.jupdate;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The HTTP proxy through which {@link JUpdate} reaches the update server, as the application's
 * settings give it.
 */
public class ProxySettings {

    /**
     * <code>true</code> if the connections go through the proxy.
     */
    private final boolean useProxy;

    /**
     * The host name or address of the proxy.
     */
    private final String host;

    /**
     * The port of the proxy, as entered in the settings.
     */
    private final String port;

    /**
     * Creates the proxy settings.
     *
     * @param useProxy <code>true</code> if the connections go through the proxy
     * @param host the host name or address of the proxy
     * @param port the port of the proxy
     */
    public ProxySettings( boolean useProxy, String host, String port ) {
        this.useProxy = useProxy;
        this.host = host;
        this.port = port;
    }

    /**
     * Returns the proxy to open connections with.
     *
     * @return {@link Proxy#NO_PROXY} when no proxy is used, otherwise the HTTP proxy at host and port
     * @throws IllegalArgumentException if the proxy is used and its host is empty or its port is no valid port number
     */
    Proxy toProxy() {
        if ( !useProxy ) {
            return Proxy.NO_PROXY;
        }
        if ( ( host == null ) || ( host.trim().length() == 0 ) ) {
            throw new IllegalArgumentException( "No proxy host given" );
        }
        int portNumber;
        try {
            portNumber = Integer.parseInt( port == null ? "" : port.trim() );
        }
        catch ( NumberFormatException ex ) {
            throw new IllegalArgumentException( "Invalid proxy port: " + port );
        }
        return new Proxy( Proxy.Type.HTTP, new InetSocketAddress( host.trim(), portNumber ) );
    }

}
