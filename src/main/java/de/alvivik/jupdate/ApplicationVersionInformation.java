package de.alvivik.jupdate;

import java.util.Collections;
import java.util.Map;

/**
 * The version information that an update descriptor gives for the application on the server:
 * the text of each child element of the descriptor's root, by element name (for example
 * <code>major</code>, <code>minor</code>, <code>build</code> and <code>archive</code>).
 *
 * @see JUpdate#checkForUpdate(java.net.URL, String, ProxySettings, java.io.File, UpdateListener)
 */
public class ApplicationVersionInformation {

    /**
     * The values of the descriptor, by element name.
     */
    private final Map<String, String> information;

    /**
     * Creates the version information.
     *
     * @param information the values of the descriptor, by element name
     */
    ApplicationVersionInformation( Map<String, String> information ) {
        this.information = Collections.unmodifiableMap( information );
    }

    /**
     * Returns a value of the update descriptor.
     *
     * @param key the name of the element, for example <code>major</code> or <code>build</code>
     * @return the trimmed text of the element, or <code>null</code> if the descriptor has no such element
     */
    public String getInformation( String key ) {
        return information.get( key );
    }

}
