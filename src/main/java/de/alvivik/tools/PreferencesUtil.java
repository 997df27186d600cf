package de.alvivik.tools;

import java.util.prefs.Preferences;

/**
 * Access to the user preferences of the application.
 */
public class PreferencesUtil {
    /**
     * Only static methods.
     */
    private PreferencesUtil() {
    }

    /**
     * Get a node of the user preferences.
     * 
     * @param clazz
     *            The class whose package names the node.
     * @param path
     *            The path of the child node, "" for the package's node itself.
     * @return The preferences node.
     */
    public static Preferences node(Class clazz, String path) {
        return Preferences.userNodeForPackage(clazz).node(path);
    }
}
