/*
 * Drives the viewer's node views through Swing on a sample package and checks their tables. It
 * covers which tables each tree node shows and how many rows they have, additional attributes
 * grouped under a multi-row header, a shift-click header sort that survives rebuilding the view,
 * the details popup and the double-click jump, column widths kept in preferences, and markup rows
 * that jump to their targets. The helpers open a package, select tree paths, find tables by their
 * name ("table" plus a title) and build mouse events, touching tree and table state on the event
 * thread through Viewer.onEdt. Tests that change the selected profile or the stored column sizes
 * put them back in finally blocks.
 */
package de.alvivik.apollo.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.Main;
import de.alvivik.apollo.Viewer;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.rendering.config.UIConfigurationManager;
import de.alvivik.apollo.rendering.config.UIProfile;
import de.alvivik.tools.Messages;
import de.alvivik.tools.groupableHeaderTable.ColumnGroup;
import de.alvivik.tools.groupableHeaderTable.GroupableTableHeader;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;

/**
 * The tables of the node views, sorting, jumping, details and markups.
 */
public class TableViewsTest {

    /**
     * Runs after every test, so windows left open by one test cannot be matched by the next test's
     * component searches.
     */
    @After
    public void disposeWindows() throws Exception {
        Viewer.disposeAll();
    }

    /** Opens the package and waits for its tree. */
    private static Main open(File pdx) throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, pdx);
        // A tree with rows shows that the package has loaded; the tree itself is not kept, because
        // findTree looks it up again when needed.
        Viewer.find(JTree.class, tree -> tree.getRowCount() > 0);
        return main;
    }

    /** Selects the node as a user does, opening each node on the way, so its children are built. */
    private static void select(final Main main, String... labels) throws Exception {
        // Selects each prefix of the path in turn, for labels A, B, C first A, then A/B, then
        // A/B/C, expanding each selection so the next label exists among the children built for
        // it.
        for (int depth = 1; depth <= labels.length; depth++) {
            Viewer.select(main, Arrays.copyOf(labels, depth));
            Viewer.onEdt(() -> findTree(main).expandPath(findTree(main).getSelectionPath()));
        }
    }

    /** The showing table of the view with the given panel title key. */
    private static JTable table(String titleKey) throws Exception {
        // Tables are named "table" followed by the localized panel title, so the key is resolved
        // through Messages before the comparison.
        return Viewer.find(JTable.class, table -> ("table" + Messages.getString(titleKey)).equals(table.getName()));
    }

    /** Sends a press, release and click with the button and modifiers to the cell of the component. */
    private static void click(Component component, Rectangle cell, int clicks, int button, int modifiers) {
        // Two pixels in from the left edge and at the vertical middle, so the point falls inside
        // the cell even when the cell is narrow.
        int x = cell.x + 2;
        int y = cell.y + cell.height / 2;
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            // All three events share the same fields; popupTrigger is set only for the right
            // button, so a right click is reported as a popup trigger.
            component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), modifiers, x, y, clicks,
                    button == MouseEvent.BUTTON3, button));
        }
    }

    /** The label of the selected tree node. */
    private static String selected(final Main main) throws Exception {
        // A one-element array lets the lambda that runs on the event thread hand the label back,
        // because a lambda can capture only effectively final locals.
        final String[] label = new String[1];
        Viewer.onEdt(() -> label[0] = findTree(main).getSelectionPath().getLastPathComponent().toString());
        return label[0];
    }

    /**
     * Returns the first showing tree found depth first under the main window; if none is showing,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static JTree findTree(Main main) {
        List<JTree> trees = new ArrayList<JTree>();
        collect(main, JTree.class, trees);
        return trees.get(0);
    }

    /**
     * Walks the component hierarchy depth first and adds each showing component of the type, so
     * trees or tables on hidden tabs or cards are skipped; found keeps the child order of every
     * container.
     */
    private static <T> void collect(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component) && component.isShowing()) {
            found.add(type.cast(component));
        }
        if (component instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) component).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    @Test
    public void everyNodeViewShowsItsTablesAndTheirHeadersPaint() throws Exception {
        final Main main = open(Viewer.samplePdx());
        final JTree tree = findTree(main);
        final List<String> tables = new ArrayList<String>();
        // One event-thread task does the expanding, selecting and painting, so each selection's
        // views are inspected with no other events in between.
        Viewer.onEdt(() -> {
            // Each expansion raises getRowCount and the condition is checked again on every pass,
            // so the nodes an expansion exposes are expanded in turn when the loop reaches them.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            // A scratch image gives each header a Graphics to paint into; an exception thrown by
            // any header's paint fails the test.
            BufferedImage image = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.setSelectionRow(row);
                List<JTable> shown = new ArrayList<JTable>();
                collect(main, JTable.class, shown);
                for (JTable table : shown) {
                    table.getTableHeader().paint(image.getGraphics());
                    // Records entries such as "Parts: tableX 2" (node label, table name, row
                    // count), so the assertions below can match them as exact strings.
                    tables.add(tree.getPathForRow(row).getLastPathComponent() + ": " + table.getName() + " "
                            + table.getRowCount());
                }
            }
        });
        // Only the bill-of-materials table name is built from a localized title; the other
        // expected names are written out literally.
        assertTrue(tables.contains("Parts: table" + Messages.getString("PanelBomTitle") + " 2"));
        assertTrue(tables.contains("Changes: tableChanges 1"));
        assertTrue(tables.contains("Approvers: tableApprovers 1"));
        assertTrue(tables.contains("AML markups: tableAML markups 2"));
        assertTrue(tables.contains("Documents: tableAttachments 1"));
    }

    @Test
    public void additionalAttributesAreGroupedUnderTheirGroupAndName() throws Exception {
        // the sample's prolog and document type, with items of our own
        String sample = new String(Viewer.class.getResourceAsStream("/sample/pdx.xml").readAllBytes(), "UTF-8");
        // Keeps the sample up to and including the "]>" that closes its document type declaration,
        // then appends a package with a top-level item P-1 whose bill lists I2 and I3; only I2
        // carries a Logistics group with a Weight of 2.5 kg.
        String xml = sample.substring(0, sample.indexOf("]>") + 2) + "<ProductDataeXchangePackage><Items>"
                + "<Item itemUniqueIdentifier=\"I1\" itemIdentifier=\"P-1\" revisionIdentifier=\"A\" isTopLevel=\"Yes\">"
                + "<BillOfMaterial><BillOfMaterialItem billOfMaterialItemUniqueIdentifier=\"I2\" itemQuantity=\"1\"/>"
                + "<BillOfMaterialItem billOfMaterialItemUniqueIdentifier=\"I3\" itemQuantity=\"1\"/></BillOfMaterial></Item>"
                + "<Item itemUniqueIdentifier=\"I2\" itemIdentifier=\"P-2\" revisionIdentifier=\"A\">"
                + "<AdditionalAttributes groupLabel=\"Logistics\"><AdditionalAttribute name=\"Weight\" value=\"2.5\" dimension=\"kg\"/>"
                + "</AdditionalAttributes></Item><Item itemUniqueIdentifier=\"I3\" itemIdentifier=\"P-3\" revisionIdentifier=\"A\"/>"
                + "</Items></ProductDataeXchangePackage>";
        // a profile whose parts table shows the items' weight value and dimension, as a stored
        // profile is read
        UIProfile profile = new UIProfile("grouped");
        // Finds the parts table's additional-attributes provider, makes it visible and loads a
        // group/name/attribute tree that shows value and dimension and hides description.
        for (Iterator<?> it = profile.getTableConfigurationForID("parts").getColumnContentProviders().iterator(); it.hasNext();) {
            ColumnContentProvider provider = (ColumnContentProvider) it.next();
            if ("Item.additionalAttributes".equals(provider.getColumnNameForConfiguration())) {
                provider.setVisible(true);
                // The XML text is parsed into a DOM and its root element is handed to the
                // provider, as happens when a stored profile is read.
                provider.fromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
                        "<provider><groups><group id=\"Logistics\"><names><name name=\"Weight\"><AdditionalAttributes>"
                        + "<AdditionalAttribute name=\"value\" isVisible=\"true\"/><AdditionalAttribute name=\"dimension\" isVisible=\"true\"/>"
                        + "<AdditionalAttribute name=\"description\" isVisible=\"false\"/></AdditionalAttributes></name></names></group></groups>"
                        + "</provider>").getBytes("UTF-8"))).getDocumentElement());
            }
        }
        // Keeps the current profile so the finally block can restore it for later tests.
        UIProfile before = UIConfigurationManager.getInstance().getSelectedProfile();
        UIConfigurationManager.getInstance().setSelectedProfile(profile);
        try {
            Main main = open(Viewer.pdx(xml));
            Viewer.select(main, "P-1 A", "Parts");
            JTable table = table("PanelBomTitle");
            GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
            // Column identifiers join group, name and attribute with dots; the dimension column is
            // expected right after the value column, in the configured order.
            int value = table.getColumnModel().getColumnIndex("Logistics.Weight.value");
            TableColumn valueColumn = table.getColumnModel().getColumn(value);
            TableColumn dimensionColumn = table.getColumnModel().getColumn(value + 1);
            List<Object> groups = new ArrayList<Object>();
            // getColumnGroups yields the groups from the outermost to the innermost, here
            // Logistics and then Weight.
            for (Object group : Collections.list(header.getColumnGroups(dimensionColumn))) {
                groups.add(((ColumnGroup) group).getHeaderValue());
            }
            assertEquals(List.of("Logistics", "Weight"), groups);
            assertEquals("dimension", dimensionColumn.getHeaderValue());
            // Row 0 is the bill line for I2, the only item that has the attribute.
            assertEquals(List.of("2.5", "kg"), List.of(table.getValueAt(0, value), table.getValueAt(0, value + 1)));
            // Column 0 is in no group, and for such a column getColumnGroups returns null rather
            // than an empty enumeration.
            assertEquals(null, header.getColumnGroups(table.getColumnModel().getColumn(0)));
            // The height of one plain header cell from a fresh default renderer, used as the unit
            // for one header row.
            int plain = new JTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, "x", false, false, -1, 0)
                    .getPreferredSize().height;
            // Two group rows above the column row need at least three plain row heights.
            assertTrue(header.getPreferredSize().height >= 3 * plain);
            // The Weight group spans its two columns, so its width is their sum, for example 75
            // plus 75 gives 150.
            assertEquals(valueColumn.getWidth() + dimensionColumn.getWidth(),
                    ((ColumnGroup) header.getColumnGroups(valueColumn).nextElement())
                            .getSize(table).width);
        } finally {
            UIConfigurationManager.getInstance().setSelectedProfile(before);
        }
    }

    @Test
    public void headerClickSortsDoubleClickJumpsAndRightClickShowsDetails() throws Exception {
        Main main = open(Viewer.samplePdx());
        Viewer.select(main, "P-100 A", "Parts");
        final JTable table = table("PanelBomTitle");
        assertEquals("P-200", table.getValueAt(0, 0));
        // A shift-click on the first header sorts that column descending, which moves P-300 ahead
        // of P-200.
        Viewer.onEdt(() -> click(table.getTableHeader(), table.getTableHeader().getHeaderRect(0), 1, MouseEvent.BUTTON1,
                InputEvent.SHIFT_DOWN_MASK));
        assertEquals("P-300", table.getValueAt(0, 0));

        // the view built again keeps the sort
        Viewer.select(main, "P-100 A");
        // Selecting the parent and then Parts again builds the parts view anew, and the new table
        // must come up with the same sort.
        Viewer.select(main, "P-100 A", "Parts");
        final JTable again = table("PanelBomTitle");
        assertEquals("P-300", again.getValueAt(0, 0));

        // A right click on the first cell brings up the popup that holds the details item.
        Viewer.onEdt(() -> click(again, again.getCellRect(0, 0, true), 1, MouseEvent.BUTTON3, 0));
        final JMenuItem details = Viewer.find(JMenuItem.class,
                item -> Messages.getString("TableCellDetails").equals(item.getText()));
        // The click is queued with invokeLater rather than run through onEdt, so this thread stays
        // free to look for the window it opens.
        SwingUtilities.invokeLater(details::doClick);
        // The details window shows the full cell value in a text area.
        final JTextArea text = Viewer.find(JTextArea.class, area -> "P-300".equals(area.getText()));
        Viewer.onEdt(() -> SwingUtilities.getWindowAncestor(text).dispose());

        // A double click on a part row moves the tree selection to that part's node, labeled with
        // its identifier and revision.
        Viewer.onEdt(() -> click(again, again.getCellRect(0, 0, true), 2, MouseEvent.BUTTON1, 0));
        assertEquals("P-300 A", selected(main));
    }

    @Test
    public void aColumnWidthSetByTheUserIsKeptWhenTheViewIsShownAgain() throws Exception {
        // The stored widths are copied first and written back in the finally block, so the dragged
        // width does not carry over to other tests or runs.
        Preferences sizes = Constants.PreferencesNodes.TABLE_COLUMN_SIZES;
        Map<String, String> stored = new HashMap<String, String>();
        for (String key : sizes.keys()) {
            stored.put(key, sizes.get(key, null));
        }
        try {
            Main main = open(Viewer.samplePdx());
            Viewer.select(main, "P-100 A", "Parts");
            final JTable table = table("PanelBomTitle");
            final int[] width = new int[3];
            // the user drags the right edge of the first column 40 pixels to the right
            Viewer.onEdt(() -> {
                JTableHeader header = table.getTableHeader();
                Rectangle first = header.getHeaderRect(0);
                // One pixel left of the first column's right edge is in the header's resize zone,
                // so the press starts a column resize and not a column move.
                int x = first.x + first.width - 1;
                int y = first.height / 2;
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + 40, y, 0,
                        false, MouseEvent.BUTTON1));
                // Lays out the table between the drag and the release, so the column model holds
                // the new widths before they are read.
                table.doLayout();
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, x + 40, y, 1, false, MouseEvent.BUTTON1));
                // The expected width is the old header width plus the 40-pixel drag, so 75 becomes
                // 115.
                width[0] = first.width + 40;
                width[1] = table.getColumnModel().getColumn(0).getWidth();
            });
            assertEquals(width[0], width[1]);
            // shown again twice: the hidden tree tab of the view must not take the width over
            for (int shown = 0; shown < 2; shown++) {
                Viewer.select(main, "P-100 A");
                Viewer.select(main, "P-100 A", "Parts");
                final JTable again = table("PanelBomTitle");
                Viewer.onEdt(() -> width[2] = again.getColumnModel().getColumn(0).getWidth());
                assertEquals(width[0], width[2]);
            }
        } finally {
            // Clearing first also drops keys that were added during the test, before the saved
            // pairs are put back.
            sizes.clear();
            for (Map.Entry<String, String> entry : stored.entrySet()) {
                sizes.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Test
    public void markupRowsLeadToTheirTargets() throws Exception {
        // the sample, with the attachment markup row naming the attachment as fully as the attachment
        String sample = new String(Viewer.class.getResourceAsStream("/sample/pdx.xml").readAllBytes(), "UTF-8");
        // Inserts a referenceName into the ATT-1 attachment tag by replacing the start of that
        // tag.
        Main main = open(Viewer.pdx(sample.replace("<Attachment fileIdentifier=\"ATT-1\" universalResourceIdentifier=\"drawing.txt\" isFileIn",
                "<Attachment fileIdentifier=\"ATT-1\" universalResourceIdentifier=\"drawing.txt\" referenceName=\"Drawing\" isFileIn")));
        // Pairs of a markup node label and the tree label that the first markup row is expected to
        // jump to.
        String[][] markups = {{"BOM markups", "P-200 B"}, {"AML markups", "Bolt Inc"},
                {"Attachment markups", "drawing.txt"}};
        for (String[] markup : markups) {
            // Each markup node sits under the change's affected item P-100 A, and select expands
            // every step on the way so the node exists.
            select(main, "Changes", "ECO-1 A", "Affected items", "P-100 A", markup[0]);
            // Markup tables are named "table" followed by the node label, which is not localized.
            final JTable table = Viewer.find(JTable.class, t -> ("table" + markup[0]).equals(t.getName()));
            assertTrue(table.getTableHeader() instanceof GroupableTableHeader);
            Viewer.onEdt(() -> click(table, table.getCellRect(0, 0, true), 2, MouseEvent.BUTTON1, 0));
            assertEquals(markup[1], selected(main));
        }
    }
}
