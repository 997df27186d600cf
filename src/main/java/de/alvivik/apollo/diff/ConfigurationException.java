package de.alvivik.apollo.diff;

/**
 * Exception bei Fehlern in einer Konfigurationsdatei.
 * 
 */
public class ConfigurationException extends Exception {

    /**
     * Carries only a message. No cause is chained.
     */
    public ConfigurationException(String aMessage) {
        super(aMessage);
    }
}
