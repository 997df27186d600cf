/*
 * Checks the JavaHelp sets behind Help > Help. One test opens the menu item, polls the frames
 * until one holds a JHelp content pane, and compares its title and first page with the selected
 * language. The other loads the help set of every supported language straight from the class path
 * and checks its title, home page and table of contents. assertPage ties the two together: the
 * first page must end in overview_<language>.html and contain the language's title from TITLES.
 * After each test, every frame is disposed.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.LanguageSupport;

import java.awt.Frame;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.TOCItem;
import javax.help.TOCView;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Test;

/**
 * Help > Help opens the JavaHelp set of the selected language, and every supported language has
 * one, with a table of contents.
 */
public class HelpTest {
    /**
     * The title of each language's help set.
     */
    private static final Map<String, String> TITLES = Map.of("de", "PDX-Viewer Hilfe", "en", "PDX Viewer Help");

    /**
     * Runs on the event thread and also closes the help frame, so the next test does not find a
     * stale window.
     */
    @After
    public void disposeWindows() throws Exception {
        Viewer.onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
        });
    }

    @Test
    public void helpMenuOpensTheHelpOfTheSelectedLanguage() throws Exception {
        Main main = Viewer.start();
        Viewer.menu(main, "MenuHelpHelp");
        JFrame frame = null;
        // The help frame opens later than the menu click returns, so the test polls for up to ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (frame == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no help window");
            }
            Thread.sleep(50);
            for (Frame candidate : Frame.getFrames()) {
                // The help window is told apart from the main frame by its JHelp content pane, not
                // by its title.
                if (candidate.isShowing() && candidate instanceof JFrame
                        && ((JFrame) candidate).getContentPane() instanceof JHelp) {
                    frame = (JFrame) candidate;
                }
            }
        }
        // A Locale's toString gives the key into TITLES, e.g. "de" for German.
        String language = LanguageSupport.getSelectedLanguage().toString();
        assertEquals(TITLES.get(language), frame.getTitle());
        assertPage(((JHelp) frame.getContentPane()).getContentViewer().getCurrentURL(), LanguageSupport.getSelectedLanguage());
    }

    @Test
    public void everySupportedLanguageHasItsHelpSet() throws Exception {
        // Uses Main's loader, so the help sets come from the same class path as the program's.
        ClassLoader loader = Main.class.getClassLoader();
        for (Object language : LanguageSupport.getSupportedLanguages()) {
            // For the language "en", this looks for help/alvivik/apollo/help_en.hs.
            URL url = HelpSet.findHelpSet(loader, "help/alvivik/apollo/help_" + language + ".hs");
            assertNotNull("help set for " + language, url);
            HelpSet helpSet = new HelpSet(loader, url);
            assertEquals(TITLES.get(language.toString()), helpSet.getTitle());
            URL[] home = new URL[1];
            // The JHelp is a Swing component, so it is built on the event thread. Its model gives
            // the page shown first.
            Viewer.onEdt(() -> home[0] = new JHelp(helpSet).getModel().getCurrentURL());
            assertPage(home[0], (Locale) language);
            // The table of contents must have exactly one top entry, whose ID is "overview".
            TreeNode contents = ((TOCView) helpSet.getNavigatorView("TOC")).getDataAsTree();
            assertEquals(1, contents.getChildCount());
            assertEquals("overview", ((TOCItem) ((DefaultMutableTreeNode) contents.getChildAt(0)).getUserObject()).getID().id);
        }
    }

    /**
     * The help page shown first is the page of the language and can be read.
     */
    private static void assertPage(URL page, Locale language) throws Exception {
        // For Locale "de", the URL must end in /overview_de.html and the page must contain
        // "PDX-Viewer Hilfe".
        assertNotNull("home page of " + language, page);
        assertTrue(page.toString(), page.toString().endsWith("/overview_" + language + ".html"));
        try (InputStream in = page.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(TITLES.get(language.toString())));
        }
    }
}
