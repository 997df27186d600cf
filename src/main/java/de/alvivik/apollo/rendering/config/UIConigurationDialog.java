/*
 * Shows a modal Swing dialog in which the profiles kept by UIConfigurationManager are created,
 * renamed, removed, imported from XML files and exported to them, and edited through an autoload
 * field and two settings tabs. The static show builds the dialog, whose constructor blocks in
 * setVisible until the dialog is disposed, and then reports whether OK was accepted. Profile
 * changes go directly into the list returned by the manager's getProfiles and into the combo box.
 * A change of the combo selection runs selectionChanged, which refreshes the buttons, the autoload
 * field and both tabs. OK saves only when no two profiles share a non-empty linked string; cancel,
 * Escape and closing call loadConfiguration instead.
 */
package de.alvivik.apollo.rendering.config;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.Main;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.LanguageSupport;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Configuration dialog for the User Interface.
 */
public class UIConigurationDialog extends JDialog implements ActionListener {
	/**
	 * Unique serial version ID
	 */
	private static final long serialVersionUID = -3684777277057549319L;
	/**
	 * Log 4j logger instance
	 */
	static final Logger	logger = Logger.getLogger(UIConigurationDialog.class);
	/**
	 * True, if changes should be taken, false otherwise
	 */
	private boolean							returnValue = false;
	/**
	 * Button used to rename an existing profile
	 */
	private JButton							renameButton;
	/**
	 * Button to remove an UI configuration 
	 */
	private JButton							removeButton;
	/**
	 * Button to export an UI configuration 
	 */
	private JButton							exportButton;
	/**
	 * The selected profile 
	 */
	JComboBox										profilesComboBox;
	/**
	 * Contains the selected autoload string 
	 */
	JTextField									profileLoadTextField;
	/**
	 * Load the autoloading string
	 */
	private JButton							profileLoadButton;
	/**
	 * The table tab configuration
	 */
	private UIConfigurationTablesTab		tableTab; 
	/**
	 * The part name tab configuration
	 */
	private UIConfigurationPartNameTab		partNameTab;
	
	/**
	 * Constructor
	 * @param parent The parent component
	 */
	private UIConigurationDialog(JFrame parent) {
		// The title comes from the message bundle, and true makes the dialog modal, which the rest
		// of the constructor and show depend on.
		super(parent, Messages.getString("ProfilesTitle"), true);
		
		// init must run before pack, because pack sizes the window from the content pane that init
		// builds.
		setContentPane(init());
		// Closing the window acts like the cancel button, so it also reloads the configuration.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Builds an ActionEvent carrying the "cancelButton" command, so closing the window goes
		// through the one exit path in actionPerformed and also sets the return value to false.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "cancelButton"));
			}
		});
		pack();
		// Centring needs the final window size, so it comes after pack.
		Util.setWindowMiddle(this);
		// Because the dialog is modal, this call blocks until actionPerformed disposes the dialog,
		// so show can read the return value as soon as the constructor returns.
		setVisible(true);
	}
	
	/**
	 * Creates the user interface panel
	 * @return The panel consisting of the dialog
	 */
	private JPanel init() {
		// Stacks the content panel and the button row vertically inside a 5 pixel margin. The
		// combo box gets its initial selection before its item listener is attached, so the
		// explicit selectionChanged call after both panels exist is what fills the controls the
		// first time; moving it before initContentPanel would hit null buttons.
		JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Add the content panel, the button to choose the profile, 
		// and the layout specific settings
		result.add(initContentPanel());
		
		// Add space between the content and the buttons
		result.add(Box.createRigidArea(new Dimension(0, 5)));
		
		// Add the ok and cancel button
		result.add(initButtonPanel());
		
		// Initialize the UI according to the selected profile
		selectionChanged((UIProfile) profilesComboBox.getSelectedItem());
		
		return result;
	}
	
	/**
	 * Add Ok- and Cancel-button to the dialog
	 * 
	 * @return The panel containing the buttons
	 */
	private Component initButtonPanel() {
		// Both buttons report to this dialog's actionPerformed, which tells them apart by the
		// action command strings set here.
		JButton ok = new JButton(Messages.getString("ButtonOk"));
		ok.setActionCommand("okButton");
		ok.addActionListener(this);
		JButton cancel = new JButton(Messages.getString("ButtonCancel"));
		cancel.setActionCommand("cancelButton");
		cancel.addActionListener(this);
		// Escape is registered on the cancel button with WHEN_IN_FOCUSED_WINDOW, so it fires
		// whichever component in the dialog has focus, and it sends the same "cancelButton"
		// command.
		cancel.registerKeyboardAction(this, "cancelButton", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		// The glue takes up the free width and pushes OK and Cancel to the right edge, with a 5
		// pixel gap between them.
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(ok);
		buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		buttonPanel.add(cancel);
		
		return buttonPanel;
	}
	
	/**
	 * Creates the content panel consisting of the select profile
	 * and the settings.
	 * 
	 * @return The content panel
	 */
	private Component initContentPanel() {
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(BorderFactory.createRaisedBevelBorder());
		
		// One constraints object is reused for all three rows, so every field that differs between
		// rows is assigned again for each cell.
		GridBagConstraints constraints = new GridBagConstraints();
		
		JPanel content = new JPanel(new GridBagLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));;
		
		// Initialize the combo box with the button for renaming and 
		// removing profiles.
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Row 0 stretches horizontally but takes no extra height.
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		content.add(initComboSection(), constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		content.add(Box.createRigidArea(new Dimension(0, 5)), constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 1.0;
		// Only this row has weighty 1.0, so when the dialog grows the settings section gets all
		// the added height, while the combo section and the spacer keep their preferred heights.
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		content.add(initSettingsSection(), constraints);
		
		result.add(content);
		
		return result;
	}
	
	/**
	 * Initialize the upper part consisting of the combo box, and 
	 * the buttons for renaming and removing profiles.
	 * @return The upper part component
	 */
	private Component initComboSection() {
		// Builds a three-row grid. Row 0 holds the combo box in column 0, the only cell that
		// stretches, then rename in column 2 and remove in column 4. Row 1 is a 5 pixel vertical
		// gap. Row 2 holds New in column 0, with import and export under rename and remove.
		// Columns 1 and 3 are fixed horizontal gaps.
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel comboBoxPanel = new JPanel(new GridBagLayout());
		
		// Add the combo box to the panel
		profilesComboBox = new JComboBox();
		// The items are the UIProfile objects themselves, so getSelectedItem can be cast back to
		// UIProfile throughout this class, and the combo box shows each profile through its
		// toString.
		Iterator<UIProfile> it = UIConfigurationManager.getInstance().getProfiles().iterator();
		while (it.hasNext()) {
			profilesComboBox.addItem(it.next());
		}
		// The selection is set before the item listener is added, so selectionChanged does not run
		// while renameButton, removeButton and the tabs are still null.
		profilesComboBox.setSelectedItem(UIConfigurationManager.getInstance().getSelectedProfile());
		profilesComboBox.addItemListener(new ItemListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reads the combo's current selection rather than the item named by the event, so
				// a single change of selection can call selectionChanged more than once with the
				// same profile.
				selectionChanged((UIProfile) profilesComboBox.getSelectedItem());
			}
		});
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		comboBoxPanel.add(profilesComboBox, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		// gridheight 2 makes this gap span rows 0 and 1; the next cells set gridheight back to 1
		// because the constraints object is shared.
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		comboBoxPanel.add(Box.createRigidArea(new Dimension(10, 0)), constraints);
		
		// Add the button to rename a profile.
		renameButton = new JButton(Messages.getString("ButtonRename"));
		renameButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				renameProfile();
			}});
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		comboBoxPanel.add(renameButton, constraints);
		
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		comboBoxPanel.add(Box.createRigidArea(new Dimension(5, 0)), constraints);
		
		// Add the button to remove a profile.
		removeButton = new JButton(Messages.getString("ButtonRemove"));
		removeButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelectedProfile();
			}});
		constraints.gridx = 4;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		comboBoxPanel.add(removeButton, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		comboBoxPanel.add(Box.createRigidArea(new Dimension(0, 5)), constraints);
		
		// Add button to create a new profile
		JButton addButton = new JButton(Messages.getString("ButtonNew"));
		addButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				addNewProfile();
			}});
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		// From here on anchor is set explicitly. WEST keeps the unfilled New button at the left of
		// column 0, and CENTER is restored for the cells that follow.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.0;
		comboBoxPanel.add(addButton, constraints);
		
		// Add button to import a new profile from an external file
		JButton importButton = new JButton(Messages.getString("ButtonImportProfile"));
		importButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				importProfile();
			}});
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0.0;
		comboBoxPanel.add(importButton, constraints);
		
		// Add the button to export the selected profile into an external file
		exportButton = new JButton(Messages.getString("ButtonExportProfile"));
		exportButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Export always acts on the profile selected when the button is pressed;
				// selectionChanged disables the button for a profile whose name is empty.
				exportProfile((UIProfile) profilesComboBox.getSelectedItem());
			}});
		constraints.gridx = 4;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0.0;
		comboBoxPanel.add(exportButton, constraints);
		
		return comboBoxPanel;
	}
	
	/**
	 * Wraps the autoload row and a two-tab pane in a titled border. Both tabs receive the shared
	 * combo box, and selectionChanged forwards every selection to them.
	 */
	private Component initSettingsSection() {
		JPanel settingsPanel = new JPanel(new BorderLayout());
		settingsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ProfilesSettingsTitle")));
		
		JPanel innerSettings = new JPanel(new BorderLayout());
		innerSettings.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		
		innerSettings.add(initAutoloadSection(), BorderLayout.NORTH);
		
		JTabbedPane tableSection = new JTabbedPane();
		String label = Messages.getString("ProfilesSettingsTableTab");
		tableTab = new UIConfigurationTablesTab(this, profilesComboBox);
		tableSection.addTab(label, tableTab.initUI());
		// Mnemonic indexes follow the order of addTab, so tab 0 gets key 1 and tab 1 gets key 2;
		// inserting a tab in between means shifting these indexes.
		tableSection.setMnemonicAt(0, KeyEvent.VK_1);
		
		label = Messages.getString("ProfilesSettingsPartNameTab"); 
		partNameTab = new UIConfigurationPartNameTab(profilesComboBox);
		tableSection.addTab(label, partNameTab.initUI());
		tableSection.setMnemonicAt(1, KeyEvent.VK_2);
		innerSettings.add(tableSection, BorderLayout.CENTER);
		
		settingsPanel.add(innerSettings, BorderLayout.CENTER);
		return settingsPanel;
	}
	
	/**
	 * Lays out a label, the autoload text field that takes the free width, and the load button in
	 * one row, separated by 5 pixel gaps.
	 */
	private Component initAutoloadSection() {
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel loadPanel = new JPanel(new GridBagLayout());
		JLabel content = new JLabel(Messages.getString("ProfilesSettingsLoadLabel"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		loadPanel.add(content, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		loadPanel.add(Box.createRigidArea(new Dimension(5, 0)), constraints);
		
		profileLoadTextField = new JTextField();
		// Every insert, removal or attribute change goes through textChanged. Typing, the load
		// button and the setText in selectionChanged therefore all write the field's contents into
		// the selected profile.
		profileLoadTextField.getDocument().addDocumentListener(new DocumentListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
			 */
			@Override
			public void changedUpdate(DocumentEvent e) {
				textChanged();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
			 */
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
			 */
			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}});
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		loadPanel.add(profileLoadTextField, constraints);
		
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		loadPanel.add(Box.createRigidArea(new Dimension(5, 0)), constraints);
		
		profileLoadButton = new JButton(Messages.getString("ProfilesSettingsLoad"));
		// This first state only checks whether the renderer has a model; selectionChanged, which
		// init calls right afterwards, also requires a non-empty profile name.
		profileLoadButton.setEnabled(Main.getInstance().getRenderer().getModel() != null);
		profileLoadButton.addActionListener(new ActionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Builds the autoload text from the loaded model's main object as vendor, slash,
				// name; for example, SoftwareVendor "V" and SoftwareName "N" give "V/N". Nothing
				// happens when there is no model or main object. Setting the text fires the
				// document listener, which stores the text in the profile.
				PDXModel model = Main.getInstance().getRenderer().getModel();
				if (model != null) {
					XMLTagObject obj = model.getMainObject();
					if (obj != null) {
						String vendor = (String) Util.notNull(obj.getValue("SoftwareVendor"));
						String contentName = (String) Util.notNull(obj.getValue("SoftwareName"));
						profileLoadTextField.setText(vendor + "/" + contentName);
					}
				}
			}});
		constraints.gridx = 4;
		constraints.gridy = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		loadPanel.add(profileLoadButton, constraints);
		return loadPanel;
	}
	
	/**
	 * Accepts directories, so the chooser can navigate, and names ending in .xml in any case after
	 * lowering them with the selected language's locale: "Prof.XML" passes, "prof.txt" does not.
	 * exportProfile also uses accept to decide whether to append the extension.
	 */
	private static class XMLFileFilter extends FileFilter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
		 */
		@Override
		public boolean accept(File f) {
			return f.isDirectory() || (f.getName().toLowerCase(LanguageSupport.getSelectedLanguage()).endsWith(".xml"));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 */
		@Override
		public String getDescription() {
			return "*.xml";
		}
		
	}
	
	
	
	
	/**
	 * Asks for a target file, serialises the given profile through its toXML into a new DOM
	 * document, and writes the resulting text to that file. Failures while creating the document
	 * or writing it are logged and reported in an error dialog. The chooser directory is kept in
	 * the MISCELLANEOUS preferences node and shared with importProfile.
	 */
	void exportProfile(UIProfile profile) {
		JFileChooser chooser = new JFileChooser();
		String lastPath = de.alvivik.apollo.Constants.PreferencesNodes.MISCELLANEOUS.get("uiConfigurationExportImportPath", "");
		chooser.setCurrentDirectory(new File(lastPath));
		chooser.setFileFilter(new XMLFileFilter());
		// This local shadows the field of the same name and only holds the chooser's result.
		int returnValue = JFileChooser.CANCEL_OPTION;
		String title = Messages.getString("ProfilesSettingsExportTitle");
		File selectedFile = null;
		// The loop repeats until a usable file is chosen or the user cancels. A name the filter
		// rejects gets ".xml" appended first, so "profile" becomes "profile.xml". On an existing
		// file, yes keeps it, no asks again, and cancel or closing the confirm dialog aborts the
		// export.
		while (selectedFile == null) {
			// Any result other than approve or cancel, such as an error, leaves selectedFile null
			// and shows the chooser again.
			returnValue = chooser.showDialog(this, title);
			switch (returnValue) {
			case JFileChooser.APPROVE_OPTION:
				selectedFile = chooser.getSelectedFile();
				// Check file name
				if (!chooser.getFileFilter().accept(selectedFile)) {
					// Ensure that the file has the default extensions
					selectedFile = new File(selectedFile.getParentFile(),
							selectedFile.getName() + ".xml");
				}
				if (selectedFile.exists()) {
					int option = JOptionPane.showConfirmDialog(this,
							Messages.getString("ProfilesSettingsExportExist",
									selectedFile.getAbsolutePath()), title,
							JOptionPane.YES_NO_CANCEL_OPTION);
					switch (option) {
					case JOptionPane.YES_OPTION:
						break;
					case JOptionPane.NO_OPTION:
						selectedFile = null;
						break;
					case JOptionPane.CANCEL_OPTION:
					case JOptionPane.CLOSED_OPTION:
						return;
					default:
						break;
					}
				}
				// Writability can only be checked for an existing file; a problem with a new file
				// surfaces as FileNotFoundException when it is opened below.
				if (selectedFile != null && selectedFile.exists() && !selectedFile.canWrite()) {
					Util.showErrorDialog(this,
							Messages.getString("ProfilesSettingsExportCannotWrite",
									selectedFile.getAbsolutePath()), false);
					selectedFile = null;
				}
				break;
			case JFileChooser.CANCEL_OPTION:
				return;
			}
		}
		
		// The directory is remembered once a file is accepted.
		de.alvivik.apollo.Constants.PreferencesNodes.MISCELLANEOUS.put("uiConfigurationExportImportPath",
				chooser.getCurrentDirectory().getAbsolutePath());
		
		// If the document cannot be created, xml stays null, the error is shown and nothing is
		// written, although the chosen directory has already been stored.
		Document xml = null;
		try {
			xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ProfilesSettingsExportError"), true);
		} catch (FactoryConfigurationError e) {
			logger.error(e.getMessage(), e.fillInStackTrace());
			Util.showErrorDialog(this, Messages.getString("ProfilesSettingsExportError"), true);
		}
		if (xml != null) {
			xml.appendChild(profile.toXML(xml));
			
			// Util.parseToString turns the DOM into text, and getBytes encodes that text with the
			// platform default charset.
			String document = Util.parseToString(xml);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(selectedFile);
				out.write(document.getBytes());
			} catch (FileNotFoundException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsExportError"), true);
			} catch (IOException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsExportError"), true);
			} finally {
				// The stream is closed in finally whether or not the write failed; a failure while
				// closing is only logged.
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
	 * Reads one user-chosen XML file and passes each top-level node of the parsed document to
	 * UIProfile.fromXML, adding each non-null result to the manager's list and the combo box. A
	 * cancelled chooser or a chooser error leaves selectedFile null and ends the method without
	 * storing the directory.
	 */
	void importProfile() {
		JFileChooser chooser = new JFileChooser();
		String lastPath = de.alvivik.apollo.Constants.PreferencesNodes.MISCELLANEOUS.get("uiConfigurationExportImportPath", "");
		chooser.setCurrentDirectory(new File(lastPath));
		chooser.setFileFilter(new XMLFileFilter());
		String title = Messages.getString("ProfilesSettingsImportTitle");
		int returnValue = chooser.showDialog(this, title);
		File selectedFile = null;
		switch (returnValue) {
		case JFileChooser.APPROVE_OPTION:
			selectedFile = chooser.getSelectedFile();
			break;
		}
		
		if (selectedFile != null) {
			// Save selected directory
			de.alvivik.apollo.Constants.PreferencesNodes.MISCELLANEOUS.put("uiConfigurationExportImportPath",
					chooser.getCurrentDirectory().getAbsolutePath());
			
			// Now parse XML file
			Document document = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities of the imported file
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// If the parser does not support one of these features, setFeature throws
				// ParserConfigurationException; the first catch handles it like any other parse
				// failure, leaving document null.
				document = factory.newDocumentBuilder().parse(new InputSource(new FileReader(selectedFile)));
			} catch (ParserConfigurationException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsImportError"), true);
			} catch (FactoryConfigurationError e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsImportError"), true);
			} catch (SAXException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsImportError"), true);
			} catch (IOException e) {
				logger.error(e.getMessage(), e.fillInStackTrace());
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsImportError"), true);
			}
			if (document != null) {
				// isEmpty turns false as soon as any node yields a profile, even one later
				// discarded because of a name clash, so the nothing-imported message appears only
				// when no node produced a profile.
				boolean isEmpty = true;
				NodeList childs = document.getChildNodes();
				for (int i = 0; i < childs.getLength(); i++) {
					UIProfile profile = UIProfile.fromXML(childs.item(i));
					if (profile != null) {
						isEmpty = false;
						UIConfigurationManager manager = UIConfigurationManager.getInstance();
						List<UIProfile> profiles = manager.getProfiles();
						for (int p = 0; p < profiles.size(); p++) {
							UIProfile tmp = profiles.get(p);
							// Names are compared via toString. Yes replaces the existing profile,
							// no or closing the question discards the imported one, and the loop
							// stops after the first match.
							if (profile.toString().equals(tmp.toString())) {
								// Name is identical!
								title = Messages.getString("ExportSettingsImportTitle");
								int option = JOptionPane.showConfirmDialog(this,
										Messages.getString("ProfilesSettingsExportExist",
												profile), title, JOptionPane.YES_NO_OPTION);
								if (option == JOptionPane.YES_OPTION) {
									// List.remove(int) returns the removed profile, which is then
									// also taken out of the combo box; the imported profile is
									// appended below, so a replaced profile moves to the last
									// position.
									profilesComboBox.removeItem(profiles.remove(p));
								} else {
									profile = null;
								}
								break;
							}
						}
						// Adding the profile to the combo box and selecting it fires the item
						// listener, which loads the profile into the controls.
						if (profile != null) {
							manager.getProfiles().add(profile);
							profilesComboBox.addItem(profile);
							profilesComboBox.setSelectedItem(profile);
						}
					}
				}
				if (isEmpty) {
					title = Messages.getString("ProfilesSettingsImportTitle");
					JOptionPane.showMessageDialog(this, Messages.getString("ProfilesSettingsImportNothing"),
							title, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

	/**
	 * Copies the autoload field into the selected profile, skipping profiles with an empty name,
	 * for which selectionChanged also disables the field.
	 */
	void textChanged() {
		UIProfile selected = (UIProfile) profilesComboBox.getSelectedItem();
		if (selected != null && selected.getName().length() > 0) {
			selected.setLinkedGeneratedByString(profileLoadTextField.getText());
		}
	}
	
	/**
	 * Asks for a new name until it is unique or the input dialog is cancelled; cancelling returns
	 * null and leaves the profile unchanged. The selected profile itself is skipped in the check,
	 * so re-entering its current name is accepted. Uniqueness is tested against the toString of
	 * the other profiles.
	 */
	void renameProfile() {
		UIProfile selected = (UIProfile) profilesComboBox.getSelectedItem();
		String newName = null;
		while (newName == null) {
			newName = JOptionPane.showInputDialog(this,
					Messages.getString("ProfilesSettingsRenameText"),
					Messages.getString("ProfilesSettingsRenameTitle"),
					JOptionPane.QUESTION_MESSAGE);
			if (newName == null) {
				// Dialog canceled
				break;
			}
			// Check for unique name
			boolean found = false;
			List<UIProfile> profiles = UIConfigurationManager.getInstance().getProfiles();
			for (int i = 0; i < profiles.size(); i++) {
				UIProfile profile = profiles.get(i);
				if (selected == profile) {
					continue;
				}
				if (newName.equals(profile.toString())) {
					found = true;
					break;
				}
			}
			if (found) {
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsNewError",
						newName), false);
				newName = null;
			}
		}
		
		if (newName != null) {
			selected.setName(newName);
			// setName changes the object in place without a model event, so the combo box is
			// repainted to show the new text.
			profilesComboBox.repaint();
		}
	}
	
	/**
	 * After confirmation, removes the selected profile from the manager's list and the combo box.
	 * Removing the selected item moves the combo selection, and the item listener then refreshes
	 * the controls. A profile with an empty name is never removed here.
	 */
	void removeSelectedProfile() {
		UIProfile selected = (UIProfile) profilesComboBox.getSelectedItem();
		if (selected.getName().length() > 0) {
			int result = JOptionPane.showConfirmDialog(this,
					Messages.getString("ProfilesRemoveText",
							selected), Messages.getString("ProfilesRemoveTitle"),
							JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				UIConfigurationManager.getInstance().getProfiles().remove(selected);
				profilesComboBox.removeItem(selected);
			}
		}
	}
	
	/**
	 * Uses the same name loop as renameProfile, but every existing profile counts as a clash. The
	 * new profile is appended to the manager's list and the combo box and becomes the selection.
	 */
	void addNewProfile() {
		String newName = null;
		while (newName == null) {
			newName = JOptionPane.showInputDialog(this, Messages.getString("ProfilesSettingsNewText"),
					Messages.getString("ProfilesSettingsNewTitle"),
					JOptionPane.QUESTION_MESSAGE);
			if (newName == null) {
				// Dialog canceled
				break;
			}
			// Check for unique name
			boolean found = false;
			List<UIProfile> profiles = UIConfigurationManager.getInstance().getProfiles();
			for (int i = 0; i < profiles.size(); i++) {
				UIProfile profile = profiles.get(i);
				if (newName.equals(profile.toString())) {
					found = true;
					break;
				}
			}
			if (found) {
				Util.showErrorDialog(this, Messages.getString("ProfilesSettingsNewError",
						newName), false);
				newName = null;
			}
		}
		
		if (newName != null) {
			UIProfile profile = new UIProfile(newName);
			UIConfigurationManager.getInstance().getProfiles().add(profile);
			profilesComboBox.addItem(profile);
			profilesComboBox.setSelectedItem(profile);
		}
	}
	
	/**
	 * Applies the selected profile to the controls. Rename, remove, export and the autoload field
	 * are enabled only for a non-empty name, and load also needs a model in the renderer. Filling
	 * the field with the profile's linked string fires textChanged. A null profile, as from an
	 * empty combo box, leaves these controls unchanged but is still passed to both tabs.
	 */
	void selectionChanged(UIProfile profile) {
		if (profile != null) {
			boolean isEnabled = profile.getName().length() > 0;
			renameButton.setEnabled(isEnabled);
			removeButton.setEnabled(isEnabled);
			exportButton.setEnabled(isEnabled);
			profileLoadTextField.setEnabled(isEnabled);
			profileLoadTextField.setText((String) Util.notNull(profile.getLinkedGeneratedByString()));
			profileLoadButton.setEnabled(isEnabled && (Main.getInstance().getRenderer().getModel() != null));
		}
		
		tableTab.selectionChanged(profile);
		partNameTab.selectionChanged(profile);
	}
	
	/**
	 * The constructor shows the modal dialog and returns only after it is disposed, so the value
	 * read here is final: true after an accepted OK, false after cancel, Escape or closing.
	 */
	public static boolean show(JFrame parent) {
		UIConigurationDialog dialog = new UIConigurationDialog(parent);
		return dialog.getReturnValue();
	}
	
	private boolean getReturnValue() { return returnValue; }
	private void setReturnValue(boolean value) {returnValue = value;}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// OK compares the non-empty linked strings of every pair of profiles. On the first equal
		// pair, for example two profiles both linked to "V/N", one error names both, the loops
		// stop, and the dialog stays open for correction. Only when no such pair exists are the
		// selection stored, the configuration saved, the renderer updated and the dialog closed
		// with true.
		String command = e.getActionCommand();
		
		if ("okButton".equals(command)) {
			// Check linked string in the profiles (should be unique)
			boolean hasWrongLinkStrings = false;
			UIConfigurationManager configuration = UIConfigurationManager.getInstance();
			Iterator<UIProfile> it = configuration.getProfiles().iterator();
			while (it.hasNext()) {
				UIProfile profile = it.next();
				String linkedString = profile.getLinkedGeneratedByString();
				if (linkedString != null && linkedString.length() > 0) {
					Iterator<UIProfile> it2 = configuration.getProfiles().iterator();
					// Tells the outer loop to stop once the inner loop has found a clash, so each
					// OK press shows at most one error dialog.
					boolean primarilyContinue = false;
					while (it2.hasNext()) {
						UIProfile checkProfile = it2.next(); 
						if (profile == checkProfile) {
							continue;
						}
						String linkedString2 = checkProfile.getLinkedGeneratedByString();
						if (linkedString2 != null && linkedString2.length() > 0) {
							if (linkedString.equals(linkedString2)) {
								// Error
								hasWrongLinkStrings = true;
								primarilyContinue = true;
								Util.showErrorDialog(this, Messages.getString("ProfilesSettingsSaveLinkedEqual",
										new Object[]{profile.getName(), checkProfile.getName()}), false);
								break;
							}
						}
					}
					if (primarilyContinue) {
						break;
					}
				}
			}
			
			if (!hasWrongLinkStrings) {
				UIConfigurationManager.getInstance().setSelectedProfile(
						(UIProfile) profilesComboBox.getSelectedItem());
				UIConfigurationManager.getInstance().saveConfiguration();
				de.alvivik.apollo.Main.getInstance().getRenderer().updateContent();
				setReturnValue(true);
				dispose();
			}
		} else if ("cancelButton".equals(command)) {
			// Every cancel path (the button, Escape and window closing) reaches this call before
			// dispose.
			UIConfigurationManager.getInstance().loadConfiguration();
			setReturnValue(false);
			dispose();
		}
	}

}
