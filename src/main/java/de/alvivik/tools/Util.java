package de.alvivik.tools;

import de.alvivik.apollo.Constants;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.text.Collator;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Sammlung von allgemeinen nützlichen Methoden.
 * 
 */
public class Util {

	private static final Logger logger = Logger.getLogger(Util.class);

	/**
	 * Cache of ImageIcons keyed only by resource path. Entries are never removed, and the same
	 * path requested with a different class returns the icon cached first.
	 */
	private static AbstractMap imageMap = new HashMap();

	/**
	 * Methode vergleicht 2 Strings fehlertolerant. Fehlertolerant wird insbesondere durch ein anderes Verhalten
	 * bei Leerzeichen beim Sortieren erzielt.
	 * 
	 * @param compare
	 *            Collator, mit dem verglichen wird
	 * @param s1
	 *            erster String
	 * @param s2
	 *            zweiter String
	 * @return ergebnis des Vergleichs der String s1 und s2
	 */
	public static int compare(final Collator compare, final String s1, final String s2) {
		// Two nulls are equal here, and a single null always sorts before any non-null string.
		if (s1 == s2) {
			// Speicheradresse ist gleich
			return 0;
		} else {
			// falls einer null ist wird immer angenommen das er kleiner ist
			if (s1 == null) {
				return -1;
			} else if (s2 == null) {
				return 1;
			} else {
				// Normaler Vergleich fall keiner der String null ist
				// Replace: das eigentliche korrigieren der Leerzeichen Problematik erfolgt hier
				return compare.compare(s1.replaceAll(" ", "' '"), s2.replaceAll(" ", "' '"));
			}
		}
	}

	/**
	 * Methode zum setzen einer Bubble Help (tooltip). Die Methode wandelt das vorher durch toString()
	 * umgewandelte Objekt in HTML Code um und setzt diesen in die übergebene Komponente.
	 * 
	 * @param comp
	 *            das JComponent zu dem das Objekt den Tooltip darstellen soll
	 * @param toAnalyse
	 *            das Objekt welches in einen (mehrzeiligen) tooltip umgewandelt werden soll
	 */
	public static void makeAndSetTooltip(JComponent comp, Object toAnalyse) {
		// A null object leaves the current tooltip unchanged. An empty toString() sets a null
		// tooltip, which removes it.
		if (toAnalyse != null) {
			String helpStr = toAnalyse.toString();
			String toolTip = null;
			if (helpStr.length() > 0) {
				toolTip = Util.convertToHTML(helpStr);
			}
			comp.setToolTipText(toolTip);
		}
	}

	/**
	 * Methode zur Analyse und Bearbeitung des eigentlichen Inhalts zur Anzeige im ToolTip
	 * 
	 * @param helpStr
	 *            anzuzeigender Text
	 * @return HTML Darstellung des Textes
	 */
	private static String convertToHTML(String helpStr) {
		StringBuffer toReturn = new StringBuffer("<html>");
		// '&' must be escaped first; otherwise the '&' in the entities added afterwards would be
		// escaped a second time. For example "a<b\nc" becomes "<html>a&lt;b<br>c</html>". The
		// leading "<html>" makes Swing render the tooltip as HTML, so line breaks become "<br>".
		toReturn.append(helpStr.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">",
				"&gt;").replaceAll("\n", "<br>"));
		toReturn.append("</html>");
		return toReturn.toString();
	}

	/**
	 * Entfernt alle Newlines aus s und ersetzt sie durch replace. Newlines können LF, CR, LF+CR und CR+LF sein.
	 * 
	 * @param s
	 *            Quellstring
	 * @param replace
	 *            String, durch den die Newlines ersetzt werden
	 * @return String mit ersetzten Newlines, null wenn s null ist
	 */
	public static String replaceNewLinesWith(final String s, final String replace) {
		String toReturn = s;
		// The order of the four passes matters. "\n\r" and "\r\n" must be replaced before the
		// single characters, or each two-character newline would produce two replacements. For
		// example "a\r\nb" with "|" gives "a|b". Because replaceAll is used, a '$' or '\' in
		// replace is read as a regex group reference or escape, not as literal text.
		if (toReturn != null) {
			// erstes \n, dann \r (dummerweise gibt es zwei,
			// wenn man erst \r, dann \n handled)
			toReturn = toReturn.replaceAll((new StringBuffer()).append('\n').append('\r').toString(), replace);
			// doppelte auch ersetzen
			toReturn = toReturn.replaceAll((new StringBuffer()).append('\r').append('\n').toString(), replace);
			// alle \n ersetzen
			toReturn = toReturn.replaceAll((new StringBuffer()).append('\n').toString(), replace);
			// jetzt alle \r ersetzen
			toReturn = toReturn.replaceAll((new StringBuffer()).append('\r').toString(), replace);
		}
		return toReturn;
	}

	/**
	 * Methode zur Erzeugung einer invertierten Farbe zur gegebenen. Die neue Farbe ergibt sich, indem
	 * die gegebenen Farben r (rot), g (green) und b (blue) von 255 abgezogen werden.
	 * 
	 * @param farbe
	 *            gebene Farbe
	 * @return invertierte Farbe
	 */
	public static Color invert(Color farbe) {
		// The alpha value is not carried over; new Color(r, g, b) is always opaque. For example
		// (200, 10, 0) becomes (55, 245, 255).
		int r = 255 - farbe.getRed();
		int g = 255 - farbe.getGreen();
		int b = 255 - farbe.getBlue();
		return new Color(r, g, b);
	}

	/**
	 * Methode zur Umwandlung eines Elements in einen String.
	 * 
	 * @param node
	 *            XMl Node bestehend aus einem Element und evtl. untergelagerten Elementen
	 * @return String Repräsentation einschließlich egal wie tief verschachtelter untergelagerter Elemente.
	 *         Im Fehlerfall leeren String
	 */
	public static String parseToString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Properties props = new Properties();
			// The "xml" output method serializes the node as XML markup, including all nested
			// elements.
			props.put("method", "xml");
			transformer.setOutputProperties(props);
			// StringWriters stellt die Connection zu einem StringBuffer im Speicher her
			StringWriter out = new StringWriter(1024);
			StreamResult toWriter = new StreamResult(out);
			DOMSource toReader = new DOMSource(node);
			transformer.transform(toReader, toWriter);
			return out.getBuffer().toString();
		} catch (TransformerException te) {
			// Fehler im Transformerprozess -> Exception logen und Standard String zurücklassen
			logger.error(te.getMessage(), te.fillInStackTrace());
			// Callers cannot tell a failed transformation from an empty result; both give "".
			return "";
		}
	}

	/**
	 * Methode zum Zugriff auf einen ZipEntry mit beachtung von führenden './'.
	 * 
	 * @param zip
	 *            Zip-Datei
	 * @param toGet
	 *            Name des gesuchten Eintrags
	 * @return das passende Entry
	 */
	public static ZipEntry getEntryForPDXZipFile(ZipFile zip, String toGet) {
		// The exact name is tried first. Only on a miss is the same name tried with "./" in front,
		// so "content.xml" also finds "./content.xml". Returns null if neither exists.
		ZipEntry zipEntry = zip.getEntry(toGet);
		if (zipEntry == null) {
			zipEntry = zip.getEntry((new StringBuffer()).append("./").append(toGet).toString());
		}
		return zipEntry;
	}

	/**
	 * Hilfsmethode zur prüfung auf Nullpointer. Prüft ob s null ist und falls dies der Fall ist das String "" zurückgeben.
	 * 
	 * @param s
	 *            zu prüfende Referenz
	 * @return "" bei null Pointer ansonsten s
	 */
	public static Object notNull(final Object s) {
		// Returns the same reference when it is not null, so the result is only a String when s
		// was null or already a String.
		return (s == null ? "" : s);
	}

	/**
	 * Methode vergrößert ein byte Array um die gegebene Anzahl an Stellen.
	 * 
	 * @param array
	 *            : zu erhöhendes Array, wenn array null so wird auch null zurückgegeben
	 * @param amount
	 *            Erhöhung um soviel Stellen
	 * @return verlängertes Array
	 */
	public static byte[] enlargeArraySize(final byte[] array, final int amount) {
		byte[] arrayToReturn = array;
		if (array != null) {
			// irgendwas wurde übergeben
			int oldLen = array.length;
			// amount must not be negative. The new slots start at zero, so [1, 2] enlarged by 3
			// becomes [1, 2, 0, 0, 0]. A null array is returned as null whatever the amount.
			arrayToReturn = new byte[oldLen + amount];
			System.arraycopy(array, 0, arrayToReturn, 0, oldLen);
		}
		// neues Array wird zurückgegeben
		return arrayToReturn;
	}

	/**
	 * Methode zum runden von double Werten.
	 * 
	 * @param value
	 *            zu rundender Wert
	 * @param places
	 *            Anzahl der Stellen die nach dem Komma erhalten bleiben sollen
	 * @return gerundeter Wert
	 */
	public static final double round(double value, int places) {
		// With places = 2 the scale is 100, so 3.14159 becomes round(314.159) / 100 = 3.14. A
		// negative places rounds to tens or hundreds: 1234 with places -2 gives 1200. Math.round
		// rounds halves upward.
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}

	/**
	 * Erzeugt einen nicht fokussierbaren Button mit schmalem Rand, der drei Pünktchen enthält. Wird zB. für Buttons
	 * benötigt, die sich direkt neben Feldern befinden, in denen eine Datei ausgesucht werden kann.
	 * 
	 * @param cmd
	 *            Action Kommando (actionCommand) des Buttons, null für keins
	 * @param listener
	 *            Listener dessen actionPerformed Methode aufgerufen werden soll
	 * @return fertiger Button
	 */
	public static JButton createSpecialButton(String cmd, ActionListener listener) {
		JButton toReturn = createSpecialButton();
		if (cmd != null) {
			toReturn.setActionCommand(cmd);
		}
		if (listener != null) {
			toReturn.addActionListener(listener);
		}
		return toReturn;
	}
	
	/**
	 * Methode erzeugt ein Graphics2D Objekt für Berechnungen.
	 * 
	 * @return Graphics2D eines unsichtbaren Images
	 */
	public static Graphics2D getGraphics2D() {
		// es wird ein Panel erzeugt,
		JTextArea panel = new JTextArea();
		// hier eine JFrame-Instanz erzeugt,
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Constructing a JFrame throws HeadlessException when no display is available, so this
		// method needs a graphical environment.
		JFrame noScreen = new JFrame();
		noScreen.setSize(screen);
		noScreen.setContentPane(panel);
		// Das Panel wird auf die Größe des gesamten Displays gesetzt,
		panel.setSize(screen);
		// pack() makes the frame and the text area displayable. Component.createImage returns null
		// for a component that is not displayable, so this has to run before the image is created.
		noScreen.pack();
		// tatsächlich wird es breite 0 und höhe 0 haben. Wir brauchen 
		// aber unbedingt eine int Breite und Höhe größer 0!
		Dimension panelSize = panel.getSize();
		// createImage needs a width and height of at least 1, so sizes of zero or less are raised
		// to 1.
		if(panelSize.width <= 0) {
			panelSize.width = 1;
		}
		if(panelSize.height <= 0) {
			panelSize.height = 1;
		}
		// Image erzeugen
		Image img = panel.createImage(panelSize.width, panelSize.height);
		noScreen.dispose();
		return (Graphics2D)img.getGraphics();
	}

	/**
	 * Erzeugt einen nicht fokussierbaren Button mit schmalem Rand, der drei Pünktchen enthält. Wird zB. für Buttons
	 * benötigt, die sich direkt neben Feldern befinden, in denen eine Datei ausgesucht werden kann.
	 * 
	 * @return fertiger Button
	 */
	public static JButton createSpecialButton() {
		JButton toReturn = new JButton("...");
		toReturn.setFocusable(false);
		toReturn.setMargin(new Insets(0, 3, 0, 3));
		return toReturn;
	}

	/**
	 * Methode versucht, das gegebene Verzeichnis (erzeugt alle benötigten) anzulegen, falls es noch nicht existiert.
	 * Wenn es bereits existiert passiert gar nichts. Im Loggingfile wird etwas ausgegeben, sofern das Anlegen
	 * fehlschlägt.
	 * 
	 * @param dir
	 *            anzulegendes Verzeichnis
	 * @param beschreibung
	 *            zur Ausgabe im Loggingfile, wenn das Verzeichnis nicht angelegt werden kann
	 * @return true, wenn das Verzeichnis bereits existiert oder angelegt werden konnte, false wenn nicht
	 */
	public static boolean createNeededDirectoryIfItDoesNotExist(File dir, String beschreibung) {
		// If the path already exists, true is returned without checking whether it is a directory.
		if (!dir.exists()) {
			// Verzeichnis erzeugen
			if (!dir.mkdirs()) {
				// nicht erfolgreich
				logger.warn((new StringBuffer()).append("could not create the ").append(beschreibung).append("(").append(dir.getAbsolutePath()).append(")")
						.toString(), new Throwable());
				return false;
			}
		}
		return true;
	}

	/**
	 * Methode prüft ob die übergebene Referenz null ist und falls dies der Fall ist, wird ein <em>java.lang.Throwable</em> erzeugt und auf dem Loglevel
	 * <em>ERROR</em> geloggt. <br>
	 * Im Logfile wird eine Nachricht erzeugt in der die Position des Aufrufs der Methode ersichtlich ist.
	 * 
	 * @param reference
	 *            Die zu prüfende Referenz
	 * @return <code>false</code> Wenn die Prüfung fehlgeschlagen ist, denn dann ist die Referenz <em>null</em>. <code>true</code> Wenn die Prüfung erfolgreich
	 *         war, also die Referenz nicht <em>null</em> ist.
	 * @see java.lang.Throwable
	 * @see org.apache.log4j.Logger
	 */
	public static boolean checkObject(final Object reference) {
		boolean isOK = true;
		if (reference == null) {
			isOK = false;
			Throwable throwable = new Throwable();
			// Index 0 is checkObject itself and index 1 is the method that called it, so index 2
			// is that method's caller. For example, setWindowMiddle(null) called from class X logs
			// X and its line, not setWindowMiddle.
			StackTraceElement stackTraceElement = throwable.getStackTrace()[2];
			logger.error((new StringBuffer()).append("Object ist null. Die Methode wurde von Klasse ").append(stackTraceElement.getClassName()).append(" in Zeile ")
					.append(stackTraceElement.getLineNumber()).append(" aufgerufen").toString(), throwable);
		}
		return isOK;
	}

	/**
	 * Anzeige eines Fehlermeldungsdialogs als JOptionPane, in dem ein scrollender Text angezeigt wird.
	 * 
	 * @param parentComponent
	 *            Komponente, von der aus der Dialog aufgerufen wird. null für unbekannt
	 * @param errormessage
	 *            Fehlermeldung
	 * @param text
	 *            Inhalt der scrollenden Textzeile
	 * @param hasLogfileOption
	 *            wird nicht ausgewertet
	 */
	public static void showTextareaErrorDialog(Component parentComponent, String errormessage, String text, boolean hasLogfileOption) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel(errormessage)); // erste Zeile ist die Fehlermeldung
		panel.add(Box.createRigidArea(new Dimension(0, 5))); // zweite Verttikale dran
		// jetzt den Text dran
		// er muss scrollen können, und in einem Fläche gepackt werden können, die einen Bordereinschub hat
		JTextArea textarea = new JTextArea();
		textarea.setEditable(false); // text soll nicht ändernbar sein
		textarea.setText(text);
		JScrollPane scrollpane = new JScrollPane(textarea);
		// The visible text area is fixed at 300 x 100 pixels; longer text scrolls.
		scrollpane.setPreferredSize(new Dimension(300, 100));
		// BoxLayout on the Y axis aligns children by alignmentX. LEFT lines the scroll pane up
		// with the label.
		scrollpane.setAlignmentX(Component.LEFT_ALIGNMENT); // links oben drin
		panel.add(scrollpane);
		JOptionPane.showMessageDialog(parentComponent, panel, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Anzeige eines einfachen Fehlermeldungsdialogs. Bietet optional einen Button an, über den das Logfenster geöffnet wird.
	 * 
	 * @param parentComponent
	 *            Komponente, von der aus der Dialog aufgerufen wird. null für unbekannt
	 * @param text
	 *            Nachricht
	 * @param hasLogfileOption
	 *            Wenn true, wird ein zusätzlicher Button zum Aufrufen des Logfiles angezeigt.
	 */
	public static void showErrorDialog(Component parentComponent, String text, boolean hasLogfileOption) {
		if (hasLogfileOption) {
			Object[] buttons = { Messages.getString("MessageDialogOk"), Messages.getString("MessageDialogLogfile") };
			int ergebnis = JOptionPane.showOptionDialog(parentComponent, text, Messages.getString("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					null, buttons, buttons[0]);
			// Index 1 is the logfile button. Closing the dialog returns CLOSED_OPTION (-1) and
			// counts like OK.
			if (ergebnis == 1) {
				// A Frame or Dialog parent owns the log viewer. Any other component, null included,
				// hands on its frame or, without one, the shared frame of JOptionPane.
				if (parentComponent instanceof Frame) {
					LogfileViewer.showLogfile((Frame) parentComponent, Constants.LOGFILE_PATH);
				} else if (parentComponent instanceof Dialog) {
					LogfileViewer.showLogfile((Dialog) parentComponent, Constants.LOGFILE_PATH);
				} else {
					LogfileViewer.showLogfile(JOptionPane.getFrameForComponent(parentComponent), Constants.LOGFILE_PATH);
				}
			}
		} else {
			// jetzt der eigentliche Dialog
			JOptionPane.showMessageDialog(parentComponent, text, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Anzeige eines Warnungsdialogs.
	 * 
	 * @param parentComponent
	 *            Komponente, von der aus der Dialog aufgerufen wird. null für unbekannt
	 * @param text
	 *            Nachricht
	 */
	public static void showWarningDialog(Component parentComponent, String text) {
		JOptionPane.showMessageDialog(parentComponent, text, Messages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Anzeige eines Hinweisdialogs.
	 * 
	 * @param parentComponent
	 *            Komponente, von der aus der Dialog aufgerufen wird. null für unbekannt
	 * @param text
	 *            Hinweisnachricht
	 */
	public static void showInformationDialog(Component parentComponent, String text) {
		JOptionPane.showMessageDialog(parentComponent, text, Messages.getString("Info"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Ermittelt die Bildschirmgröße
	 * 
	 * @return Dimension der Bildschirmgröße
	 */
	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Setzt ein übergebenes Fenster mittig auf dem Bildschirm.
	 * 
	 * @param window
	 *            das zu positionierende Fenster
	 */
	public static void setWindowMiddle(Window window) {
		// A null window is logged by checkObject and otherwise ignored.
		if (Util.checkObject(window)) {
			Dimension screenSize = window.getToolkit().getScreenSize();
			// Uses the window's current size, so the window must already be sized. For example, on
			// a 1920 x 1080 screen a 425 x 100 window goes to (747, 490). A window larger than the
			// screen gets negative coordinates.
			window.setLocation((screenSize.width / 2) - (window.getSize().width / 2), ((screenSize.height / 2) - (window.getSize().height / 2)));
		}
	}

	/**
	 * Ermittelt die Endung der gegebenen File. Nur die tatsächlchie Endung wird zurückgegeben, also alles hinter dem letzten Punkt im Namen (ohne den Punkt)
	 * in Kleinbuchstaben.
	 * 
	 * @param file
	 *            File, deren Endung ermittelt werden soll
	 * @return Endung der File ohne Punkt in Kleinbuchstaben
	 */
	public static String getExtension(File file) {
		if (file != null) {
			return getExtension(file.getName());
		} else {
			// A null file gives a null extension.
			return getExtension((String) null);
		}
	}

	/**
	 * Versucht, die Endung aus dem gegebenen Namen zu extrahieren und gibt diese zurück (ohne Punkt, in Kleinbuchstaben).
	 * Enthält der Name keinen Punkt, wird der ganze Name zurückgegeben.
	 * 
	 * @param s
	 *            String, aus dem die Endung ermittelt werden soll
	 * @return die Endung (ohne Punkt) in Kleinbuchstaben, oder null falls keine welche erkannt wurde
	 */
	public static String getExtension(String s) {
		if (s != null) {
			String extension = null;
			String splitter = "\\."; // splitter ist derjenige, der den string splittet; erzeugt einen gültigen RegExp String
			// split drops trailing empty parts. "Archiv.tar.GZ" gives "gz", "name." gives "name",
			// a name without a dot gives the whole name in lower case, and "." gives an empty
			// array, so the result is null.
			String[] splitted = s.split(splitter);
			if (splitted.length > 0) {
				extension = splitted[splitted.length - 1]; // wir brauchen nur den letzten Teil
				extension = extension.toLowerCase(); // Kleinbuchstaben ist hier standard
			}
			return extension;
		} else {
			return null;
		}
	}

	/**
	 * Erzeugt einen Wartedialog.
	 * 
	 * @param title
	 *            der Titel des Dialogs
	 * @param label
	 *            das Label in welches hineingeschrieben werden soll
	 * @param progress
	 *            die Progress Bar, welche mit der Größe, der minimalen und die maximalen Größe gesetzt werden kann.
	 * @param parent
	 *            das Eltern Fenster des Dialogs
	 * @return der Dialog
	 */
	public static JDialog createWaitingDialog(String title, JLabel label, JProgressBar progress, javax.swing.JFrame parent) {
		// The JFrame is passed as the frame parent. No thread is started in this variant.
		return (new WaitingDialog()).create(title, label, null, progress, null, null, null, parent, null, null, null);
	}

	/**
	 * Erzeugt ein Waiting Dialog zusammen mit einem Thread welches die übergebene Runnable startet
	 * 
	 * @param title
	 *            Dialogtitel des Warte-Dialogs
	 * @param labelTop
	 *            Oberes Label als Beschreibung der laufenden Aktion, leerer String für keine
	 * @param progress
	 *            Fortschritts-Anzeige
	 * @param frame
	 *            Frame, von dem aus der Dialog konstruiert wird, Dialog wird auf dem Bildschirm zentriert
	 * @param runnable
	 *            Runnable, die gestartet werden soll (in einem eigenen Thread)
	 * @param name
	 *            Name für den Thread, Kann null sein
	 * @return modal dargestellter Waitingdialog
	 */
	public static JDialog createWaitingDialog(String title, JLabel labelTop, JProgressBar progress, Frame frame, Runnable runnable, String name) {
		return (new WaitingDialog()).create(title, labelTop, null, progress, null, null, null, frame, runnable, name, null);
	}

	/**
	 * Erzeugt ein Waiting Dialog zusammen mit einem Thread welches die übergebene Runnable startet
	 * 
	 * @param title
	 *            Dialogtitel des Warte-Dialogs
	 * @param labelTop
	 *            Oberes Label als Beschreibung der laufenden Aktion, leerer String für keine
	 * @param progress
	 *            Fortschritts-Anzeige
	 * @param dialog
	 *            Dialog, von dem aus der Dialog konstruiert wird, Dialog wird auf dem Bildschirm zentriert
	 * @param runnable
	 *            Runnable, die gestartet werden soll (in einem eigenen Thread)
	 * @param name
	 *            Name für den Thread, Kann null sein
	 * @return modal dargestellter Waitingdialog
	 */
	public static JDialog createWaitingDialog(String title, JLabel labelTop, JProgressBar progress, Dialog dialog, Runnable runnable, String name) {
		// The frame argument stays null, so the dialog is owned by the given Dialog.
		return (new WaitingDialog()).create(title, labelTop, null, progress, null, null, dialog, null, runnable, name, null);
	}

	/**
	 * Erzeugt ein Waiting Dialog zusammen mit einem Thread welches die übergebene Runnable startet
	 * 
	 * @param title
	 *            Dialogtitel des Warte-Dialogs
	 * @param labelTop
	 *            Oberes Label als Beschreibung der laufenden Aktion, leerer String für keine
	 * @param labelBottom
	 *            Unteres Label als Beschreibung der laufenden Aktion, leerer String für keine, null für gar keine Label-Fläche
	 * @param progress
	 *            Fortschritts-Anzeige
	 * @param frame
	 *            Frame, von dem aus der Dialog konstruiert wird, Dialog wird auf dem Bildschirm zentriert
	 * @param runnable
	 *            Runnable, die gestartet werden soll (in einem eigenen Thread)
	 * @param name
	 *            Name für den Thread, Kann null sein
	 * @return modal dargestellter Waitingdialog
	 */
	public static JDialog createWaitingDialog(String title, JLabel labelTop, JLabel labelBottom, JProgressBar progress, Frame frame, Runnable runnable, String name) {
		return (new WaitingDialog()).create(title, labelTop, labelBottom, progress, null, null, null, frame, runnable, name, null);
	}

	/**
	 * Erzeugt ein Waiting Dialog zusammen mit einem Thread welches die übergebene Runnable startet
	 * 
	 * @param title
	 *            Dialogtitel des Warte-Dialogs
	 * @param labelTop
	 *            Oberes Label als Beschreibung der laufenden Aktion, leerer String für keine
	 * @param labelBottom
	 *            Unteres Label als Beschreibung der laufenden Aktion, leerer String für keine, null für gar keine Label-Fläche
	 * @param progress
	 *            Fortschritts-Anzeige
	 * @param listener
	 *            einzuhängender Listener, insb. für Button
	 * @param cmd
	 *            Actioncommand für Button, null für keinen Button
	 * @param dialog
	 *            Dialog, von dem aus der Dialog konstruiert wird, Dialog wird auf dem Bildschirm zentriert. sollte übergeben werden, wenn der aufrufende
	 *            Dialog modal ist
	 * @param runnable
	 *            Runnable, die gestartet werden soll (in einem eigenen Thread)
	 * @param name
	 *            Name für den Thread, Kann null sein
	 * @return modal dargestellter Waitingdialog
	 */
	public static JDialog createWaitingDialog(String title, JLabel labelTop, JLabel labelBottom, JProgressBar progress, ActionListener listener, String cmd,
			Dialog dialog, Runnable runnable, String name) {
		return (new WaitingDialog()).create(title, labelTop, labelBottom, progress, listener, cmd, dialog, null, runnable, name, null);
	}

	/**
	 * Erzeugt ein ImageIcon aus einem Bild im Classpath und stellt sicher, daß dieselbe Instanz des Image verwendet wird.
	 * 
	 * @param file
	 *            Imagepath
	 * @param class1
	 *            Klasse, von der aus/ mit deren Classloader das Image geholt wird
	 * @return Icon mit dem gegebenen Image
	 */
	public static ImageIcon createImageIcon(String file, Class class1) {
		// A cache hit returns the shared instance, so changes to that icon affect every user of
		// the same path.
		ImageIcon imageIcon = (ImageIcon) imageMap.get(file);
		if (imageIcon != null) {
			// Bild bereits im Cache
			return imageIcon;
		}
		// cache enthält das bild noch nicht, also erstellen
		java.net.URL imgURL = class1.getClassLoader().getResource(file); // null falls nicht gefunden
		if (imgURL == null) {
			logger.error((new StringBuffer()).append("image not found: ").append(file).toString());
			return null;
		}
		imageIcon = new ImageIcon(imgURL);
		// und jetzt ins Cache
		imageMap.put(file, imageIcon);
		return imageIcon;
	}

	/**
	 * Hilfsklasse für den WaitingDialog. Hier wird der Dialog kreiert und der Listener reagiert lediglich auf das Wechseln der Größe.
	 */
	private static class WaitingDialog implements ComponentListener {

		/**
		 * Minimale Größe des Dialogs.
		 */
		private Dimension dialogSize;

		/**
		 * Konstruktor der Klasse
		 */
		public WaitingDialog() {
			super();
		}

		/**
		 * Methode zum erstellen des Dialogs.
		 * 
		 * @param title
		 *            der Titel des Dialogs
		 * @param labelTop
		 *            das Label in welches hineingeschrieben werden soll
		 * @param labelBottom
		 *            unteres Label, null für keins
		 * @param progress
		 *            die Progress Bar, welche mit der Größe, der minimalen und die maximalen Größe gesetzt werden kann.
		 * @param listener
		 *            einzuhängender Listener, insb. für Button
		 * @param actionCommand
		 *            Actioncommand für Button, null für keinen Button
		 * @param dialog
		 *            das Eltern Dialog des Dialogs
		 * @param frame
		 *            das Eltern Fenster des Dialogs, wenn kein Eltern Dialog übergeben wird
		 * @param runnable
		 *            das Runnable welches in einem Thread gestartet werden soll
		 * @param name
		 *            Name für den Thread, Kann null sein
		 * @param t
		 *            Thread, der gestartet werden soll
		 * @return der Dialog
		 */
		public JDialog create(String title, JLabel labelTop, JLabel labelBottom, JProgressBar progress, ActionListener listener, String actionCommand,
				Dialog dialog, Frame frame, Runnable runnable, String name, Thread t) {
			// Column 0 holds, from top to bottom, labelTop, a gap, the progress bar, and
			// optionally a gap and labelBottom. Columns 1 and 2 span all five rows and hold a 15
			// px gap and the cancel button.
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
			GridBagConstraints c = new GridBagConstraints();
			int dialogWidth = 425; // default
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.BOTH;
			panel.add(labelTop, c);
			Component verticalAbstand = Box.createRigidArea(new Dimension(0, 3)); // Abstand einfügen
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			panel.add(verticalAbstand, c);
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			c.gridheight = 1;
			// Only the progress bar has weightx 1, so it takes up any extra width of the dialog.
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.BOTH;
			panel.add(progress, c);
			if (labelBottom != null) {
				verticalAbstand = Box.createRigidArea(new Dimension(0, 3)); // Abstand einfügen
				c.gridx = 0;
				c.gridy = 3;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.weightx = 0;
				c.weighty = 0;
				c.fill = GridBagConstraints.NONE;
				panel.add(verticalAbstand, c);
				c.gridx = 0;
				c.gridy = 4;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.weightx = 0;
				c.weighty = 0;
				c.fill = GridBagConstraints.BOTH;
				panel.add(labelBottom, c);
			}
			// The cancel button is created only when both a listener and a command are given. It
			// widens the dialog from 425 to 475.
			if (listener != null && actionCommand != null) {
				Component horizontalAbstand = Box.createRigidArea(new Dimension(15, -1)); // Horizontalen Abstand einfügen
				c.gridx = 1;
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 5;
				c.weightx = 0;
				c.weighty = 0;
				c.fill = GridBagConstraints.NONE;
				panel.add(horizontalAbstand, c);
				JButton abbrechen = new JButton(Messages.getString("ButtonCancel"));
				abbrechen.setActionCommand(actionCommand);
				abbrechen.addActionListener(listener);
				c.gridx = 2;
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 5;
				c.weightx = 0;
				c.weighty = 0;
				c.fill = GridBagConstraints.NONE;
				panel.add(abbrechen, c);
				dialogWidth += 50;
			}
			JDialog dia;
			// A parent Dialog takes precedence; the frame is used only when dialog is null. Both
			// dialog variants are modal.
			if (dialog == null) {
				dia = new JDialog(frame, title, true);
			} else {
				dia = new JDialog(dialog, title, true);
			}
			// The window's close button does nothing, so the dialog has to be closed by code.
			dia.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dia.setContentPane(panel);
			// pack() must run first so that the preferred height reflects the laid-out rows.
			dia.pack();
			// Breite 425 oder +50 mit Button, Höhe wie von GridbagLayout berechnet
			setDialogSize(new Dimension(dialogWidth, dia.getPreferredSize().height));
			dia.setSize(getDialogSize()); // Setzt die eingestellte Dialoggröße auch als aktuelle

			dia.addComponentListener(this);
			Util.setWindowMiddle(dia);

			// Wenn übergeben, direkten Thread ausführen
			if (t != null || runnable != null) {
				// A given Thread takes precedence over runnable. The thread is started through the
				// event queue, so it runs only after the caller has stored the dialog and its
				// modal setVisible(true) on the event thread dispatches the queue.
				final Thread thread = (t != null) ? t : new Thread(runnable, name);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						thread.start();
					}
				});
			}

			return dia;
		}

		/**
		 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
		 */
		public void componentHidden(ComponentEvent e) {
			// wird nicht gebraucht

		}

		/**
		 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
		 */
		public void componentMoved(ComponentEvent e) {
			// wird nicht gebraucht

		}

		/**
		 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
		 */
		public void componentResized(ComponentEvent e) {
			// If either dimension falls below the stored size, the whole size is reset and the
			// dialog is centred again. For example, narrowing to 300 px restores the full 425 or
			// 475 px width together with the stored height.
			if (e.getComponent().getSize().getWidth() < getDialogSize().getWidth()
					|| e.getComponent().getSize().getHeight() < getDialogSize().getHeight()) {
				// das Fenster wird bei einer neuen Größe, welche kleiner ist, als die bisherige initialisierte wieder auf die brutal gesetzte zurück gesetzt
				e.getComponent().setSize(getDialogSize());
				// The cast holds because this listener is only added to the JDialog in create.
				Util.setWindowMiddle((Window) e.getComponent());
			}
		}

		/**
		 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
		 */
		public void componentShown(ComponentEvent e) {
			// wird nicht gebraucht

		}

		/**
		 * Getter für Eigenschaft dialogSize.
		 * 
		 * @return Returns the dialogSize.
		 */
		private Dimension getDialogSize() {
			return dialogSize;
		}

		/**
		 * Setter für Eigenschaft dialogSize.
		 * 
		 * @param dialogSize
		 *            The dialogSize to set.
		 */
		private void setDialogSize(Dimension dialogSize) {
			// A null size is logged and ignored, so the previous value is kept.
			if (Util.checkObject(dialogSize)) {
				this.dialogSize = dialogSize;
			}
		}
	}

}
