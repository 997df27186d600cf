package de.alvivik.apollo.export;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.PDXTreeCellRenderer;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.rendering.ProductDataeXchangePackageRendering;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.apollo.rendering.config.UIConigurationDialog;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Modal dialog that exports the selected part of the product tree to a file and manages named
 * export settings. Four built-in defaults are read-only. User settings are kept as chunked XML in
 * the preferences.
 */
public class Export extends JDialog
{
	private static final long serialVersionUID = -1838519256618475114L;

	
	/**
	 * Log4J instance for logging.
	 */
	static final Logger				logger					= Logger.getLogger(Export.class);
	
	/**
	 * Defines all available export formats.
	 */
	private final ExportFormat[] exportFormats = new ExportFormat[] {
																																	 new ExcelExportFormat(),
																																	 new CSVExportFormat() };

	/**
	 * The prefrences tree node.
	 */
	private static final Preferences PREFERENCES = Constants.PreferencesNodes.MISCELLANEOUS;

	/**
	 * Name of the root xml export settings tag.
	 */
	private static final String ROOT_NAME = "exportSettings";

	/**
	 * Name of the setting xml export settings tag.
	 */
	private static final String SETTINGS_NAME = "settings";

	/**
	 * The dialog for waiting to exporting finish.
	 */
	private JDialog exportDialog;

	/**
	 * All saved settings.
	 */
	List savedSettings;
	
	/**
	 * True, when something has changed in the settings.
	 */
	private boolean somethingHasChanged;

	/**
	 * Button for renaming a setting.
	 */
	private JButton renameButton;

	/**
	 * Button for removing a setting.
	 */
	private JButton removeButton;

	/**
	 * Button for exporting a setting.
	 */
	private JButton exportButton;

	/**
	 * Combo box to choose the setting to change.
	 */
	JComboBox settingsComboBox;

	/**
	 * Label for describing the export type.
	 */
	JLabel exportType;

	/**
	 * Choosing whether only the selected part of the tree should be exported.
	 */
	JCheckBox selectedPartCheckBox;

	/**
	 * Choosing whether the column header should be exported.
	 */
	JCheckBox columnHeaderCheckBox;

	/**
	 * Defines whether to show a column.
	 */
	JTable columnsSelectionTable;

	/**
	 * The table model fot the columns selection.
	 */
	private DefaultTableModel columnsSelectionTableModel;

	/**
	 * Selecting a detailled configuration
	 */
	private JButton detailsButton;

	/**
	 * Moves the current selection column one position up.
	 */
	private JButton upButton;

	/**
	 * Moves the current column one position down.
	 */
	private JButton downButton;

	/**
	 * Choose the format of the export.
	 */
	private JComboBox formatComboBox;
	
	/**
	 * The tree to select the export start object.
	 */
	JTree tree;

	/**
	 * Creates the export dialog.
	 */
	private Export(
		JFrame frame,
		PDXModel model,
		TreePath path)
	{
		// Modal dialog. loadSettings must run before init because the combo model reads
		// savedSettings while the panel is built.
		super(frame, Messages.getString("ExportingTitle"), true); //$NON-NLS-1$
		
		// Laden der Einstellungen
		loadSettings();

		// init
		somethingHasChanged = false;

		// Fenster zusammenbauen...
		setContentPane(init(model, path));
		pack();

		// Fenster anzeigen...
		Util.setWindowMiddle(this);
		// Blocks here until the dialog is disposed, so show returns only after the dialog is
		// closed.
		setVisible(true);
	}

	/**
	 * Initialisieren der Klasse.
	 */
	private JComponent init(PDXModel model, TreePath path)
	{
		// nötig zum Konstruieren des Layouts
		GridBagConstraints gbc = new GridBagConstraints();

		// Panel, welches alles enthält
		JPanel jp = new JPanel(new GridBagLayout());
		jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Konfigurationsbereich anlegen
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		jp.add(initContentPanel(model, path), gbc);

		// Zwischenraum
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

		// Button Panel
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		jp.add(initButtonPanel(), gbc);

		// das zuerst aufgeführte Setting ist aktiv
		settingsComboBox.setSelectedItem(settingsComboBox.getItemAt(0));
		// Selecting item 0 above fills the table through selectionChanged. The flag is cleared
		// afterwards because filling the table is not an edit.
		somethingHasChanged = false;

		return jp;
	}

	/**
	 * Initialisieren des ButtonPanels.
	 */
	private Component initButtonPanel()
	{
		// Masken-Elemente
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel jp = new JPanel(new GridBagLayout());

		// Label für die Auswahl des Formats
		JLabel jl = new JLabel(Messages.getString("ExportFormatLabel")); //$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(jl, gbc);

		// Leerraum
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(Box.createRigidArea(new Dimension(5, 0)), gbc);
		
		// ComboBox
		formatComboBox = new JComboBox(exportFormats);
		// The first entry of exportFormats is the preselected format.
		formatComboBox.setSelectedIndex(0);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.VERTICAL;
		jp.add(formatComboBox, gbc);

		// Leerraum
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		jp.add(Box.createRigidArea(new Dimension(5, 0)), gbc);
		gbc.weightx = 0.0;
		
		// Export starten
		JButton jb = new JButton(Messages.getString("ButtonExport")); //$NON-NLS-1$
		jb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startExport();
			}
		});
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(jb, gbc);

		// Leerraum
		gbc.gridx = 5;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(Box.createRigidArea(new Dimension(5, 0)), gbc);
		
		// Schliessen Button initialisieren
		jb = new JButton(Messages.getString("ButtonClose")); //$NON-NLS-1$
		jb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		// Escape works anywhere in the dialog and goes through close, so the unsaved-changes
		// prompt still runs.
		jb.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		}, "closeButton", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
	 JComponent.WHEN_IN_FOCUSED_WINDOW);
		gbc.gridx = 6;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(jb, gbc);

		return jp;
	}

	/**
	 * Initialisieren des Inhaltspaneels.
	 */
	private Component initContentPanel(PDXModel model, TreePath path)
	{
		// Masken-Elemente
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createRaisedBevelBorder());
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel jp;

		jp = new JPanel(new GridBagLayout());
		jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// ComboBox, Buttons etc.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		jp.add(initComboSection(), gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(Box.createRigidArea(new Dimension(0, 5)), gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		jp.add(initSettingsSection(model, path), gbc);
		panel.add(jp);

		return panel;
	}

	/**
	 * Methode zum Erzeugen des Panels mit der ComboBox und anderen Buttons.
	 */
	private Component initComboSection()
	{
		// Masken-Elemente
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());

		// Liste der Einstellungen
		settingsComboBox = new JComboBox(new ExportSettingsComboBoxModel());
		settingsComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// JComboBox reports a change as a DESELECTED and a SELECTED event. This listener
				// ignores the kind, so selectionChanged runs for both with the current item.
				selectionChanged((ExportSetting) settingsComboBox.getSelectedItem());
			}
		});
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		panel.add(settingsComboBox, gbc);

		// Platzhalter
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		panel.add(Box.createRigidArea(new Dimension(10, 0)), gbc);
		
		// Button zum umbenennen einer Einstellung
		renameButton = new JButton(Messages.getString("ButtonRename")); //$NON-NLS-1$
		renameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				renameSetting();
			}
		});
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		panel.add(renameButton, gbc);

		// Platzhalter
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		panel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

		// Button entfernen
		removeButton = new JButton(Messages.getString("ButtonRemove")); //$NON-NLS-1$
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeSelectedSetting();
			}
		});
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		panel.add(removeButton, gbc);

		// Platzhalter
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

		// Button zum anlegen eines neuen Settings
		JButton button = new JButton(Messages.getString("ButtonNew")); //$NON-NLS-1$
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addNewSetting();
			}
		});
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		panel.add(button, gbc);
		
		// Button für das importieren einer Einstellung
		button = new JButton(Messages.getString("ButtonImportSetting")); //$NON-NLS-1$
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importSetting();
			}
		});
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		panel.add(button, gbc);
		
		// Button für das exportieren einer Einstellung
		exportButton = new JButton(Messages.getString("ButtonExportSetting")); //$NON-NLS-1$
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{				
				exportSetting((ExportSetting) settingsComboBox.getSelectedItem());
			}
		});
		gbc.gridx = 4;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		panel.add(exportButton, gbc);

		return panel;
	}

	/**
	 * Initialisieren des Settingsbereichs.
	 */
	private Component initSettingsSection(PDXModel model, TreePath path)
	{
		// Masken-Elemente
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

		// Baumbereich
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(initTreeSection(model, path), gbc);

		// Platzhalter
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(Box.createRigidArea(new Dimension(15, 0)), gbc);
		
		// Settings Bereich
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(initContentSection(), gbc);

		return panel;
	}

	/**
	 * Intialisiert den Baum, aus welchem das zu exportierende Objekt ausgewählt werden kann.
	 */
	private JComponent initTreeSection(PDXModel model, TreePath path)
	{
		// Initialisiere den Baum
		tree = new JTree();
		ProductDataeXchangePackageRendering ro = new ProductDataeXchangePackageRendering(
															model.getMainObject());				
		PDXTreeNode node = new PDXTreeNode(ro, true, 13, tree);
		tree.setModel(new ExportTreeModel(node));
		tree.setCellRenderer(new PDXTreeCellRenderer());
		tree.getSelectionModel().setSelectionMode(
									TreeSelectionModel.SINGLE_TREE_SELECTION);
		// anzeigen des angeklickten Objekts
		Object[] tempPath = path.getPath();
		// The clicked path belongs to the main tree, so it is rebuilt against this export tree.
		// Index 0 is the root and maps to node. Each deeper node with icon ID 10 is looked up by
		// unique ID among the children of the last matched node, and nodes without a match are
		// left out.
		TreePath exportPath = new TreePath(node);
		for (int i = 1; i < tempPath.length; ++ i) {
			PDXTreeNode pdxNode = (PDXTreeNode) tempPath[i];
			if (pdxNode.getCurrentIconID() == 10) {				
				pdxNode = findNodeInExportModel((PDXTreeNode) exportPath.getLastPathComponent(), pdxNode);
				if (pdxNode != null) {
					exportPath = exportPath.pathByAddingChild(pdxNode);
				}
			}
		}
		tree.setSelectionPath(exportPath);
		// Expanding the parent makes the selected node visible.
		tree.expandPath(exportPath.getParentPath());
		JScrollPane pane = new JScrollPane(tree);
		pane.setPreferredSize(new Dimension(200, 350));
		
		return pane;
	}

	/**
	 * Search the export model node representing the tree model node.
	 * 
	 * @param parent			parent to search for
	 * @param child			node to search for
	 * @return					export model node
	 */
	private PDXTreeNode findNodeInExportModel(
		PDXTreeNode parent,
		PDXTreeNode child)
	{
		// The searched node must carry an XMLTagObject, while export children without one are
		// skipped. The first child with the same unique ID wins, and null means no match.
		RenderingObject ro = (RenderingObject) child.getUserObject();
		XMLTagObject xto = ro.getMyXMLTagObject();
		long uid = xto.getUniqueID();
		int count = parent.getChildCount();
		for (int i = 0; i < count; ++ i) {
			PDXTreeNode child2 = (PDXTreeNode) parent.getChildAt(i);
			ro = (RenderingObject) child2.getUserObject();
			xto = ro.getMyXMLTagObject();
			if (xto != null) {
				long uid2 = xto.getUniqueID();
				if (uid2 == uid) {
					return child2;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * @return the content section of settings.
	 */
	private JComponent initContentSection()
	{
		// masken Elements
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(
												Messages.getString(
																"ExportSettingsTitle"))); //$NON-NLS-1$
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel jp;

		jp = new JPanel(new GridBagLayout());
		jp.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		
		// Panel mit Angabe, welcher Typ konfiguriert wird.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		jp.add(initTypeSection(), gbc);

		// Zwischenraum
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		jp.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

		// das Panel mit der dazugehörigen Liste
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		jp.add(initTableSection(), gbc);

		panel.add(jp, BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * Initialisieren des Typenabschnitts.
	 */
	private JComponent initTypeSection()
	{
		// Masken-Elemente
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());

		// Panel mit Angabe der Einstellungen
		JPanel topModulPanel = new JPanel();
		topModulPanel.setLayout(new
					BoxLayout(topModulPanel, BoxLayout.X_AXIS));
		exportType = new JLabel(
			Messages.getString("ExportTypeLabel", "")); //$NON-NLS-1$
		topModulPanel.add(exportType);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 3;
		panel.add(topModulPanel, gbc);

		// Platzhalter
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 3;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		panel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

		// Checkbox, ob nur selektierter Teil exportiert werden soll
		selectedPartCheckBox = new JCheckBox(
			Messages.getString("ExportSelectedPartLabel")); //$NON-NLS-1$
		selectedPartCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportOnlySelectedPart(selectedPartCheckBox.isSelected());
			}
		});
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		panel.add(selectedPartCheckBox, gbc);

		// Platzhalter
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

		// Checkbox, ob Spaltenname exportiert werden soll.
		columnHeaderCheckBox = new JCheckBox(
		   Messages.getString("ExportColumnHeader")); //$NON-NLS-1$
		columnHeaderCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportWithColumnHeader(columnHeaderCheckBox.isSelected());
			}
		});
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		panel.add(columnHeaderCheckBox, gbc);

		return panel;
	}

	/**
	 * Initialisieren der Tabelle mit den Spalten und dazugehörigen Buttons.
	 */
	private Component initTableSection()
	{
		// Masken-Elemente
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());

		// Tabelle
		columnsSelectionTable = new JTable();
		columnsSelectionTableModel = new DefaultTableModel()
		{
			private static final long serialVersionUID = 8459071353875913674L;

			/**
			 * Only visible should be editable.
			 */
			public boolean isCellEditable(int row, int column)
			{
				// Default settings are read-only. For user settings only the visibility check box
				// in column 0 can be edited, never the name column.
				ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
				if (setting.isDefault()) {
					return false;
				} else {
					return column == 0;
				}
			}

			/**
			 * Defines the column class.
			 */
			public Class getColumnClass(int column)
			{
				// The class is taken from the first row, so column 0 reports Boolean and JTable
				// draws it as a check box.
				return getValueAt(0, column).getClass();
			}
		};
		columnsSelectionTableModel.addColumn(Messages.getString("ExportSettingsColumnVisible")); //$NON-NLS-1$
		columnsSelectionTableModel.addColumn(Messages.getString("ExportSettingsColumnName")); //$NON-NLS-1$
		columnsSelectionTable.setModel(columnsSelectionTableModel);
		// Änderungen nicht möglich --> Größe und Reihenfolge
		JTableHeader header = columnsSelectionTable.getTableHeader();
		header.setResizingAllowed(false);
		header.setReorderingAllowed(false);
		TableColumn column = columnsSelectionTable.getColumnModel().getColumn(0);
		Component headerComponent = header.getDefaultRenderer()
				.getTableCellRendererComponent(columnsSelectionTable,
											   column.getHeaderValue(), false, false,
											   -1, -1);
		// The visibility column is capped at its header text width plus 10 pixels, leaving the
		// rest of the width to the name column.
		int width = headerComponent.getMinimumSize().width + 10;
		column.setMaxWidth(width);
		// Generelle Einstellungen...
		columnsSelectionTable.setSelectionMode(0);
		columnsSelectionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				selectionChanged(columnsSelectionTable.getSelectedRow());
			}
		});
		columnsSelectionTableModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				contentChanged(e.getFirstRow(), e.getColumn());
			}
		});
		// Link auf ein JTable...
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 6;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane jsp = new JScrollPane(columnsSelectionTable);
		jsp.setPreferredSize(new Dimension(350, 250));
		panel.add(jsp, gbc);

		// Platzhalter
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 6;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(Box.createRigidArea(new Dimension(5, 0)), gbc);

		// Detailierte Einstellungen öffnen
		detailsButton = new JButton(Util.createImageIcon("images/profiles/details.png",
														  UIConigurationDialog.class)); //$NON-NLS-1$
		detailsButton.setToolTipText(Messages.getString("ProfilesSettingsDetails")); //$NON-NLS-1$
		detailsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {details();}});	
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(detailsButton, gbc);

		// Trenner
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		panel.add(Box.createRigidArea(new Dimension(0, 10)), gbc);

		// Ausgewähltes nach oben verschieben
		upButton = new JButton(Util.createImageIcon("images/profiles/up.png", 
													UIConigurationDialog.class)); //$NON-NLS-1$
		upButton.setToolTipText(Messages.getString("ProfilesSettingsUp")); //$NON-NLS-1$
		upButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {moveUp();}});	
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(upButton, gbc);

		// Trenner
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		panel.add(Box.createRigidArea(new Dimension(0, 5)), gbc);

		// Ausgewähltes nach unten verschieben
		downButton = new JButton(Util.createImageIcon("images/profiles/down.png", 
													  UIConigurationDialog.class)); //$NON-NLS-1$
		downButton.setToolTipText(Messages.getString("ProfilesSettingsDown")); //$NON-NLS-1$
		downButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {moveDown();}});	
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(downButton, gbc);

		return panel;
	}

	/**
	 * Is called, when the panel has to be reseted.
	 */
	void selectionChanged(ExportSetting newSetting)
	{
		// Zunächst wird geschaut ob etwas am alten Setting geändert wurde.
		checkChanges();

		// The checkChanges call above must run before the table is rebuilt, because it asks about
		// edits made to the previously shown setting. Default settings can be viewed but not
		// changed, and every editing control follows this flag.
		boolean enabled = !newSetting.isDefault();
		
		// eigene Buttons
		renameButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		exportButton.setEnabled(enabled);
		
		// Angabe welcher Typ editiert wird.
		ExportTypeConfiguration configuration = newSetting.getSelectedExportType();
		exportType.setText(Messages.getString("ExportTypeLabel", //$NON-NLS-1$
											  configuration));

		// Die Tabelle mit den verfügbaren Spalten
		for (int i = columnsSelectionTableModel.getRowCount() - 1; i >= 0; --i) {
			// Rows are removed from the end so the indices of the remaining rows stay valid during
			// the loop.
			columnsSelectionTableModel.removeRow(i);
		}
		for (
			Iterator it = configuration.getColumnContentProviders().iterator();
			it.hasNext();
		)
		{
			ColumnContentProvider o = (ColumnContentProvider) it.next();
			columnsSelectionTableModel.addRow(
				new Object[] {
					new Boolean(o.isVisible()),
					o.getColumnNameForConfiguration()
				}
			);
		}
		if (columnsSelectionTableModel.getRowCount() > 0) {
			// Selecting the first row fires the row selection listener, which updates the detail
			// and move buttons for user settings.
			columnsSelectionTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		// Rebuilding the table is not a user edit, so the flag is cleared.
		somethingHasChanged = false;
		
		// nötig bei Einstellungen, bei denen sich Sachen geändert haben
		selectedPartCheckBox.setSelected(
			newSetting.getExportOnlySelectedPart());
		// setSelected fires no ActionEvent. Refreshing the check boxes therefore does not reach
		// exportOnlySelectedPart or exportWithColumnHeader.
		selectedPartCheckBox.setEnabled(enabled);		
		columnHeaderCheckBox.setSelected(
						newSetting.getIncludeColumnHeader());
		columnHeaderCheckBox.setEnabled(enabled);

		// Uses the row selected above, which is 0 when the table has rows.
		boolean detailVisible = enabled &
									((ColumnContentProvider) configuration.getColumnContentProviders().get(
													columnsSelectionTable.getSelectedRow()))
									.needSpecialConfiguration();
		detailsButton.setEnabled(detailVisible);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	/**
	 * Is called whenever the export type changes
	 * 
	 * @param exportType		export type to reflect
	 */
	void selectionChanged(ExportTypeConfiguration exportType)
	{
		// A null type is ignored. Otherwise the table is rebuilt from the new type's providers and
		// the type is stored in the selected setting, which counts as a change.
		if (exportType != null) {
			// Die Tabelle mit den verfügbaren Spalten
			for (int i = columnsSelectionTableModel.getRowCount() - 1; i >= 0; --i) {
				columnsSelectionTableModel.removeRow(i);
			}
			for (
				Iterator it = exportType.getColumnContentProviders().iterator();
				it.hasNext();
			)
			{
				ColumnContentProvider o = (ColumnContentProvider) it.next();
				columnsSelectionTableModel.addRow(
					new Object[] {
						new Boolean(o.isVisible()),
						o.getColumnNameForConfiguration()
					}
				);
			}
			if (columnsSelectionTableModel.getRowCount() > 0) {
				columnsSelectionTable.getSelectionModel().setSelectionInterval(0, 0);
			}

			ExportSetting setting = ((ExportSetting) settingsComboBox.getSelectedItem());
			if (setting != null) {
				setting.setSelectedExportType(exportType);
			}
			
			somethingHasChanged = true;
		}
	}
	
	/**
	 * Is called when the selection in the table changed.
	 */
	void selectionChanged(int newSelectionRow)
	{
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
		
		// -1 comes when the selection is cleared, for example while rows are removed, and then
		// nothing can be moved. Default settings keep their buttons as
		// selectionChanged(ExportSetting) set them.
		if (newSelectionRow == -1) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		if (newSelectionRow == -1 || setting.isDefault()) return;
		
		boolean detailVisible = ((ColumnContentProvider) setting.getSelectedExportType().getColumnContentProviders().get(
						newSelectionRow)).needSpecialConfiguration();
		detailsButton.setEnabled(detailVisible);
		// With 3 rows, row 0 enables only down, row 1 both, and row 2 only up.
		upButton.setEnabled(newSelectionRow > 0);
		downButton.setEnabled(newSelectionRow + 1 < columnsSelectionTableModel.getRowCount());
	}

	/**
	 * Is called when the table content changed.
	 */
	void contentChanged(int row, int column)
	{
		// DefaultTableModel reports row inserts, deletes and moves with column -1 (all columns),
		// and header changes with row -1. Only single cell edits get past this check.
		if (row == -1 || column == -1) return;
		
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
		
		// wenn geändert wurde, muss dies in dem "richtigen" Objekt angepasst werden
		Boolean newValue = (Boolean) columnsSelectionTableModel.getValueAt(row, column);
		// Only column 0 is editable, so the edited value is the Boolean visibility flag of the
		// provider at the same index.
		ColumnContentProvider provider = (ColumnContentProvider ) setting.getSelectedExportType().getColumnContentProviders().get(row);
		provider.setVisible(newValue.booleanValue());

		somethingHasChanged = true;
	}

	/**
	 * Is called when detailed information about a specific export column should be changed.
	 */
	void details()
	{
		int index = columnsSelectionTable.getSelectedRow();
		if (index != -1) {
			ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
			ColumnContentProvider provider = (ColumnContentProvider) setting.getSelectedExportType().getColumnContentProviders().get(
					index);
			if (provider == null) return;
		
			try {
				// Xml erzeugen, um zu schauen, ob sich etwas geändert hat
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				// The provider is serialised before and after its dialog, and a change is recorded
				// only if the two strings differ. This relies on setVisible blocking until the
				// dialog closes, as it does for a modal dialog.
				Element beforeElement = doc.createElement("ROOT");
				provider.toXML(beforeElement);
				String before = Util.parseToString(beforeElement);
				
				// Dialog öffnen (modal)
				JDialog dialog = provider.createSpecialConfigurationDialog(this);
				Util.setWindowMiddle(dialog);
				dialog.setVisible(true);
				
				// Nur gehen, wenn wirklich etwas geändert wurde...
				Element afterElement = doc.createElement("ROOT");
				provider.toXML(afterElement);
				String after = Util.parseToString(afterElement);
				// |= keeps a change recorded earlier for this setting.
				somethingHasChanged |= !before.equals(after);
			} catch (ParserConfigurationException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
			} catch (FactoryConfigurationError e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
		}
	}

	/**
	 * Moves the current selection one line up and the upper row one line down.
	 */
	void moveUp()
	{
		int oldIndex = columnsSelectionTable.getSelectedRow();
		moveRow(oldIndex, oldIndex - 1);
	}

	/**
	 * Moves the current selection one line down and the seceond row one line up.
	 */
	void moveDown()
	{
		int oldIndex = columnsSelectionTable.getSelectedRow();
		moveRow(oldIndex, oldIndex + 1);
	}
	
	/**
	 * Moves the row with the oldIndex to the position of the newIndex.
	 * 
	 * @param oldIndex the old index
	 * @param newIndex new index
	 */
	private void moveRow(
		int oldIndex,
		int newIndex)
	{
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
		// Removing the neighbour at newIndex and reinserting it at oldIndex swaps two adjacent
		// entries. For [A, B, C] moved from 1 to 0, A is removed, giving [B, C], and inserted at
		// 1, giving [B, A, C]. This holds only for neighbouring indices, which moveUp and moveDown
		// pass.
		List list = setting.getSelectedExportType().getColumnContentProviders();
		// in diesem Bereich wird die Liste in dem ColumnContentProvider (und damit das Setting
		// entsprechend geändert)
		ColumnContentProvider o = (ColumnContentProvider) list.remove(
																						newIndex);
		list.add(oldIndex, o);
		
		// The table row moves the same way, so row i keeps showing provider i. contentChanged,
		// details and selectionChanged(int) rely on that when they index the provider list by row.
		columnsSelectionTableModel.moveRow(
										oldIndex, oldIndex, newIndex);
		// The moved row stays selected, so repeated clicks keep moving the same column.
		columnsSelectionTable.getSelectionModel().setSelectionInterval(newIndex, newIndex);
		Rectangle r = columnsSelectionTable.getCellRect(newIndex, 0, true);
		columnsSelectionTable.scrollRectToVisible(r);
		somethingHasChanged = true;
	}

	/**
	 * Renames a setting.
	 */
	void renameSetting()
	{
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();

		String newSettingName = null;
		// Asks again until the name is unique or the user cancels. Cancel returns null and leaves
		// the name unchanged. The setting itself is excluded from the check, so its current name
		// can be kept.
		do {
			newSettingName =
				JOptionPane.showInputDialog(this, Messages.getString("ExportSettingsRenameText"),
											Messages.getString("ExportSettingsRenameTitle"), //$NON-NLS-1$
											JOptionPane.INFORMATION_MESSAGE);
			if (newSettingName == null) {
				break;
			}
			// Der Name darf noch nicht vorhanden sein!!!
			for (int i = 0; i < savedSettings.size(); ++i) {
				ExportSetting exportSetting = (ExportSetting) savedSettings.get(i);
				if ((setting != exportSetting) &&
					newSettingName.equals(exportSetting.toString())) {
					Util.showErrorDialog(this, 
										 Messages.getString("ExportSettingsNewError", //$NON-NLS-1$
															newSettingName), 
															false);
					newSettingName = null;
					break;
				}
			}
		} while (newSettingName == null);
		
		if (newSettingName != null) {
			setting.setName(newSettingName);
			// The combo model fires no event for a rename, so the box is repainted to show the new
			// name.
			settingsComboBox.repaint();
			// A rename is saved at once, as new, remove and import are.
			saveSettings();
		}
	}

	/**
	 * Removes the current selected seting.
	 */
	void removeSelectedSetting()
	{
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
		
		if (!setting.isDefault()) {
			if (JOptionPane.showConfirmDialog(this, 
											  Messages.getString("ExportRemoveText", //$NON-NLS-1$
																 setting),
											  Messages.getString("ExportRemoveTitle"), //$NON-NLS-1$
																 JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Wenn ja, dann muss erstmal `somethingHasChanged` auf false gesetzt werden,
				// damit nicht beim selectionChanged gegeneventuelle Änderungen gecheckt wird.
				somethingHasChanged = false;

				// Position bestimmen, an welcher das Setting steht.
				int index = savedSettings.indexOf(setting);
				
				// nötig zum informieren der ComboBox und dessen ComboBox Models.
				savedSettings.remove(setting);
				// The model reads savedSettings directly, so its listeners are told about the
				// removal after the list has changed.
				ExportSettingsComboBoxModel model = (ExportSettingsComboBoxModel) settingsComboBox.getModel();
				model.fireIntervalRemoved(model, index, index);
			
				// Das Element vor dem entfernten soll gewählt werden!
				if (index == 0) {
					// The defaults fill the first places and are never removed, so a removed user
					// setting always has a predecessor to select.
					settingsComboBox.setSelectedItem((savedSettings.size() == 1) ? null : savedSettings.get(index + 1));
				}
				else {
					settingsComboBox.setSelectedItem(savedSettings.get(index - 1));
				}
				// A removal is saved at once, without the change prompt.
				saveSettings();
			}
		}
	}

	/**
	 * Adds a new setting.
	 */
	void addNewSetting()
	{		
		String newSettingName = null;
		// Asks again until the name differs from every setting, defaults included, or the user
		// cancels.
		do {
			newSettingName =
				JOptionPane.showInputDialog(this, Messages.getString("ExportSettingsNewText"),
											Messages.getString("ExportSettingsNewTitle"), //$NON-NLS-1$
											JOptionPane.INFORMATION_MESSAGE);
			if (newSettingName == null) {
				break;
			}
			// Der Name darf noch nicht vorhanden sein!!!
			for (int i = 0; i < savedSettings.size(); ++i) {
				ExportSetting exportSetting = (ExportSetting) savedSettings.get(i);
				if (newSettingName.equals(exportSetting.getName())) {
					Util.showErrorDialog(this, Messages.getString("ExportSettingsNewError", //$NON-NLS-1$ 
																  newSettingName), 
																  false);
					newSettingName = null;
					break;
				}
			}
		} while (newSettingName == null);
		
		if (newSettingName != null) {
			// Als zweites muss man nun den Typ eintragen
			String question = Messages.getString("ExportSettingsNewType");  //$NON-NLS-1$
			String title = Messages.getString("ExportSettingsNewTitle"); //$NON-NLS-1$
			Object[] availableExportConfigurations = ExportTypeConfiguration.createExportTypeConfigurationList().toArray();
			ExportTypeConfiguration exportTypeConfiguration = 
				(ExportTypeConfiguration) JOptionPane.showInputDialog(this,
				question, title, 
				JOptionPane.INFORMATION_MESSAGE, null,
				availableExportConfigurations,
				availableExportConfigurations[0]);
				
			// Cancelling the type choice adds nothing. The first configuration is preselected in
			// the choice.
			if (exportTypeConfiguration != null) {
				// Hier muss nun ein neues Setting angelegt werden, was dann ausgewählt ist.
				ExportSetting newSetting =
					new ExportSetting(newSettingName, exportTypeConfiguration);
				savedSettings.add(newSetting);
				int index = savedSettings.size() - 1;
				// nötig zum informieren der ComboBox und dessen ComboBox Models.
				ExportSettingsComboBoxModel model = (ExportSettingsComboBoxModel) settingsComboBox.getModel();
				model.fireIntervalAdded(model, index, index);
				// Selecting the new setting runs selectionChanged, which first offers to save
				// edits of the previously shown setting.
				settingsComboBox.setSelectedItem(newSetting);
			
				saveSettings();
			}
		}
	}

	/**
	 * Exports one settings object.
	 * 
	 * @param setting the setting to export
	 */
	void exportSetting(ExportSetting setting)
	{
		JFileChooser chooser = new JFileChooser();
		// Importing and exporting settings share this last-used folder key.
		String path = Constants.PreferencesNodes.MISCELLANEOUS.get("exportSettingExportImportPath", "");
		chooser.setCurrentDirectory(new File(path));
		chooser.setFileFilter(
 new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
					return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
			}

			public String getDescription() {
					return ("*.xml");
			}
 }
		);
		File exportFile = null;
		// Loops until a target is chosen. A name not ending in .xml (in any letter case) first
		// gets the extension appended, so "mine" becomes "mine.xml". For an existing file, Yes
		// keeps it, No opens the chooser again, and Cancel ends without writing.
		do {
			String title = Messages.getString("ExportSettingsExportTitle"); //$NON-NLS-1$
			switch (chooser.showDialog(this, title)) {
				case JFileChooser.APPROVE_OPTION :
					exportFile = chooser.getSelectedFile();
					// Wenn falsche Endung, dann die richtige anhängen.
					if (!chooser.getFileFilter().accept(exportFile))
						exportFile = new File(
							exportFile.getParentFile(), exportFile.getName() + ".xml");
					if (exportFile.exists()) {
						switch (JOptionPane.showConfirmDialog(this, Messages
																			.getString("ExportSettingsExportExist", exportFile.getAbsolutePath()), //$NON-NLS-1$
																											   title, JOptionPane.YES_NO_CANCEL_OPTION)) {
								case JOptionPane.NO_OPTION :
									exportFile = null;
									break;
									
								case JOptionPane.CANCEL_OPTION :
								case JOptionPane.CLOSED_OPTION :
									return;
						}
					}
					// An existing file that cannot be written is refused and the chooser opens
					// again.
					if (exportFile != null && exportFile.exists()
							&& !exportFile.canWrite()) {
						Util.showErrorDialog(this, Messages.getString(
											"ExportSettingsExportCannotWrite", exportFile.getAbsolutePath()), //$NON-NLS-1$
											 false);
						exportFile = null;
					}
					break;
					
				case JFileChooser.CANCEL_OPTION :
					return;
			}
		} while (exportFile == null);
		// Speichern des Pfads...
		Constants.PreferencesNodes.MISCELLANEOUS.put("exportSettingExportImportPath",
								 chooser.getCurrentDirectory()
								 	.getAbsolutePath());
		
		// Model bauen
		Document doc = null;
		try {
			doc = 
				DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ExportSettingsExportError"), true); //$NON-NLS-1$
		} catch (FactoryConfigurationError e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ExportSettingsExportError"), true); //$NON-NLS-1$
		}
		
		if (doc != null) {
			// The file holds this one setting as the document's root element. importSetting reads
			// top-level nodes in the same way.
			doc.appendChild(setting.toXML(doc));

			// Schreiben der Datei
			String xml = Util.parseToString(doc);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(exportFile);
				// Written in the platform default encoding, the same one FileReader uses when
				// importing.
				out.write(xml.getBytes());
			} catch (FileNotFoundException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ExportSettingsExportError"), true); //$NON-NLS-1$
			} catch (IOException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ExportSettingsExportError"), true); //$NON-NLS-1$
			} finally {
				// Closed in finally so the file is released after a failed write too.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e.fillInStackTrace());
					}
				}
			}
		}
	}

	/**
	 * Importiert einen oder mehrere Einstellungen. 
	 */
	void importSetting()
	{		
		JFileChooser chooser = new JFileChooser();
		// Pfad des letzten Imports/Exports aus den Preferences laden. 
		String path = Constants.PreferencesNodes.MISCELLANEOUS.get("exportSettingExportImportPath", "");
		chooser.setCurrentDirectory(new File(path));
		chooser.setFileFilter(
 new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
					return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
			}

			public String getDescription() {
					return ("*.xml");
			}
 }
		);
		String title = Messages.getString("ExportSettingsImportTitle"); //$NON-NLS-1$
		File importFile = null;
		// Only APPROVE_OPTION yields a file. Cancel or a chooser error leaves importFile null and
		// ends the import.
		switch (chooser.showDialog(this, title)) {
			case JFileChooser.APPROVE_OPTION :
				importFile = chooser.getSelectedFile();
				break;
		}
		
		if (importFile == null) return;

		// Speichern des Pfads...
		Constants.PreferencesNodes.MISCELLANEOUS.put("exportSettingExportImportPath",
								 chooser.getCurrentDirectory()
								 	.getAbsolutePath());

		// Laden der XML-Datei
		Document xml = null;
		try {
			// externe Entitäten werden nicht aufgelöst
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Besides external entities, loading of an external DTD is switched off, so parsing
			// reads no other file or URL.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			xml = factory.newDocumentBuilder()
				.parse(new InputSource(new FileReader(importFile)));
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ExportSettingsImportError"), true); //$NON-NLS-1$
		} catch (FactoryConfigurationError e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ExportSettingsImportError"), true); //$NON-NLS-1$
		} catch (SAXException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ExportSettingsImportError"), true); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ExportSettingsImportError"), true); //$NON-NLS-1$
		}
		
		if (xml != null) {
			// An IllegalArgumentException stops the loop. Settings accepted before it stay added
			// and saved.
			try {
				NodeList list = xml.getChildNodes();
				// Each top-level node is tried as a setting. A node for which fromXML returns null
				// shows the nothing-imported message.
				for (int i = 0; i < list.getLength(); ++i) {
					// Einstellung einlesen
					ExportSetting setting = ExportSetting.fromXML(list.item(i));
					if (setting != null) {
						// Der Name darf noch nicht vorhanden sein!!!
						for (int j = 0; j < savedSettings.size(); ++j) {
							ExportSetting exportSetting = (ExportSetting) savedSettings.get(j);
							// Names must be unique across all settings, defaults included. A
							// duplicate is reported and skipped.
							if (setting.getName().equals(exportSetting.getName())) {
								Util.showErrorDialog(this, Messages.getString("ExportSettingsNewError", //$NON-NLS-1$ 
																			  setting), 
																			  false);
								setting = null;
								break;
							}
						}
						if (setting != null) {
							// Hinzufügen des neuen Settings.
							savedSettings.add(setting);
							int index = savedSettings.size() - 1;
							// nötig zum informieren der ComboBox und dessen ComboBox Models.
							ExportSettingsComboBoxModel model = (ExportSettingsComboBoxModel) settingsComboBox.getModel();
							model.fireIntervalAdded(model, index, index);
							// Saved after each accepted setting. Imported settings are not
							// selected.
							saveSettings();
						}
					} else {
						String t = Messages.getString("ExportSettingsImportTitle");
						JOptionPane.showMessageDialog(this, 
													  Messages.getString("ExportSettingsImportNothing"),
													  t, JOptionPane.INFORMATION_MESSAGE);
					}
				}
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ExportSettingsImportError"), true); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Is called whenever the check box for only exporting
	 * the selected part in the tree is changed.
	 */
	void exportOnlySelectedPart(boolean value)
	{
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
		
		// vor Änderungen wird geschaut, ob es sich um die Default einstellung
		// handelt
		if (!setting.isDefault()) {
			// The check box is disabled for defaults, and this guard also leaves default settings
			// unchanged.
			setting.setExportOnlySelectedPart(value);
			somethingHasChanged = true;
		}
	}
	
	/**
	 * Is called whenever the check box for write column headers
	 * in the export is changed.
	 */
	void exportWithColumnHeader(boolean value)
	{
		ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem();
		
		// vor Änderungen wird geschaut, ob es sich um die Default einstellung
		// handelt
		if (!setting.isDefault()) {
			setting.setIncludeColumnHeader(value);
			somethingHasChanged = true;
		}
	}
	
	/**
	 * Starts the export.
	 */
	void startExport()
	{
		final ExportFormat format = (ExportFormat) formatComboBox.getSelectedItem();
		if (format == null) {
			return;
		}
		
		// Dateinamen abfragen
		JFileChooser chooser = new JFileChooser();
		// Pfad des letzten Exports aus den Preferences laden. 
		String path = Constants.PreferencesNodes.MISCELLANEOUS.get(
							"exportPath", //$NON-NLS-1$
							""); //$NON-NLS-1$
		chooser.setCurrentDirectory(new File(path));
		// Filter and appended extension follow the chosen format, so "report" becomes "report."
		// plus format.getExtension().
		chooser.setFileFilter(
			new javax.swing.filechooser.FileFilter() {
				public boolean accept(File f) {
						return f.isDirectory() || f.getName().toLowerCase().endsWith(
									"." + format.getExtension());
				}
		
				public String getDescription() {
						return format.toString();
				}
			}
		);
		File exportFile = null;
		// Same selection loop as in exportSetting, with its own last-used folder key "exportPath".
		do {
			String title = Messages.getString("ExportTitle"); //$NON-NLS-1$
			switch (chooser.showDialog(this, title)) {
				case JFileChooser.APPROVE_OPTION :
					exportFile = chooser.getSelectedFile();
					// Wenn falsche Endung, dann die richtige anhängen.
					if (!chooser.getFileFilter().accept(exportFile))
						exportFile = new File(
							exportFile.getParentFile(), exportFile.getName() + "." + 
												format.getExtension());
					if (exportFile.exists()) {
						switch (JOptionPane.showConfirmDialog(this, Messages
																			.getString("ExportSettingsExportExist", exportFile.getAbsolutePath()), //$NON-NLS-1$
																											   title, JOptionPane.YES_NO_CANCEL_OPTION)) {
								case JOptionPane.NO_OPTION :
									exportFile = null;
									break;
									
								case JOptionPane.CANCEL_OPTION :
								case JOptionPane.CLOSED_OPTION :
									return;
						}
					}
					if (exportFile != null && exportFile.exists()
							&& !exportFile.canWrite()) {
						Util.showErrorDialog(this, Messages.getString(
											"ExportSettingsExportCannotWrite", exportFile.getAbsolutePath()), //$NON-NLS-1$
											 false);
						exportFile = null;
					}
					break;
					
				case JFileChooser.CANCEL_OPTION :
					return;
			}
		} while (exportFile == null);
		// Speichern des Pfads...
		Constants.PreferencesNodes.MISCELLANEOUS.put("exportPath", //$NON-NLS-1$
								 chooser.getCurrentDirectory()
								 	.getAbsolutePath());

		// Copied into final locals because the anonymous Runnable below reads them.
		final ExportSetting setting = (ExportSetting) settingsComboBox.getSelectedItem(); 
		final ExportTypeConfiguration exportTypeConfiguration = setting.getSelectedExportType();
		final File file = exportFile;
		
		JDialog dialog = null;
		String title = Messages.getString("ExportingTitle"); //$NON-NLS-1$
		JLabel text = new JLabel(Messages.getString("ExportingText")); //$NON-NLS-1$
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		dialog = Util.createWaitingDialog(
							title, text, progressBar, this,
										new Runnable() {
											public void run() {
												// Durchführung des Exports...
												try {
													// Erzeugen des TableModels, welches exportiert werden soll
													PDXTreeNode node = (PDXTreeNode) tree.getSelectionPath().getLastPathComponent();
													TableModel model = exportTypeConfiguration.createExportContent(node,
																				  setting.getExportOnlySelectedPart());
													
													// Zunächst Fortschritt auf nicht unbestimmt setzen, um Fortschritt
													// anzeigen zu können
													progressBar.setIndeterminate(false);

													// The progress bar was made determinate above so
													// format.export can report progress on it.
													format.export(
														file,
														model,
														setting.getIncludeColumnHeader(),
														progressBar); 
												} catch (Exception e) {
													// On failure the waiting dialog is closed before the
													// error message is shown, so the message is not
													// hidden behind it.
													getDialog().dispose();
													logger.error(e.getMessage(), e);
													Util.showErrorDialog(Export.this, 
																		 Messages.getString("ExportSettingsError"), //$NON-NLS-1$ 
																		 true);
												}
												
												// Und beim Fertigstellen wieder den Dialog schließen
												getDialog().dispose();
											}
										},
								  "export");
		// The field is set before the dialog is shown, because the task reaches the dialog only
		// through getDialog().
		setDialog(dialog);
		getDialog().setVisible(true);
	}

	/**
	 * Setting of the dialog.
	 */
	private void setDialog(JDialog dialog)
	{
		exportDialog = dialog;
	}
	
	/**
	 * @return the exportDialog
	 */
	JDialog getDialog()
	{
		return exportDialog;
	}
	
	/**
	 * Is called when export dialog should be closed.
	 */
	void close()
	{
		// zum Schließen noch einmal schauen, ob gespeichert werden muss...
		checkChanges();
		
		// jetzt darf geschlossen werden...
		dispose();
	}

	/**
	 * Checks if the setting has changed and asks the user for storing the changed settings.
	 */
	private void checkChanges()
	{
		// Yes writes all user settings to the preferences. No reloads them, which replaces
		// savedSettings with fresh objects and drops the in-memory edits; the reloaded setting at
		// the selected one's place becomes the selected item, so later edits reach the list that
		// is saved. The flag is cleared either way.
		if (somethingHasChanged) {
			String title = Messages.getString("ExportSettingsChangedTitle"); //$NON-NLS-1$
			if (JOptionPane.showConfirmDialog(this,
							Messages.getString("ExportSettingsChangedText"), //$NON-NLS-1$
							title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				saveSettings();
			} else {
				Object selected = settingsComboBox.getSelectedItem();
				int index = savedSettings.indexOf(selected);
				loadSettings();
				if (index >= savedSettings.size()) {
					savedSettings.add(selected);
				}
				settingsComboBox.getModel().setSelectedItem(savedSettings.get(index));
			}
			somethingHasChanged = false;
		}
	}

	/**
	 * Loads all export settings.
	 */
	private void loadSettings()
	{
		// Settings anlegen
		savedSettings = new LinkedList();

		// festlegen der Default settings
		savedSettings.add(
			new ExportSetting(true,
							  Messages.getString("ExportDefaultSettingPartContent"), //$NON-NLS-1$
							  new PartContentConfiguration(true)));
		// Together with the add above, the four defaults always take the first places in this
		// order. init selects index 0, and user settings always come after them.
		savedSettings.add(
			new ExportSetting(true, 
							  Messages.getString("ExportDefaultSettingBOM"), //$NON-NLS-1$
							  new EngineeringBOMConfiguration(true)));
		savedSettings.add(
			new ExportSetting(true, 
							  Messages.getString("ExportDefaultSettingModularBOM"), //$NON-NLS-1$
							  new ModularBOMConfiguration(true)));
		savedSettings.add(
			new ExportSetting(true, 
							  Messages.getString("ExportDefaultSettingManufacturerList"), //$NON-NLS-1$
							  new ManufacturerSupplierListConfiguration(true)));

		// Wenn vorhanden Free Settings anlegen
		int iterations = PREFERENCES.getInt(ROOT_NAME + ".substringCount", 0); //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();
		// Chunks are joined in key order 1 to count to rebuild the string written by saveSettings.
		// A missing chunk is skipped. If nothing is found, only the four defaults remain.
		for (int i=1; i<=iterations; i++) {
			String current = PREFERENCES.get(ROOT_NAME + "."					//$NON-NLS-1$
					+ i, null);
			if(current != null) {
				buffer.append(current);
			}
		}
		String settings = (buffer.length() > 0) ? buffer.toString()
												: null;

		// Parsen des Strings
		if (settings != null) {
			Document doc = null;
			// If parsing fails, the error is only logged and the defaults stay the only settings.
			try {
				doc = DocumentBuilderFactory.newInstance()
												.newDocumentBuilder()
												.parse(new InputSource(new StringReader(settings)));
			} catch (ParserConfigurationException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
			} catch (FactoryConfigurationError e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
			} catch (SAXException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
			} catch (IOException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
			if (doc != null) {
// anlegen der Einstellungen
				NodeList root = doc.getChildNodes();
				for (int i = 0; i < root.getLength(); ++ i) {
					Node rootNode = root.item(i);
					// Only the first exportSettings element and its first settings child are read.
					// The returns end loading there.
					if (rootNode != null && ROOT_NAME.equals(rootNode.getNodeName())) {
						NodeList settingsNode = rootNode.getChildNodes();
						for (int j = 0;
							j < settingsNode.getLength(); ++ j
						)
						{
							Node settingNode = settingsNode.item(j);
							if (settingNode != null && SETTINGS_NAME.equals(settingNode.getNodeName())) {
								NodeList nodes = settingNode.getChildNodes();
								for (int k = 0;
									k < nodes.getLength(); ++ k
								)
								{
									ExportSetting temp = null;
									
									// A child that fromXML rejects with IllegalArgumentException
									// is skipped, and so is a null result. The remaining children
									// still load.
									try {
										temp = ExportSetting.fromXML(nodes.item(k));
									} catch (IllegalArgumentException e) {
										// nothing to do here
									}
									
									if (temp != null) {
										savedSettings.add(temp);
									}
								}
								return;
							}
						}
						return;
					}
				}
			}
		}		
	}
	
	/**
	 * Saves the current list of export settings.
	 */
	private void saveSettings()
	{
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e1) {
			logger.error(e1.getMessage(), e1.fillInStackTrace());
		} catch (FactoryConfigurationError e1) {
			logger.error(e1.getMessage(), e1.fillInStackTrace());
		}
		if (doc != null) {
// Speichern der Settings
			Element root = doc.createElement(ROOT_NAME);
			Element e = doc.createElement(SETTINGS_NAME);
			root.appendChild(e);
			for (Iterator it = savedSettings.iterator(); it.hasNext();) {
				ExportSetting setting = (ExportSetting) it.next();
				// Defaults are rebuilt in code on every load, so they are never written.
				if (!setting.isDefault()) {
					e.appendChild(setting.toXML(doc));
				}
			}
			doc.appendChild(root);
			String xml = Util.parseToString(doc);
			// Bestimmt die Anzahl aller Strings, welche gespeichert werden müssen.
			int i = 0;
			// Maximale Anzahl von Zeichen in einem Preferences String
			int maxLength = 8192;
			// Preferences values are limited to 8192 characters, so the XML is split over
			// consecutive keys exportSettings.1, exportSettings.2 and so on. For example, a 20000
			// character string is stored as chunks of 8192, 8192 and 3616 characters, with a count
			// of 3.
			while (xml.length() > 0) {
				// Laufende Variable
				++ i;
				// Ermitteln der Länge des auszuschneidenden Stringteils
				int length = (xml.length() > maxLength) ? maxLength : xml.length();
				// Ausschneiden des aktuellen Keys
				PREFERENCES.put(ROOT_NAME + "." 							//$NON-NLS-1$
					+ i, xml.substring(0, length));
				// Abschneiden des bereits mitgenommenen Substrings
				xml = xml.substring(length);
			}
			// loadSettings joins exactly this many chunks. Keys with a higher number left over
			// from an earlier, longer save are never read. An empty string stores a count of 0.
			PREFERENCES.putInt(ROOT_NAME + ".substringCount", i); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Creates a new export dialog.
	 */
	public static final void show(JFrame owner, PDXModel model, TreePath pdeTreePath)
	{
		new Export(owner, model, pdeTreePath);
	}

	/**
	 * The combo box model for selecting export settings.
	 */
	private class ExportSettingsComboBoxModel implements ComboBoxModel
	{
		/**
		 * Event list for model listeners.
		 */
		private EventListenerList	listenerList	= new EventListenerList();
		
		/**
		 * The current selected item.
		 */
		private Object				selectedItem;
		
		/**
		 * Constructor
		 */
		ExportSettingsComboBoxModel()
		{
		}
		
		/**
		 * Returns the current selected item.
		 */
		public Object getSelectedItem()
		{
			return selectedItem;
		}
		
		/**
		 * Defines the item that should be selected.
		 */
		public void setSelectedItem(Object item)
		{
			// The item is stored as given and no event is fired. JComboBox.setSelectedItem detects
			// the new selection itself and then fires its item events.
			selectedItem = item;
		}
		
		/**
		 * Returns the size of the model.
		 */
		public int getSize()
		{
			// The model keeps no list of its own and reads savedSettings on every call, so it sees
			// the list that loadSettings assigns. Code that changes the list must fire
			// intervalAdded or intervalRemoved.
			return savedSettings.size();
		}
		
		/**
		 * Returns the element at the specified index.
		 */
		public Object getElementAt(int index)
		{
			return savedSettings.get(index);
		}
		
		/**
		 * Notifies the model listeners.
		 */
		protected void fireIntervalAdded(Object source, int index0, int index1)
		{
			Object[] listeners = listenerList.getListenerList();
			ListDataEvent e = null;
			
			// EventListenerList stores class and listener pairs. Walking from the end notifies the
			// last added listener first, and the event is built only once a matching listener is
			// found.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ListDataListener.class) {
					if (e == null) {
						e = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED,
								index0, index1);
					}
					((ListDataListener) listeners[i + 1]).intervalAdded(e);
				}
			}
		}
		
		/**
		 * Notifies the model listeners.
		 */
		protected void fireIntervalRemoved(Object source, int index0, int index1)
		{
			Object[] listeners = listenerList.getListenerList();
			ListDataEvent e = null;
			
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ListDataListener.class) {
					if (e == null) {
						e = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED,
								index0, index1);
					}
					((ListDataListener) listeners[i + 1]).intervalRemoved(e);
				}
			}
		}
		
		/**
		 * Adds a listener.
		 */
		public void addListDataListener(ListDataListener l)
		{
			listenerList.add(ListDataListener.class, l);
		}
		
		/**
		 * Removes a listener.
		 */
		public void removeListDataListener(ListDataListener l)
		{
			listenerList.remove(ListDataListener.class, l);
		}
	}
}
