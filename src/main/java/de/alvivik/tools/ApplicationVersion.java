package de.alvivik.tools;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Version numbers are read once from the "VersionInformation" resource bundle when the class
 * loads, and every member is static.
 */
public class ApplicationVersion {
    
    /**
     * The (internal) build number
     */
    private static int build = 0;
    /**
     * The minor version
     */
    private static int minorVersion = 0;
    /**
     * The major version 
     */
    private static int majorVersion = 0;
    /**
     * Some additional string
     */
    private static String additional = "";
    
    static {
        ResourceBundle versionBundle = ResourceBundle.getBundle("VersionInformation");
        // majorVersion, minorVersion and buildNumber are required: a missing key or a non-numeric
        // value throws during class initialization, and the class is then unusable.
        majorVersion = Integer.parseInt(versionBundle.getString("majorVersion"));
        minorVersion = Integer.parseInt(versionBundle.getString("minorVersion"));
        build = Integer.parseInt(versionBundle.getString("buildNumber"));
        try {
            // "additional" is optional; when the key is absent the value stays the empty string.
            additional = versionBundle.getString("additional");
        } catch (MissingResourceException e) {
            // ignore it
        }
    }
    
    /**
     * Retrieve the internal build number.
     * 
     * @return The (internal) build number
     */
    public static int getBuildNumber() {
        return build;
    }

    /**
     * Retrieve the major number
     * 
     * @return The major version
     */
    public static int getMajor() {
        return majorVersion;
    }

    /**
     * Retrieve the minor number
     * 
     * @return The minor version
     */
    public static int getMinor() {
        return minorVersion;
    }
    
    public static String getAdditional() {
        return additional;
    }

    /**
     * Return the version string.
     * 
     * @return A string representation of the version.
     */
    public static String getVersionString() {
        // The build number is not part of this string. Example: major 2, minor 1 and additional
        // "beta" give "2.1-beta"; with no additional value the result is "2.1".
        return new StringBuffer()
            .append(ApplicationVersion.getMajor())
            .append(".")
            .append(ApplicationVersion.getMinor())
            .append(ApplicationVersion.getAdditional().equals("") ? "" : ("-" + ApplicationVersion.getAdditional())).toString();
    }

    /**
     * Create the XML representation of the <code>ApplicationVersion</code> object.
     * <pre>
     * The XML representation looks like this:
     * &lt;ApplicationVersion
     *     Major="aMajorVersion"
     *     Minor="aMinorVersion" 
     *     Build="aBuildNumber"
     *     Additional="anAdditionalString" /&gt;
     * </pre>
     * @param document
     *            The root <code>Document</code> the element belongs to.
     * 
     * @return The XML element representing the <code>ApplicationVersion</code>
     *         object.
     */
    public static Element toXML(Document document) {
        // A null document yields null rather than an exception.
        if (document == null) {
            return null;
        }
        Element result = document.createElement("ApplicationVersion");
        result.setAttribute("Major", String.valueOf(ApplicationVersion.getMajor()));
        result.setAttribute("Minor", String.valueOf(ApplicationVersion.getMinor()));
        result.setAttribute("Build", String.valueOf(ApplicationVersion.getBuildNumber()));
        // The Additional attribute is always written, as an empty string when there is no value.
        result.setAttribute("Additional", ApplicationVersion.getAdditional());
        return result;
    }
}
