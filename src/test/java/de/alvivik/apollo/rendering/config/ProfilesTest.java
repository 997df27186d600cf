package de.alvivik.apollo.rendering.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.alvivik.apollo.Main;
import de.alvivik.apollo.Viewer;
import de.alvivik.tools.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * Job 22: Extras > Profiles, a new profile with its own table columns.
 */
public class ProfilesTest {

    @After
    public void disposeWindowsAndProfiles() throws Exception {
        Viewer.onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        UIConfigurationManager manager = UIConfigurationManager.getInstance();
        manager.getProfiles().subList(1, manager.getProfiles().size()).clear();
        manager.setSelectedProfile((UIProfile) manager.getProfiles().get(0));
        manager.saveConfiguration();
    }

    private static <T> List<T> collect(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, found);
            }
        }
        return found;
    }

    private static JTable partsTable() throws Exception {
        return Viewer.find(JTable.class, table -> ("table" + Messages.getString("PanelBomTitle")).equals(table.getName()));
    }

    @Test
    public void aNewProfileShowsTheTableColumnsChosenForIt() throws Exception {
        Main main = Viewer.start();
        Viewer.open(main, Viewer.samplePdx());
        Viewer.find(JTree.class, tree -> tree.getRowCount() > 0);
        Viewer.select(main, "P-100 A", "Parts");
        assertEquals(1, partsTable().getColumnModel().getColumnIndex("Item.revisionIdentifier"));

        Viewer.menu(main, "MenuExtrasProfiles");
        Viewer.click(Messages.getString("ButtonNew"));
        final JOptionPane pane = Viewer.find(JOptionPane.class, p -> true);
        final List<AbstractButton> ok = new ArrayList<AbstractButton>();
        Viewer.onEdt(() -> {
            collect(pane, JTextField.class, new ArrayList<JTextField>()).get(0).setText("mine");
            for (JButton button : collect(pane, JButton.class, new ArrayList<JButton>())) {
                if (UIManager.getString("OptionPane.okButtonText").equals(button.getText())) {
                    ok.add(button);
                }
            }
        });
        SwingUtilities.invokeLater(() -> ok.get(0).doClick());

        // the parts table of the new profile, without the item's revision
        final JList<?> tables = Viewer.find(JList.class, list -> list.getModel().getSize() > 0
                && list.getModel().getElementAt(0) instanceof TableConfiguration && list.isEnabled());
        Viewer.onEdt(() -> {
            for (int i = 0; i < tables.getModel().getSize(); i++) {
                if ("parts".equals(((TableConfiguration) tables.getModel().getElementAt(i)).getId())) {
                    tables.setSelectedIndex(i);
                }
            }
        });
        final JTable columns = Viewer.find(JTable.class, table -> table.getColumnCount() == 2
                && Messages.getString("ProfilesSettingsColumnName").equals(table.getColumnName(1)));
        Viewer.onEdt(() -> {
            assertEquals("mine", UIConfigurationManager.getInstance().getProfiles().get(1).toString());
            columns.setValueAt(Boolean.FALSE, 1, 0);
        });
        Viewer.click(Messages.getString("ButtonOk"));
        Viewer.onEdt(() -> { });

        assertEquals("mine", UIConfigurationManager.getInstance().getSelectedProfile().getName());
        JTable parts = partsTable();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < parts.getColumnCount(); i++) {
            shown.add(parts.getColumnModel().getColumn(i).getIdentifier());
        }
        assertFalse(shown.toString(), shown.contains("Item.revisionIdentifier"));
        assertEquals(shown.toString(), "Item.itemIdentifier", shown.get(0));
    }
}
