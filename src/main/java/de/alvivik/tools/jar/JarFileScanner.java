package de.alvivik.tools.jar;

import de.alvivik.tools.Util;
import de.alvivik.tools.event.CancelListener;
import de.alvivik.tools.event.CancelObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * eine Klasse, um Jar-Dateien nach bestimmten Klassen zu durchsuchen
 * 
 * 
 */
public class JarFileScanner implements CancelListener {

    private static final Logger logger = Logger.getLogger(JarFileScanner.class);
    private EventListenerList listenerList;
    private volatile boolean cancelThread;
    public final static int INTERFACE = 0;
    public final static int SUPERCLASS = 1;

    /**
     * ermittelt die Anzahl aller Einträge in der übergebenen Datei
     * @param file die Datei
     * @return die Anzahl der Einträge oder -1 bei einem Fehler
     */
    public static int scanJarFilesEntrys(File file) {
        return scanJarFilesEntrys(new File[]{file});
    }

    /**
     * ermittelt die Anzahl aller Einträge in der übergebenen Datei
     * @param files die Dateien
     * @return die Anzahl der Einträge oder -1 bei einem Fehler
     */
    public static int scanJarFilesEntrys(File[] files) {
        int count = 0;
        for (int i = 0; i < files.length; i++) {
            try {
                JarFile jarFile = new JarFile(files[i]);
                count += jarFile.size();
                jarFile.close();
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex.fillInStackTrace());
                return -1;
            }

        }
        return count;
    }

    /**
     * erzeugt eine neue Instanz und initialisiert den Event-Manager
     */
    public JarFileScanner() {
        setListenerList(new EventListenerList());
    }

    /**
     * die übergebene Jar-Datei wird nach den passenden Klassen durchsucht
     * @param aJar die zu durchsuchende Jar-Datei
     * @param searchClass die Klasse nach der gesucht werden soll
     * @param searchType der Typ der gesucht wird (INTERFACE->die Zielklasse ist ein Interface oder SUPERCLASS-> die Zielklasse ist eine Superklasse)
     * @return eine Liste mit Matches-Objekten
     */
    public List scanJarFiles(File aJar, Class searchClass, int searchType) {
        return scanJarFiles(new File[]{aJar}, searchClass, searchType);
    }

    /**
     * die übergebene Jar-Datei wird nach den passenden Klassen durchsucht
     * @param aJar die zu durchsuchende Jar-Datei
     * @param searchClass die Klasse nach der gesucht werden soll
     * @param searchType der Typ der gesucht wird (INTERFACE->die Zielklasse ist ein Interface oder SUPERCLASS-> die Zielklasse ist eine Superklasse)
     * @param cancelObject das Objekt das den Suchvorgang unterbrechen kann
     * @return eine Liste mit Matches-Objekten
     */
    public List<Match> scanJarFiles(File aJar, Class searchClass, int searchType, CancelObject cancelObject) {
        return scanJarFiles(new File[]{aJar}, searchClass, searchType, cancelObject);
    }

    /**
     * die übergebene Jar-Dateien werden nach den passenden Klassen durchsucht
     * @param aJar die zu durchsuchende Jar-Dateien
     * @param searchClass die Klasse nach der gesucht werden soll
     * @param searchType der Typ der gesucht wird (INTERFACE->die Zielklasse ist ein Interface oder SUPERCLASS-> die Zielklasse ist eine Superklasse)
     * @return eine Liste mit Matches-Objekten
     */
    public List<Match> scanJarFiles(File[] aJar, Class searchClass, int searchType) {
        return scanJarFiles(aJar, searchClass, searchType, null);
    }

    /**
     * die übergebene Jar-Dateien werden nach den passenden Klassen durchsucht
     * @param aJar die zu durchsuchende Jar-Dateien
     * @param searchClass die Klasse nach der gesucht werden soll
     * @param searchType der Typ der gesucht wird (INTERFACE->die Zielklasse ist ein Interface oder SUPERCLASS-> die Zielklasse ist eine Superklasse)
     * @param cancelObject das Objekt das den Suchvorgang unterbrechen kann
     * @return eine Liste mit Matches-Objekten
     */
    public List<Match> scanJarFiles(final File[] aJar, Class searchClass, int searchType, CancelObject cancelObject) {
        JarEntry jarEntry;
        JarFile jarFile = null;
        cancelThread = false;

        if (cancelObject != null) {
            // Registers only for the duration of the scan. cancelEvent then sets cancelThread.
            cancelObject.addCancelListener(this);
        }

        List<Match> result = new LinkedList<Match>();

        if (aJar != null) {
            for (int i = 0; i < aJar.length; i++) {
                fireNewFileScan(aJar[i]);

                try {
                    final int pos = i;
                    // The loader is created inside a privileged action. A MalformedURLException
                    // from toURL arrives wrapped in PrivilegedActionException and is unwrapped
                    // below.
                    URLClassLoader loader = (URLClassLoader) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws MalformedURLException {
                            return new URLClassLoader(new URL[]{aJar[pos].toURL()});
                        }
                    });


                    // Cancellation is checked once per file here, before its entries are opened.
                    if (cancelThread) {
                        if (cancelObject != null) {
                            cancelObject.removeCancelListener(this);
                        }
                        return null;
                    }
                    int lookUpCounter = 0;
                    jarFile = new JarFile(aJar[i]);
                    Enumeration enumeration = jarFile.entries();

                    while (enumeration.hasMoreElements()) {
                        jarEntry = (JarEntry) enumeration.nextElement();
                        fireNextEntry(jarEntry);
                        if (!jarEntry.isDirectory()) {
                            fireNewClassScan(jarEntry.getName());
                            try {
                                // Any Exception or Error while loading or inspecting a candidate
                                // skips that entry only; the scan continues.
                                Class<?> candidate = loader.loadClass(formatClassName(jarEntry.getName()));
                                switch (searchType) {
                                    case INTERFACE://Klasse ist ein Interface
                                        // Only interfaces the candidate declares directly are
                                        // compared, not those inherited from superclasses or
                                        // superinterfaces.
                                        Class[] interfaces = candidate.getInterfaces();
                                        for (int k = 0; k < interfaces.length; k++) {
                                            if (interfaces[k].equals(searchClass)) {
                                                result.add(new Match(aJar[i], candidate));
                                            }
                                        }
                                        break;

                                    case SUPERCLASS://Klasse erbt
                                        Class superclass = candidate.getSuperclass();
                                        // Walks the superclass chain and stops before
                                        // java.lang.Object, so searching for Object itself never
                                        // matches. objectClass is resolved once and cached.
                                        while (!superclass.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)) {
                                            if (superclass.equals(searchClass)) {
                                                result.add(new Match(aJar[i], candidate));
                                                // One Match per candidate even if the chain is
                                                // checked further.
                                                break;
                                            }
                                            superclass = superclass.getSuperclass();
                                        }
                                        break;
                                }
                            } catch (Exception | Error e) {
                                //TODO Exception unterdrückt!
                            }

                            lookUpCounter++;
                            // Cancellation is also checked every 25 non-directory entries, so a
                            // cancel takes effect within at most 25 class loads.
                            if (lookUpCounter == 25) {
                                if (cancelThread) {
                                    if (cancelObject != null) {
                                        cancelObject.removeCancelListener(this);
                                    }
                                    return null;
                                }
                                lookUpCounter = 0;

                            }
                        }
                    }
                } catch (IOException ioex) {
                    // An unreadable jar is logged and the loop moves on to the next file.
                    logger.error(ioex.getMessage(), ioex.fillInStackTrace());
                } catch (PrivilegedActionException pe) {
                    MalformedURLException ex = (MalformedURLException) pe.getException();
                    logger.error(ex.getMessage(), ex.fillInStackTrace());
                } finally {
                    if (jarFile != null) {
                        try {
                            jarFile.close();
                        } catch (IOException closeEx) {
                            logger.error(closeEx.getMessage(), closeEx);
                        }
                        jarFile = null;
                    }
                }
            }
        }
        if (cancelObject != null) {
            cancelObject.removeCancelListener(this);
        }
        return result;
    }

    /**
     * Turns an entry path into a binary class name. Example: "a/b/C.class" becomes "a.b.C". Names
     * without ".class" only get their slashes replaced.
     */
    private String formatClassName(String className) {
        className = className.replace('/', '.');
        //.class entfernen
        if (".class".equals(className.substring(className.length() - 6))) {
            className = className.substring(0, className.length() - 6);
        }
        return className;
    }

    /**
     * ist das Ergebnis eines Klassen-Matches
     */
    public static class Match {

        /**
         * Fields stay null when Util.checkObject rejects the constructor argument.
         */
        private Class matchedClass;
        private File file;

        public Match(File file, Class matchedClass) {
            setFile(file);
            setMatchedClass(matchedClass);
        }

        /**
         * liefert die Klasse die die angegebene Suche erfüllt
         * @return die gefundene Klasse
         */
        public Class getMatchedClass() {
            return matchedClass;
        }

        private void setMatchedClass(Class matchedClass) {
            if (Util.checkObject(matchedClass)) {
                this.matchedClass = matchedClass;
            }
        }

        /**
         * liefert die Datei in der die Klasse gefunden wurde
         * @return die gefundene Datei
         */
        public File getFile() {
            return file;
        }

        private void setFile(File file) {
            if (Util.checkObject(file)) {
                this.file = file;
            }
        }
    }

    @Override
    public void cancelEvent() {
        cancelThread = true;
    }

    /**
     * fügt einen Listener in die Liste der ScanListener ein und erhält jetzt Statusmeldungen des Scanners
     * @param aListener der Listener
     */
    public void addScanListener(ScanListener aListener) {
        if (aListener != null) {
            // The listener type is resolved by name once and cached in scanListenerClass. Null
            // listeners are ignored.
            getListenerList().add(scanListenerClass == null ? (scanListenerClass = classForName("de.alvivik.tools.jar.ScanListener")) : scanListenerClass, aListener);
        }
    }

    /**
     * entfernt einen Listener
     * @param aListener der zu entfernende Listener
     */
    public void removeScanListener(ScanListener aListener) {
        if (aListener != null) {
            getListenerList().remove(scanListenerClass == null ? (scanListenerClass = classForName("de.alvivik.tools.jar.ScanListener")) : scanListenerClass, aListener);
        }
    }

    private void fireNewFileScan(File file) {
        EventListener[] listeners = getListenerList().getListeners(scanListenerClass == null ? (scanListenerClass = classForName("de.alvivik.tools.jar.ScanListener")) : scanListenerClass);
        for (int i = 0; i < listeners.length; i++) {
            ((ScanListener) listeners[i]).newFileIsScanning(file);
        }
    }

    private void fireNewClassScan(String classname) {
        EventListener[] listeners = getListenerList().getListeners(scanListenerClass == null ? (scanListenerClass = classForName("de.alvivik.tools.jar.ScanListener")) : scanListenerClass);
        for (int i = 0; i < listeners.length; i++) {
            ((ScanListener) listeners[i]).newClassIsScanning(classname);
        }
    }

    private void fireNextEntry(JarEntry entry) {
        EventListener[] listeners = getListenerList().getListeners(scanListenerClass == null ? (scanListenerClass = classForName("de.alvivik.tools.jar.ScanListener")) : scanListenerClass);
        for (int i = 0; i < listeners.length; i++) {
            ((ScanListener) listeners[i]).nextEntry(entry);
        }
    }

    private EventListenerList getListenerList() {
        return listenerList;
    }

    private void setListenerList(EventListenerList listenerList) {
        if (Util.checkObject(listenerList)) {
            this.listenerList = listenerList;
        }
    }
    /**
     * Lazily filled class caches shared by all instances.
     */
    static Class objectClass;
    static Class scanListenerClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            // Turns the checked ClassNotFoundException into an Error and keeps it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }
}
