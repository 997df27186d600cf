package de.alvivik.tools;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Reads the texts of the user interface from the message bundle of the selected language.
 */
public class Messages {
    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger(Messages.class);
    /**
     * The base name of the message bundles.
     */
    private static final String BUNDLE_NAME = "de.alvivik.tools.messages";

    /**
     * Only static methods.
     */
    private Messages() {
    }

    /**
     * Get the text for a key in the selected language.
     * 
     * @param key
     *            The key of the text.
     * @return The text, or the key between exclamation marks if it is unknown.
     */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME, LanguageSupport.getSelectedLanguage(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES))
                    .getString(key);
        } catch (MissingResourceException exception) {
            logger.warn("Missing text for key " + key);
            return '!' + key + '!';
        }
    }

    /**
     * Get the text for a key in the selected language with its placeholders filled.
     * 
     * @param key
     *            The key of the text.
     * @param arguments
     *            The values for the placeholders {0}, {1}, ...
     * @return The formatted text.
     */
    public static String getString(String key, Object... arguments) {
        return MessageFormat.format(getString(key), arguments);
    }
}
