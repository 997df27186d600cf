package de.alvivik.tools;

import de.alvivik.apollo.Constants;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * This class separates the for the system possible available languages from
 * these supported by the program.
 */
public class LanguageSupport {
    /**
     * The supported languages.
     */
    private static List supportedLanguages = null;
    /**
     * The selected language.
     */
    private static Locale selectedLanguage = null;
    
    /**
     * The static block reads the selected language from the preferences. If it
     * contains an unknown value the system's language is used when supported,
     * otherwise English.
     */
    static {
        // Order matters: the first entry whose language code matches the system language is
        // preselected.
        supportedLanguages = new LinkedList();
        supportedLanguages.add(Locale.GERMAN);
        supportedLanguages.add(Locale.ENGLISH);
        // English is used when the system language is not in the list.
        Locale defaultLanguage = Locale.ENGLISH;
        // we search if we can use the system's default language for the preselection
        for (int counter = 0; counter < supportedLanguages.size(); counter++) {
            Locale currentLanguage = (Locale)supportedLanguages.get(counter);
            if (currentLanguage.getLanguage().equals(Locale.getDefault().getLanguage())) {
                defaultLanguage = currentLanguage;
                break;
            }
        }
        // The stored value is compared with Locale.getLanguage(), for example "de". An unknown
        // value matches nothing and falls back to defaultLanguage.
        String defaultSelectedLanguageName = Constants.PreferencesNodes.MISCELLANEOUS.get("selectedLanguage", defaultLanguage.getLanguage());
        for (int counter = 0; counter < supportedLanguages.size(); counter++) {
            Locale currentLanguage = (Locale)supportedLanguages.get(counter);
            if (currentLanguage.getLanguage().equals(defaultSelectedLanguageName)) {
                selectedLanguage = currentLanguage;
                break;
            }
        }
        if (selectedLanguage == null) {
            selectedLanguage = defaultLanguage;
        }
        // now we set the program's language.
        Locale.setDefault(selectedLanguage);
        // The language is applied only while this class loads, so a preference written by
        // changeLanguage takes effect the next time it is loaded.
        JComponent.setDefaultLocale(selectedLanguage);
    }
    /**
     * @return Returns the stored <code>selectedLanguage</code>.
     * @see #selectedLanguage
     */
    public static Locale getSelectedLanguage() {
        return selectedLanguage;
    }
    /**
     * @return Returns the list of supported locales.
     * @see #supportedLanguages
     */
    public static List getSupportedLanguages() {
        // Returns the internal list itself, so changes made by callers alter the supported
        // languages.
        return supportedLanguages;
    }
    /**
     * This will store the selected language into the preferences.
     * 
     * @param selectedLocale
     *            The language to store.
     */
    public static void changeLanguage(Locale selectedLocale) {
        Constants.PreferencesNodes.MISCELLANEOUS.put("selectedLanguage", selectedLocale.toString());
    }
}
