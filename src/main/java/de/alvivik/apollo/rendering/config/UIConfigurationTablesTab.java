package de.alvivik.apollo.rendering.config;

import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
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

/** Dieser Tab dient zur Auswahl welche Spalten für welche einzelnen teile sichtbar sind */
public class UIConfigurationTablesTab {

	/**
	 * Passed as the parent window to the column's special configuration dialog in details().
	 */
	private JDialog owner;

	/** Liste mit den Tabellen, welche konfiguriert werden können */
	JList tableSelectionList;

	/** Tabelle mit den Spalten von der angewählten Tabelle */
	private DefaultTableModel columnsSelectionTableModel;

	/** Button mit dem sich eine spezielle Konfigurationsdialog für einen Tabellen - Spalten - Eintrag aufrufen lässt. */
	private JButton detailsButton;

	/** Pfeil - buttons um die reihenfolge der Spalten zu ändern */
	private JButton upButton;
	private JButton downButton;

	/** Liste mit den Spalten von der angewählten Tabelle */
	JTable columnsSelectionTable;

	/** Liste aller Tabellen einer Ansicht */
	private DefaultListModel tableSelectionListModel;

	/** Auswahlbox mit den Profilen; nur benannte Profile sind bearbeitbar */
	JComboBox profilesComboBox;

	/**
	 * Only stores references. initUI() must run before any selectionChanged, moveRow or details
	 * call, because it creates the lists, the table model and the buttons.
	 */
	public UIConfigurationTablesTab(JDialog owner, JComboBox profilesComboBox) {
		super();
		this.owner = owner;
		this.profilesComboBox = profilesComboBox;
	}

	public Component initUI() {
		GridBagConstraints c = new GridBagConstraints();
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Liste mit den einzelnen Tabellen
		tableSelectionList = new JList();
		// Single selection matters because every handler reads the one entry from
		// getSelectedValue() as the current TableConfiguration.
		tableSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableSelectionListModel = new DefaultListModel();
		tableSelectionList.setModel(tableSelectionListModel);
		tableSelectionList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// When the selection is cleared this passes null, which selectionChanged ignores,
				// so the column table keeps its previous rows.
				selectionChanged((TableConfiguration) tableSelectionList.getSelectedValue());

			}
		});
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 6;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JScrollPane tableSelectionScrollPane = new JScrollPane(tableSelectionList);
		tableSelectionScrollPane.setPreferredSize(new Dimension(125, 200));
		mainPanel.add(tableSelectionScrollPane, c);

		// Abstand erzeugen
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 6;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);

		// Tabelle mit den einzelnen Spalten von der Tabelle
		columnsSelectionTable = new JTable();
		columnsSelectionTableModel = new DefaultTableModel() {

			private static final long serialVersionUID = 8459071353875913674L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// A profile with an empty name is read-only, so none of its cells can be edited.
				UIProfile profile = (UIProfile) profilesComboBox.getSelectedItem();
				if (profile.getName().length() == 0) {
					return false;
				}
				// Only the visibility checkbox in column 0 is editable. The names in column 1 are
				// display only.
				return column == 0;
			}

			/**
			 * Auf Anforderung wird hier die Spaltenklasse geliefert.
			 * 
			 * @param column
			 *            Index der Spalte.
			 * @return Klasse der spezifizierten Spalte.
			 */
			@Override
			public Class getColumnClass(int column) {
				// The class is taken from row 0, so the Boolean in column 0 gets a checkbox
				// renderer and editor instead of text.
				return getValueAt(0, column).getClass();
			}

		};
		columnsSelectionTableModel.addColumn(Messages.getString("ProfilesSettingsColumnVisible"));
		columnsSelectionTableModel.addColumn(Messages.getString("ProfilesSettingsColumnName"));
		columnsSelectionTable.setModel(columnsSelectionTableModel);
		JTableHeader tableHeader = columnsSelectionTable.getTableHeader();
		tableHeader.setResizingAllowed(false);
		tableHeader.setReorderingAllowed(false);

		TableColumn column = columnsSelectionTable.getColumnModel().getColumn(0);
		// Column 0 is capped at the header label's minimum width plus 10 px. For example, a 48 px
		// header text gives a maximum width of 58.
		int width = tableHeader.getDefaultRenderer().getTableCellRendererComponent(columnsSelectionTable, column.getHeaderValue(), false, false, -1, -1).getMinimumSize().width + 10;
		column.setMaxWidth(width);

		columnsSelectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		columnsSelectionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				selectionChanged(columnsSelectionTable.getSelectedRow());
			}
		});

		columnsSelectionTableModel.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				// Row inserts, removals, moves and the column additions above report row or column
				// -1. contentChanged filters those out, so only single-cell edits reach the
				// providers.
				contentChanged(e.getFirstRow(), e.getColumn());
			}
		});

		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = 6;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JScrollPane columnsSelectionScrollPane = new JScrollPane(columnsSelectionTable);
		columnsSelectionScrollPane.setPreferredSize(new Dimension(350, 250));
		mainPanel.add(columnsSelectionScrollPane, c);

		c.gridx = 3;
		c.gridy = 0;
		c.gridheight = 6;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(Box.createRigidArea(new Dimension(5, 0)), c);

		// Buttons
		detailsButton = new JButton(Util.createImageIcon("images/profiles/details.png", uiConigurationDialogClass == null ? uiConigurationDialogClass = loadClass("de.alvivik.apollo.rendering.config.UIConigurationDialog") : uiConigurationDialogClass));
		detailsButton.setToolTipText(Messages.getString("ProfilesSettingsDetails"));
		detailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				details();
			}
		});
		c.gridx = 4;
		c.gridy = 0;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(detailsButton, c);

		// Abstand erzeugen
		c.gridx = 4;
		c.gridy = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.VERTICAL;
		mainPanel.add(Box.createRigidArea(new Dimension(0, 10)), c);

		upButton = new JButton(Util.createImageIcon("images/profiles/up.png", uiConigurationDialogClass == null ? uiConigurationDialogClass = loadClass("de.alvivik.apollo.rendering.config.UIConigurationDialog") : uiConigurationDialogClass));
		upButton.setToolTipText(Messages.getString("ProfilesSettingsUp"));
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUp();
			}
		});
		c.gridx = 4;
		c.gridy = 2;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(upButton, c);

		// Abstand erzeugen
		c.gridx = 4;
		c.gridy = 3;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.VERTICAL;
		mainPanel.add(Box.createRigidArea(new Dimension(0, 5)), c);

		downButton = new JButton(Util.createImageIcon("images/profiles/down.png", uiConigurationDialogClass == null ? uiConigurationDialogClass = loadClass("de.alvivik.apollo.rendering.config.UIConigurationDialog") : uiConigurationDialogClass));
		downButton.setToolTipText(Messages.getString("ProfilesSettingsDown"));
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDown();
			}
		});
		c.gridx = 4;
		c.gridy = 4;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(downButton, c);

		return mainPanel;
	}

	/**
	 * Auf Anfrage wird dieser Tab mit aktuellen Daten gefüllt
	 * 
	 * @param configuration
	 *            die angewählte Tabelle der Ansicht.
	 */
	void selectionChanged(TableConfiguration configuration) {
		if (configuration != null) {
			// Rows are removed from the last to the first so the remaining indices stay valid
			// during the loop.
			for (int i = columnsSelectionTableModel.getRowCount() - 1; i >= 0; i--) {
				columnsSelectionTableModel.removeRow(i);
			}
			List<ColumnContentProvider> providers = configuration.getColumnContentProviders();
			for (ColumnContentProvider provider : providers) {
				// Rows are added in provider-list order. contentChanged, selectionChanged(int),
				// moveRow and details all rely on table row i matching provider i.
				columnsSelectionTableModel.addRow(new Object[] { provider.isVisible(), provider.getColumnNameForConfiguration() });
			}
			if (columnsSelectionTableModel.getRowCount() > 0) {
				// Selecting row 0 fires selectionChanged(int), which sets the states of the
				// details, up and down buttons.
				columnsSelectionTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
	}

	/**
	 * Auf Änderungen der Spaltenanzeige wird hier reagiert.
	 * 
	 * @param row
	 *            die Zeile
	 * @param column
	 *            die Spalte
	 */
	void contentChanged(int row, int column) {
		// Wenn Zeile und Spalte ordentlich gesetzte wurden...
		if (row != -1 && column != -1) {
			// ...sucht das Konfigurationsobjekt und uebertraegt die Sichtbarkeit.
			boolean isVisible = (Boolean) columnsSelectionTableModel.getValueAt(row, column);
			TableConfiguration configuration = (TableConfiguration) tableSelectionList.getSelectedValue();
			// Row index equals list index, because the table is filled in list order and moveRow
			// reorders both together.
			ColumnContentProvider columnContentProvider = (ColumnContentProvider) configuration.getColumnContentProviders().get(row);
			columnContentProvider.setVisible(isVisible);
		}
	}

	/**
	 * Auf Anfrage wird dieser Tab mit dem selektierten Eintrag konfiguriert
	 * 
	 * @param row
	 *            Zeile in der Tabelle mit der derzeitgen Selektion.
	 */
	void selectionChanged(int row) {
		// Wenn eine gueltige Zeile uebermittelt wurde...
		if (row != -1) {
			// ...sucht das Konfigurationsobjekt und setzt die Zeile des Konfigurationsdialogs dementsprechend.
			UIProfile profile = (UIProfile) profilesComboBox.getSelectedItem();
			// For the unnamed profile the buttons keep the disabled state set in
			// selectionChanged(UIProfile).
			if (profile.getName().length() > 0) {
				TableConfiguration configuration = (TableConfiguration) tableSelectionList.getSelectedValue();
				ColumnContentProvider columnContentProvider = (ColumnContentProvider) configuration.getColumnContentProviders().get(row);
				boolean hasSpecialConfiguration = columnContentProvider.needSpecialConfiguration();
				detailsButton.setEnabled(hasSpecialConfiguration);
				upButton.setEnabled(row > 0);
				// The down button is disabled on the last row. With 3 rows and row 2 selected, 3 <
				// 3 is false.
				downButton.setEnabled(row + 1 < columnsSelectionTableModel.getRowCount());
			}
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
	}

	/** Funktion verschiebt eine Zeile der aktuellen Tabelle um eins nach oben. */
	void moveUp() {
		int row = columnsSelectionTable.getSelectedRow();
		// Row is at least 1 here only because the up button is disabled on row 0.
		moveRow(row, row - 1);
	}

	/** Funktion verschiebt eine Zeile der aktuellen Tabelle um eins nach unten. */
	void moveDown() {
		int row = columnsSelectionTable.getSelectedRow();
		moveRow(row, row + 1);
	}

	/**
	 * Funktion verschiebt eine Zeile in der aktuellen Tabelle.
	 * @param sourceRowIndex Quellindex der Zeile.
	 * @param targetRowIndex Zielindex der Zeile.
	 */
	private void moveRow(int sourceRowIndex, int targetRowIndex) {
		TableConfiguration configuration = (TableConfiguration) tableSelectionList.getSelectedValue();
		List columnContentProviders = configuration.getColumnContentProviders();
		// Removing the target and inserting at the source swaps two neighbours. This is correct
		// only when target is source ± 1. For example, [A,B,C] with source 1 and target 0 gives
		// [B,A,C].
		Object removeObject = columnContentProviders.remove(targetRowIndex);
		columnContentProviders.add(sourceRowIndex, removeObject);

		// The view is moved the same way as the list. The resulting update event has column -1, so
		// contentChanged ignores it.
		columnsSelectionTableModel.moveRow(sourceRowIndex, sourceRowIndex, targetRowIndex);

		// The selection follows the moved row, which re-runs selectionChanged(int) and updates the
		// arrow buttons.
		columnsSelectionTable.getSelectionModel().setSelectionInterval(targetRowIndex, targetRowIndex);
		columnsSelectionTable.scrollRectToVisible(columnsSelectionTable.getCellRect(targetRowIndex, 0, true));
	}

	/** Funktion öffnet den speziellen Konfigurationsdialog für einen Eintrag */
	void details() {
		int row = columnsSelectionTable.getSelectedRow();
		if (row != -1) {
			TableConfiguration configuration = (TableConfiguration) tableSelectionList.getSelectedValue();
			List columnContentProviders = configuration.getColumnContentProviders();
			ColumnContentProvider columnContentProvider = (ColumnContentProvider) columnContentProviders.get(row);
			if (columnContentProvider != null) {
				JDialog dialog = columnContentProvider.createSpecialConfigurationDialog(owner);
				Util.setWindowMiddle(dialog);
				dialog.setVisible(true);
			}
		}
	}

	/**
	 * Auf Änderungen des Profils wird dieser Tab aktualisiert
	 * 
	 * @param profile
	 *            das neue Profil.
	 */
	void selectionChanged(UIProfile profile) {
		if (profile != null) {
			// Editing is allowed only for profiles with a non-empty name.
			boolean isEditationEnabled = profile.getName().length() > 0;
			detailsButton.setEnabled(isEditationEnabled);
			upButton.setEnabled(isEditationEnabled);
			downButton.setEnabled(isEditationEnabled);

			// Clearing drops the list selection and passes null to selectionChanged, which leaves
			// the column table untouched until index 0 is selected below.
			tableSelectionListModel.clear();
			List<TableConfiguration> configurations = profile.getTableConfigurations();
			for (TableConfiguration configuration : configurations) {
				tableSelectionListModel.addElement(configuration);
			}
			if (tableSelectionListModel.size() > 0) {
				tableSelectionList.setSelectedIndex(0);
			}
		}
	}

	static Class uiConigurationDialogClass;

	/** Generated function for loading a class. */
	static Class loadClass(String aClassName) {
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException anException) {
			NoClassDefFoundError anError = new NoClassDefFoundError();
			anError.initCause(anException);
			throw anError;
		}
	}
}
