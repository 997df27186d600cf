package de.alvivik.apollo;

import de.alvivik.tools.Messages;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Test helpers beside {@link Viewer} for the jobs that open option panes, file choosers and
 * worker threads: answering them, waiting for results and cleaning up.
 */
class Dialogs {
    /** Tree labels of the selected language. */
    static final String ROOT = Messages.getString("PDXPackageName"), PARTS = Messages.getString("PartsName"),
            DOCUMENTS = Messages.getString("DocumentsName"), CHANGES = Messages.getString("ChangesName"),
            AFFECTED = Messages.getString("AffectedItemsName"), HISTORY = Messages.getString("HistoryName");

    /**
     * Waits for the showing option pane whose message contains the text.
     */
    static JOptionPane pane(String text) throws Exception {
        return Viewer.pane(p -> String.valueOf(p.getMessage()).contains(text));
    }

    /**
     * Answers the option pane with the value (an option or e.g. JOptionPane.OK_OPTION), which
     * closes its dialog.
     */
    static void answer(final JOptionPane pane, final Object value) {
        SwingUtilities.invokeLater(() -> pane.setValue(value));
    }

    /**
     * Waits for the option pane with the text and closes it with OK.
     */
    static void confirm(String text) throws Exception {
        answer(pane(text), JOptionPane.OK_OPTION);
    }

    /**
     * Waits for the showing file chooser, selects the file and approves it, without waiting.
     */
    static void choose(final File file) throws Exception {
        final JFileChooser chooser = Viewer.find(JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Waits for the showing button with the tool tip and clicks it on the event thread without
     * waiting.
     */
    static void clickTip(String toolTip) throws Exception {
        final JButton button = Viewer.find(JButton.class, b -> toolTip.equals(b.getToolTipText()));
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    /**
     * Waits up to ten seconds for the condition.
     */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * The labels of the selected tree path, from the root.
     */
    static List<String> selection(final Main main) throws Exception {
        final List<String> labels = new ArrayList<String>();
        Viewer.onEdt(() -> {
            TreePath path = main.getRenderer().getTree().getSelectionPath();
            for (int i = 0; path != null && i < path.getPathCount(); i++) {
                labels.add(path.getPathComponent(i).toString());
            }
        });
        return labels;
    }

    /**
     * Waits until the selected tree path has these labels.
     */
    static void waitForSelection(final Main main, final List<String> labels) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!selection(main).equals(labels)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("selected " + selection(main) + ", expected " + labels);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Whether a window with the title shows.
     */
    static boolean showing(final String title) {
        final boolean[] found = new boolean[1];
        try {
            Viewer.onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && title.equals(window instanceof Dialog ? ((Dialog) window).getTitle()
                            : window instanceof Frame ? ((Frame) window).getTitle() : null)) {
                        found[0] = true;
                    }
                }
            });
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        return found[0];
    }

    /**
     * The window of the component.
     */
    static Window window(Component component) {
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * A file of the sample package, as text.
     */
    static String sample(String name) throws Exception {
        try (InputStream in = Dialogs.class.getResourceAsStream("/sample/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The prolog of the sample's pdx.xml (version, generated_by and the DTD) before a body of
     * one's own.
     */
    static String withSampleProlog(String body) throws Exception {
        String sample = sample("pdx.xml");
        return sample.substring(0, sample.indexOf("]>") + 2) + "\n" + body;
    }
}
