package de.alvivik.apollo.rendering.config;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * An instance of this class represents the part name tab
 */
public class UIConfigurationPartNameTab {
    
    /**
     * Table model of the table containing the available columns and their visibilty 
     */
    private DefaultTableModel columnsSelectionTableModel;
    
    /**
     * Button which can be used to move the current {@link PartNameColumn} up in the list
     */
    private JButton upButton;
    
    /**
     * Button which can be used to move the current {@link PartNameColumn} down in the list
     */
    private JButton downButton;
    
    /**
     * Table containing the available columns and their visibility
     */
    JTable columnsSelectionTable;
    
    /**
     * The profile selection combobox.
     */
    JComboBox profilesComboBox;

    /**
     * Constructor which sets the profile selection combobox.
     * @param profilesComboBox the profile selection combobox.
     */
    public UIConfigurationPartNameTab(JComboBox profilesComboBox) {
        this.profilesComboBox = profilesComboBox;
    }
    
    /**
     * Creates the commponent which is returned as content of the part name tab.
     * @return the content of the part name tab
     */
    public Component initUI() {
        GridBagConstraints gbc = new GridBagConstraints();
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        columnsSelectionTable = new JTable();

        // Each row holds a Boolean visibility flag and a column id, in the order of the selected
        // profile's part name configuration.
        columnsSelectionTableModel = new DefaultTableModel() {

            private static final long serialVersionUID = 8459071353875913674L;

            public boolean isCellEditable(int row, int column) {
                // The default profile, with an empty name, is read-only in this tab.
                if (((UIProfile)profilesComboBox.getSelectedItem()).getName().length() == 0) {
                    return false;
                }
                // Only the visibility checkbox can be edited, never the column id.
                return column == 0;
            }

            public Class getColumnClass(int column) {
                // Reporting Boolean for column 0 makes JTable render and edit it as a checkbox.
                return getValueAt(0, column).getClass();
            }
            
        };
        columnsSelectionTableModel.addColumn(Messages.getString("ProfilesSettingsColumnVisible"));
        columnsSelectionTableModel.addColumn(Messages.getString("ProfilesSettingsColumnName"));

        columnsSelectionTable.setModel(columnsSelectionTableModel);
                
        JTableHeader tableHeader = columnsSelectionTable.getTableHeader();
        tableHeader.setResizingAllowed(false);
        tableHeader.setReorderingAllowed(false);
        TableColumn tcol = columnsSelectionTable.getColumnModel().getColumn(0);
        Component comp = tableHeader.getDefaultRenderer().getTableCellRendererComponent(columnsSelectionTable, tcol.getHeaderValue(), false, false, -1, -1);
        // Narrows the checkbox column to the width of its header text plus 10 pixels.
        tcol.setMaxWidth(comp.getMinimumSize().width + 10);
        columnsSelectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnsSelectionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectionChanged(columnsSelectionTable.getSelectedRow());
            }
        });
        columnsSelectionTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Row inserts, removals and DefaultTableModel.moveRow report column -1, so only
                // single-cell edits reach contentChanged.
                contentChanged(e.getFirstRow(), e.getColumn());
            }
        });
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The table spans all four grid rows on the left and takes all extra space. Column 1 is a
        // 5 px gap, and column 2 stacks up, a spacer and down.
        gbc.gridheight = 4;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane scrollPane = new JScrollPane(columnsSelectionTable);
        scrollPane.setPreferredSize(new Dimension(350, 250));
        panel.add(scrollPane, gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 4;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        Component hSpace = Box.createRigidArea(new Dimension(5, 0));
        panel.add(hSpace, gbc);
        
        upButton = new JButton(Util.createImageIcon("images/profiles/up.png", UIConigurationDialog.class));
        upButton.setToolTipText(Messages.getString("ProfilesSettingsUp"));
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveUp();
            }
        });
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(upButton, gbc);

        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.VERTICAL;
        Component vSpace = Box.createRigidArea(new Dimension(0, 5));
        panel.add(vSpace, gbc);
        
        downButton = new JButton(Util.createImageIcon("images/profiles/down.png", UIConigurationDialog.class));
        downButton.setToolTipText(Messages.getString("ProfilesSettingsDown"));
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveDown();
            }
        });
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(downButton, gbc);


        return panel;
    }

    
    /**
     * Called when the content of the table model changes.
     * @param row the changed row
     * @param column the changed column
     */
    void contentChanged(int row, int column) {
        if (row != -1 && column != -1) {
            Boolean value = (Boolean)columnsSelectionTableModel.getValueAt(row, column);
            // Table row i maps to entry i of the profile's part name list. This holds only while
            // moveRow keeps both in the same order.
            PartNameColumn partNameColumn = (PartNameColumn) ((UIProfile)profilesComboBox.getSelectedItem()).getPartNameConfiguration().get(row);
            partNameColumn.setVisible(value.booleanValue());
        }
    }
    
    /**
     * Called when a row is selected.
     * @param row the selected row
     */
    void selectionChanged(int row) {
        // For the default profile the buttons keep the disabled state set when the profile was
        // chosen.
        if (row != -1 && ((UIProfile)profilesComboBox.getSelectedItem()).getName().length() > 0) {
            // Up is disabled on the first row and down on the last, so moveRow only gets
            // neighbouring indexes inside the list.
            upButton.setEnabled(row > 0);
            downButton.setEnabled(row + 1 < columnsSelectionTableModel.getRowCount());
        } else if (row == -1) {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
    }

    /**
     * Called on press of the up button
     */
    void moveUp() {
        int row = columnsSelectionTable.getSelectedRow();
        moveRow(row, row - 1);
    }

    /**
     * Called on press of the down button
     */
    void moveDown() {
        int row = columnsSelectionTable.getSelectedRow();
        moveRow(row, row + 1);
    }
    
    /**
     * Moves the row from to position to.
     * @param from the current position
     * @param to the new position
     */
    private void moveRow(int from, int to) {
        List partNameConfiguration = ((UIProfile)profilesComboBox.getSelectedItem()).getPartNameConfiguration();
        // For neighbouring indexes, removing at to and inserting at from swaps the two entries.
        // For example, from 3 and to 2 turn [a,b,c,d] into [a,b,d,c].
        Object remove = partNameConfiguration.remove(to);
        partNameConfiguration.add(from, remove);
        
        // The model is moved after the list so both stay in the same order. The update event it
        // fires has column -1 and is ignored by contentChanged.
        columnsSelectionTableModel.moveRow(from, from, to);
        columnsSelectionTable.getSelectionModel().setSelectionInterval(to, to);
        columnsSelectionTable.scrollRectToVisible(columnsSelectionTable.getCellRect(to, 0, true));
    }

    /**
     * Updates the panel with the values of saved in the passed Profile.
     * This method is called on changing the selection int he profile combo box.
     * @param currentProfile the selected profile
     */
    void selectionChanged(UIProfile currentProfile) {

        if (currentProfile != null) {
            boolean active = currentProfile.getName().length() > 0;

            upButton.setEnabled(active);
            downButton.setEnabled(active);

            // clear the table
            int rowCount = columnsSelectionTableModel.getRowCount();
            // Removing from the end keeps the remaining indexes valid.
            for (int i = rowCount -1; i >= 0; i--) {
                columnsSelectionTableModel.removeRow(i);
            }
            
            // load the settings from the selected profile
            List partNameConfiguration = currentProfile.getPartNameConfiguration();
            Iterator iter = partNameConfiguration.iterator();
            while (iter.hasNext()) {
                PartNameColumn partNameColumn = (PartNameColumn) iter.next();
                columnsSelectionTableModel.addRow(new Object[] {Boolean.valueOf(partNameColumn.isVisible()), partNameColumn.getColumnId()});
            }
            
            if (columnsSelectionTableModel.getRowCount() > 0) {
                // Selecting the first row triggers selectionChanged(int), which disables up for
                // row 0.
                columnsSelectionTable.getSelectionModel().setSelectionInterval(0, 0);
            }
        }
    } 

}
