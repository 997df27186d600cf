/*
 * Tests the Parts view on the sample package, first as a flat BOM table and then as the tree table
 * on the view's second tab. Before each test the affected-items colour option is switched on, the
 * viewer is started, the package is opened and the Parts node under P-100 A is selected. Every
 * check and every interaction runs on the event thread through Viewer.onEdt. Mouse input is
 * simulated by click, which dispatches synthetic press, release and click events. Tree rows are
 * read in view order through labels.
 */
package de.alvivik.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import de.alvivik.apollo.rendering.config.partsTable.treeTable.JTreeTable;
import de.alvivik.tools.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Parts view with its flat BOM table and the BOM tree table on the sample package, whose part
 * P-100 A (an affected item) holds P-200 B (reference designators R1, R2, itself holding P-300 A)
 * and P-300 A.
 */
public class BOMTreeTableTest {
    private Main main;

    @Before
    public void openPartsOfTopPart() throws Exception {
        // The colour assertions of the tree table test need this option on, so it is stored before
        // the viewer starts.
        Constants.PreferencesNodes.MISCELLANEOUS.putBoolean("showAffectedItemsColor", true);
        main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.select(main, "P-100 A", Messages.getString("PartsName"));
    }

    @After
    public void disposeWindows() throws Exception {
        Viewer.onEdt(() -> main.dispose());
    }

    @Test
    public void partsViewListsTheBOMItemsWithReferenceDesignators() throws Exception {
        // The tree table is also a JTable, so the flat table is told apart both by excluding
        // JTreeTable and by its name.
        JTable table = Viewer.find(JTable.class, t -> !(t instanceof JTreeTable)
                && ("table" + Messages.getString("PanelBomTitle")).equals(t.getName()));
        List<String> rows = new ArrayList<String>();
        Viewer.onEdt(() -> {
            // Columns are looked up by identifier, so the lookup does not depend on the view order
            // of the columns.
            int quantity = table.getColumnModel().getColumnIndex("BillOfMaterialItem.itemQuantity");
            int designators = table.getColumnModel().getColumnIndex("referenceDesignatorNames");
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getValueAt(row, quantity) + ":" + table.getValueAt(row, designators));
            }
        });
        // Compared as sets, so the row order does not matter: P-200 B with quantity 2 and R1, R2,
        // and P-300 A with quantity 8 and no designators.
        assertEquals(new HashSet<String>(Arrays.asList("2:R1, R2", "8:")), new HashSet<String>(rows));
    }

    @Test
    public void treeTableShowsTheWholeBOMWithIconsAndAffectedColour() throws Exception {
        JTreeTable table = showTreeTable();
        Color affected = Constants.loadColorFromPreference(Constants.PreferencesNodes.MISCELLANEOUS,
                "affectedItemsColor", Color.BLUE);
        Viewer.onEdt(() -> {
            // Rows are depth first: the root row, P-200 B, its child P-300 A, then the P-300 A
            // held directly by P-100 A.
            assertEquals(Arrays.asList("", "P-200 B", "P-300 A", "P-300 A"), labels(table));
            int quantity = table.getColumnModel().getColumnIndex("BillOfMaterialItem.itemQuantity");
            int designators = table.getColumnModel().getColumnIndex("referenceDesignatorNames");
            assertEquals("2", table.getValueAt(1, quantity));
            assertEquals("R1, R2", table.getValueAt(1, designators));
            // Only the root row, the affected item P-100 A, is drawn in the affected colour; P-200
            // B is not.
            assertEquals(affected, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getForeground());
            assertNotEquals(affected, table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1).getForeground());
            assertEquals(affected, treeCell(table, 0).getForeground());
            // The leaf in row 2 gets the PART icon, while P-200 B in row 1, which holds a child,
            // gets PARTS.
            assertSame(TreeIcons.getIcon(TreeIcons.PART), treeCell(table, 2).getIcon());
            assertSame(TreeIcons.getIcon(TreeIcons.PARTS), treeCell(table, 1).getIcon());
        });
    }

    @Test
    public void clickOnTheHandleCollapsesAndExpandsAndTheSelectionStaysOnItsNode() throws Exception {
        JTreeTable table = showTreeTable();
        Viewer.onEdt(() -> {
            // Row 3 is selected first; collapsing P-200 B removes its child row 2, so the same
            // node is now row 2, as asserted below.
            click(table, cellPoint(table, 3, 1), 1, 0);
            click(table, handle(table, 1), 1, 0);
            assertEquals(Arrays.asList("", "P-200 B", "P-300 A"), labels(table));
            assertEquals(2, table.getSelectedRow());
        });
        Viewer.onEdt(() -> {
            // The table has been laid out again for its new row count.
            assertEquals(3 * table.getRowHeight(), table.getHeight());
            // Expanding again restores four rows, and the selection moves back to row 3 with its
            // node.
            click(table, handle(table, 1), 1, 0);
            assertEquals(4, table.getRowCount());
            assertEquals(3, table.getSelectedRow());
        });
    }

    @Test
    public void shiftClickOnTheHeaderSortsDescendingAndKeepsTheTreeExpanded() throws Exception {
        JTreeTable table = showTreeTable();
        Viewer.onEdt(() -> {
            Rectangle header = table.getTableHeader().getHeaderRect(0);
            // The middle of the header cell of column 0, the tree column.
            int[] point = { header.x + header.width / 2, header.height / 2 };
            // With Shift the root's children sort descending: P-300 A comes before P-200 B, whose
            // child is still shown, so the tree stays expanded; a plain click restores ascending
            // order.
            click(table.getTableHeader(), point, 1, InputEvent.SHIFT_DOWN_MASK);
            assertEquals(Arrays.asList("", "P-300 A", "P-200 B", "P-300 A"), labels(table));
            click(table.getTableHeader(), point, 1, 0);
            assertEquals(Arrays.asList("", "P-200 B", "P-300 A", "P-300 A"), labels(table));
        });
    }

    @Test
    public void doubleClickSelectsTheItemInTheMainTree() throws Exception {
        JTreeTable table = showTreeTable();
        Viewer.onEdt(() -> {
            // A single click first selects row 1; the double click then selects P-200 B in the
            // main tree, under the Parts node.
            click(table, cellPoint(table, 1, 1), 1, 0);
            click(table, cellPoint(table, 1, 1), 2, 0);
            TreePath path = main.getRenderer().getTree().getSelectionPath();
            assertEquals("P-200 B", path.getLastPathComponent().toString());
            assertEquals(Messages.getString("PartsName"), path.getParentPath().getLastPathComponent().toString());
        });
    }

    /**
     * Shows the Tree tab of the Parts view and returns its tree table.
     */
    private JTreeTable showTreeTable() throws Exception {
        // The Parts view is found as the only tabbed pane with exactly two tabs; index 1 is the
        // Tree tab.
        JTabbedPane tabs = Viewer.find(JTabbedPane.class, t -> t.getTabCount() == 2);
        Viewer.onEdt(() -> tabs.setSelectedIndex(1));
        return Viewer.find(JTreeTable.class, t -> true);
    }

    /**
     * The tree column's cell values, row by row; the root row, which has no BOM item, is empty.
     */
    private static List<String> labels(JTable table) {
        List<String> labels = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            labels.add(String.valueOf(table.getValueAt(row, 0)));
        }
        return labels;
    }

    /**
     * The tree's renderer as it draws the node of a row, unselected.
     */
    private static JLabel treeCell(JTreeTable table, int row) {
        JTree tree = table.getTree();
        Object node = tree.getPathForRow(row).getLastPathComponent();
        // Drawn as unselected and without focus, so the foreground is the node's own colour and
        // not the selection colour.
        return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false,
                tree.isExpanded(row), tree.getModel().isLeaf(node), row, false);
    }

    /**
     * A point in the tree column left of the row's label, where its expand handle is.
     */
    private static int[] handle(JTreeTable table, int row) {
        Rectangle label = table.getTree().getRowBounds(row);
        Rectangle cell = table.getCellRect(row, 0, false);
        // Row bounds are in tree coordinates, so cell.x plus label.x is the label's left edge in
        // the table; 6 pixels left of it lies in the handle. Example: cell.x 0 and label.x 40 give
        // x 34, at the middle height of the cell.
        return new int[] { cell.x + label.x - 6, cell.y + cell.height / 2 };
    }

    private static int[] cellPoint(JTable table, int row, int column) {
        Rectangle cell = table.getCellRect(row, column, false);
        return new int[] { cell.x + cell.width / 2, cell.y + cell.height / 2 };
    }

    /**
     * Sends press, release and click of the left button to the component.
     */
    private static void click(Component component, int[] point, int clickCount, int modifiers) {
        // All three events share one timestamp, as a single quick click would.
        long when = System.currentTimeMillis();
        int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
        for (int id : ids) {
            // Only the press carries the button-down flag, as the button is held only then; every
            // event carries the given modifiers, such as Shift.
            int down = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
            // dispatchEvent handles the event on the calling thread, so its effects are visible
            // when click returns.
            component.dispatchEvent(new MouseEvent(component, id, when, modifiers | down, point[0], point[1],
                    clickCount, false, MouseEvent.BUTTON1));
        }
    }
}
