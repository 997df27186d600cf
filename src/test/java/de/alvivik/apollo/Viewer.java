package de.alvivik.apollo;

import de.alvivik.util.Register;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Test fixture: the main window behind the licence check, sample packages, opening and selecting.
 */
public class Viewer {
    private static boolean loggingStarted;

    /**
     * The main window as Main's constructor builds it after the licence check, without running that
     * constructor or the check: a full licence result is made here in test code.
     */
    public static Main start() throws Exception {
        Constructor<?> frameConstructor = sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Main.class, JFrame.class.getDeclaredConstructor());
        final Main main = (Main) frameConstructor.newInstance();
        Field instance = Main.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, main);
        Constructor<Register.Result> result = Register.Result.class.getDeclaredConstructor(boolean.class,
                boolean.class, boolean.class, int.class, long.class);
        result.setAccessible(true);
        main.setResult(result.newInstance(true, false, false, 0, 1L));
        Constants.PreferencesNodes.MISCELLANEOUS.putBoolean("automaticUpdateCheck", false);
        onEdt(() -> {
            if (!loggingStarted) {
                call(main, "initLogging", false);
                call(main, "installAndSelectLookAndFeels");
                loggingStarted = true;
            }
            call(main, "initFrame");
            main.setVisible(true);
        });
        return main;
    }

    /**
     * A copy of the sample package of src/test/resources/sample in a new temp folder.
     */
    public static File samplePdx() throws IOException, URISyntaxException {
        Path folder = new File(Viewer.class.getResource("/sample/pdx.xml").toURI()).getParentFile().toPath();
        File target = new File(Files.createTempDirectory("pdx").toFile(), "sample.pdx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            for (Path path : (Iterable<Path>) Files.walk(folder).filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(path).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(path));
            }
        }
        return target;
    }

    /**
     * A package with the given pdx.xml and further entries, given as name, content, name, content...
     */
    public static File pdx(String pdxXml, String... entryNamesAndContents) throws IOException {
        File target = new File(Files.createTempDirectory("pdx").toFile(), "test.pdx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            zip.putNextEntry(new ZipEntry("pdx.xml"));
            zip.write(pdxXml.getBytes("UTF-8"));
            for (int i = 0; i < entryNamesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entryNamesAndContents[i]));
                zip.write(entryNamesAndContents[i + 1].getBytes("UTF-8"));
            }
        }
        return target;
    }

    /**
     * Opens the package as File > Open does and waits until its tree is shown.
     */
    public static void open(final Main main, final File pdx) throws Exception {
        final PDXModel before = main.getRenderer().getModel();
        onEdt(() -> new OpenFile(main, pdx));
        long end = System.currentTimeMillis() + 20000;
        // The model is set before the tree is built; the title is set after it.
        while (main.getRenderer().getModel() == before || main.getRenderer().getModel() == null
                || !main.getTitle().startsWith(main.getRenderer().getModel().getPdxPackageFile().getName())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("package not opened: " + pdx);
            }
            Thread.sleep(50);
        }
        // The menu and toolbar items are enabled after the title is set.
        find(AbstractButton.class, b -> "toolBarClose".equals(b.getName()) && b.isEnabled()
                && SwingUtilities.getWindowAncestor(b) == main);
        onEdt(() -> { });
    }

    /**
     * Selects the node reached from the root by the labels, waits for its view and returns it.
     */
    public static PDXTreeNode select(final Main main, final String... labels) throws Exception {
        final PDXTreeNode[] found = new PDXTreeNode[1];
        onEdt(() -> {
            JTree tree = main.getRenderer().getTree();
            TreeModel model = tree.getModel();
            Object node = model.getRoot();
            TreePath path = new TreePath(node);
            for (String label : labels) {
                // Some children are built only when their parent expands.
                tree.expandPath(path);
                Object next = null;
                for (int i = 0; i < model.getChildCount(node) && next == null; i++) {
                    if (label.equals(model.getChild(node, i).toString())) {
                        next = model.getChild(node, i);
                    }
                }
                if (next == null) {
                    throw new AssertionError("no node '" + label + "' below '" + node + "'");
                }
                node = next;
                path = path.pathByAddingChild(node);
            }
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            found[0] = (PDXTreeNode) node;
        });
        return found[0];
    }

    /**
     * Runs a menu command on the event thread without waiting for it (its dialogs may be modal).
     */
    public static void menu(final Main main, final String actionCommand) {
        SwingUtilities.invokeLater(() -> main.menuAction(actionCommand));
    }

    /**
     * Waits up to ten seconds for a showing component of the type that passes the test.
     */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            final List<T> found = new ArrayList<T>();
            onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    collect(window, type, test, found);
                }
            });
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no showing " + type.getSimpleName());
    }

    /**
     * Waits for the showing option pane that passes the test and for its window to get the focus.
     * The pane resets its value when the window system reports its window shown, so an answer
     * given before that is lost.
     */
    public static JOptionPane pane(Predicate<JOptionPane> test) throws Exception {
        JOptionPane pane = find(JOptionPane.class, test);
        Window window = SwingUtilities.getWindowAncestor(pane);
        long end = System.currentTimeMillis() + 10000;
        while (!window.isFocused()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("option pane without focus");
            }
            Thread.sleep(20);
        }
        return pane;
    }

    private static <T extends Component> void collect(Component component, Class<T> type, Predicate<T> test, List<T> found) {
        if (component.isShowing() && type.isInstance(component) && test.test(type.cast(component))) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, test, found);
            }
        }
    }

    /**
     * Waits for the showing button with the text and clicks it on the event thread, without waiting.
     */
    public static void click(String text) throws Exception {
        final AbstractButton button = find(AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    /**
     * Turns System.exit into a SecurityException; the queue receives each exit status. Undo with
     * allowExit().
     */
    @SuppressWarnings("removal")
    public static BlockingQueue<Integer> trapExit() {
        final BlockingQueue<Integer> exitStatus = new LinkedBlockingQueue<Integer>();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exitStatus.offer(status);
                throw new SecurityException("exit " + status);
            }
        });
        return exitStatus;
    }

    @SuppressWarnings("removal")
    public static void allowExit() {
        System.setSecurityManager(null);
    }

    /**
     * Disposes all windows.
     */
    public static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /**
     * Runs the code on the event thread and waits for it.
     */
    public static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private static Object call(Object target, String name, Object... arguments) {
        try {
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
                    method.setAccessible(true);
                    return method.invoke(target, arguments);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
