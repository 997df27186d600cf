package de.alvivik.apollo;

import static de.alvivik.apollo.Dialogs.AFFECTED;
import static de.alvivik.apollo.Dialogs.CHANGES;
import static de.alvivik.apollo.Dialogs.DOCUMENTS;
import static de.alvivik.apollo.Dialogs.HISTORY;
import static de.alvivik.apollo.Dialogs.PARTS;
import static de.alvivik.apollo.Dialogs.ROOT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alvivik.tools.Messages;
import de.alvivik.tools.PDXTreeNodeMenuItem;
import de.alvivik.tools.Util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Test;

/**
 * Back and forward through the selection history (TreeNavigation and its toolbar buttons). Jumps to
 * related nodes from a view's toolbar buttons and their popup menus (PDXTreeNodeMenuItem,
 * PopupListener).
 */
public class NavigationTest {
    @After
    public void cleanUp() throws Exception {
        Viewer.disposeAll();
    }

    @Test
    public void backAndForwardFollowTheSelectionHistory() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        JButton back = toolbar("toolBarBack");
        JButton forward = toolbar("toolBarForward");
        assertFalse(back.isEnabled());
        assertFalse(forward.isEnabled());

        Viewer.select(main, "P-100 A");
        Viewer.select(main, CHANGES);
        Viewer.select(main, HISTORY);
        Viewer.onEdt(() -> back.doClick());
        assertEquals(asList(ROOT, CHANGES), Dialogs.selection(main));
        Viewer.onEdt(() -> back.doClick());
        assertEquals(asList(ROOT, "P-100 A"), Dialogs.selection(main));
        assertTrue(forward.isEnabled());
        Viewer.onEdt(() -> forward.doClick());
        assertEquals(asList(ROOT, CHANGES), Dialogs.selection(main));

        // A new selection drops the entries ahead, as in a browser.
        Viewer.select(main, DOCUMENTS);
        assertFalse(forward.isEnabled());
        Viewer.onEdt(() -> back.doClick());
        assertEquals(asList(ROOT, CHANGES), Dialogs.selection(main));

        // Closing the file disables both.
        Viewer.menu(main, "MenuFileClose");
        Dialogs.waitFor("file closed", () -> !back.isEnabled() && !forward.isEnabled());
    }

    @Test
    public void toolbarButtonsOfTheViewsJumpToRelatedNodes() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());

        // The package view has a button for each child of the root.
        click(viewButton(b -> "P-100 A".equals(b.getToolTipText())));
        Dialogs.waitForSelection(main, asList(ROOT, "P-100 A"));

        // The part is affected by ECO-1: its button leads to the affected item.
        click(viewButton(icon("images/goto/affectedItem.png")));
        Dialogs.waitForSelection(main, asList(ROOT, CHANGES, "ECO-1 A", AFFECTED, "P-100 A"));

        // The affected item leads back to the top-level part.
        click(viewButton(icon("images/goto/part.png")));
        Dialogs.waitForSelection(main, asList(ROOT, "P-100 A"));
    }

    @Test
    public void popupMenusOfTheViewsListSeveralTargets() throws Exception {
        // Two top-level parts; P-300 is in both BOMs and affected by two changes.
        String body = "<ProductDataeXchangePackage><Items>"
                + "<Item itemUniqueIdentifier='I1' itemIdentifier='P-100' revisionIdentifier='A' isTopLevel='Yes'>"
                + "<BillOfMaterial><BillOfMaterialItem billOfMaterialItemUniqueIdentifier='I2'/>"
                + "<BillOfMaterialItem billOfMaterialItemUniqueIdentifier='I3'/></BillOfMaterial></Item>"
                + "<Item itemUniqueIdentifier='I2' itemIdentifier='P-200' revisionIdentifier='B' isTopLevel='Yes'>"
                + "<BillOfMaterial><BillOfMaterialItem billOfMaterialItemUniqueIdentifier='I3'/></BillOfMaterial></Item>"
                + "<Item itemUniqueIdentifier='I3' itemIdentifier='P-300' revisionIdentifier='A'/></Items><Changes>"
                + "<EngineeringChangeOrder changeNumber='ECO-1' revisionIdentifier='A'><AffectedItems>"
                + "<AffectedItem itemUniqueIdentifier='I3' itemIdentifier='P-300' newRevision='A'/></AffectedItems>"
                + "</EngineeringChangeOrder>"
                + "<EngineeringChangeOrder changeNumber='ECO-2' revisionIdentifier='A'><AffectedItems>"
                + "<AffectedItem itemUniqueIdentifier='I3' itemIdentifier='P-300' newRevision='A'/></AffectedItems>"
                + "</EngineeringChangeOrder></Changes></ProductDataeXchangePackage>";
        Main main = Viewer.start();
        Viewer.open(main, Viewer.pdx(Dialogs.withSampleProlog(body)));

        // The package view shares one button for all top-level parts.
        List<PDXTreeNodeMenuItem> items = popup(viewButton(b -> Messages.getString("PartsName").equals(b.getToolTipText())));
        assertEquals(asList("P-100 A", "P-200 B"), texts(items));
        click(items.get(1));
        Dialogs.waitForSelection(main, asList(ROOT, "P-200 B"));

        // The part's affected items are listed under the names of their changes.
        Viewer.select(main, "P-200 B", PARTS, "P-300 A");
        items = popup(viewButton(icon("images/goto/affectedItem.png")));
        assertEquals(asList("ECO-1 A", "ECO-2 A"), texts(items));
        click(items.get(1));
        Dialogs.waitForSelection(main, asList(ROOT, CHANGES, "ECO-2 A", AFFECTED, "P-300 A"));

        // The affected item lists each place of the part below the top-level parts.
        items = popup(viewButton(icon("images/goto/part.png")));
        assertEquals(asList("P-300 A", "P-300 A", "P-300 A"), texts(items));
        click(items.get(2));
        Dialogs.waitForSelection(main, asList(ROOT, "P-200 B", PARTS, "P-300 A"));
    }

    /**
     * A button of the main toolbar.
     */
    private static JButton toolbar(String name) throws Exception {
        return Viewer.find(JButton.class, b -> name.equals(b.getName()));
    }

    /**
     * A button of the shown view.
     */
    private static JButton viewButton(Predicate<JButton> test) throws Exception {
        return Viewer.find(JButton.class, test);
    }

    /**
     * Tells a button by its (cached) icon.
     */
    private static Predicate<JButton> icon(String path) {
        Icon icon = Util.createImageIcon(path, NavigationTest.class);
        return b -> b.getIcon() == icon;
    }

    private static void click(AbstractButton button) throws Exception {
        Viewer.onEdt(() -> button.doClick());
    }

    /**
     * Clicks the button as the mouse does and returns the items of the popup menu that opens.
     */
    private static List<PDXTreeNodeMenuItem> popup(JButton button) throws Exception {
        Viewer.onEdt(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1)));
        final PDXTreeNodeMenuItem first = Viewer.find(PDXTreeNodeMenuItem.class, i -> true);
        final List<PDXTreeNodeMenuItem> items = new ArrayList<PDXTreeNodeMenuItem>();
        Viewer.onEdt(() -> {
            for (Component item : ((JPopupMenu) first.getParent()).getComponents()) {
                items.add((PDXTreeNodeMenuItem) item);
            }
        });
        return items;
    }

    private static List<String> texts(List<PDXTreeNodeMenuItem> items) {
        List<String> texts = new ArrayList<String>();
        for (PDXTreeNodeMenuItem item : items) {
            texts.add(item.getText());
        }
        return texts;
    }
}
