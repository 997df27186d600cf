/*
 * Builds and shows a modal information dialog for an application. Each static show overload wraps
 * a new JDialog owned by the given frame or dialog and passes it to the private constructor, which
 * stores the URL, builds the content through initUI and then shows the window. initUI stacks three
 * panels in one GridBag column, separated by 15-pixel gaps: the name header from
 * initApplicationName, the version and licence text from initInfoArea, and the image panel from
 * initCompanyArea. The URL field is shared state, and it must be set before initUI runs so the
 * header can decide whether a click should open it.
 */
package de.alvivik.tools;

import de.alvivik.apollo.Constants;
import de.alvivik.util.Register;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.eclipse.swt.program.Program;

/**
 * Ein Info-Dialog fuer eine Applikation. 
 *
 */
public class InfoDialog implements ActionListener{
	/**
	 * Der Info-Dialog
	 */
	private JDialog dialog;
	/**
	 * Die URL, die beim Klick auf den Namensbereich geoeffnet wird
	 */
	private String url;

	private InfoDialog(JDialog aDialog, String applicationName, String version, int build, Register.Result result, String subTitle, String loadesUrl, ImageIcon side ) {
		// The URL is stored first because initApplicationName, reached through initUI, reads
		// getUrl to decide whether to attach a click listener.
		setUrl(loadesUrl);
		
		setDialog(aDialog);
		getDialog().setTitle(Messages.getString("InfoDialogTitle")); //$NON-NLS-1$
		// The dialog is modal, so the setVisible call at the end blocks, and both show methods
		// return only after the dialog is closed.
		getDialog().setModal(true);
		getDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		getDialog().setContentPane(initUI(applicationName, version, build, result, subTitle, side));
		// pack sizes the window to the preferred size of the content built just above, before it
		// is fixed against resizing, placed and shown.
		getDialog().pack();
		getDialog().setResizable(false);
		
		Util.setWindowMiddle(getDialog());
		getDialog().setVisible(true);
	}
	
	/**
	 * Initialisiere die UI
	 */
	private JPanel initUI(String applicationName, String version, int build, Register.Result result, String subTitle, ImageIcon side) {
		JPanel dialogPane = new JPanel(new GridBagLayout());
		dialogPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// One constraints object is reused for every row, which works because GridBagLayout copies
		// the constraints on each add. gridx, gridy and fill are therefore set again before every
		// add.
		GridBagConstraints c1 = new GridBagConstraints();
		//namePanel
		JPanel namePanel = initApplicationName(applicationName, subTitle); 
		c1.gridx = 0;
		c1.gridy = 0;
		c1.fill = GridBagConstraints.HORIZONTAL;
		dialogPane.add(namePanel, c1);
		
		//rigid area
		c1.gridx = 0;
		c1.gridy = 1;
		// Gap rows use fill NONE so that only the fixed 15-pixel height of the rigid area counts.
		c1.fill = GridBagConstraints.NONE;
		dialogPane.add(Box.createRigidArea(new Dimension(0, 15)), c1); 

		//infoPanel
		JPanel infoPanel = initInfoArea(version, build, result);
		c1.gridx = 0;
		c1.gridy = 2;
		c1.fill = GridBagConstraints.HORIZONTAL;
		dialogPane.add(infoPanel, c1);
		
		//rigid area
		c1.gridx = 0;
		c1.gridy = 3;
		c1.fill = GridBagConstraints.NONE;
		dialogPane.add(Box.createRigidArea(new Dimension(0, 15)), c1); 

		//companyPanel
		JPanel companyPanel = initCompanyArea(side);
		c1.gridx = 0;
		c1.gridy = 4;
		c1.fill = GridBagConstraints.HORIZONTAL;
		dialogPane.add(companyPanel, c1);
		
		return dialogPane;
	}
	
	/**
	 * Erzeuge den Bereich fuer die Firma
	 */
	private JPanel initCompanyArea(ImageIcon side) {
		JPanel companyPanel = new JPanel() {
			private static final long serialVersionUID = -5898942600531108376L;

			// Paints a white rounded rectangle with 20-pixel arcs over the whole panel; the width
			// and height are reduced by 1 so the right and bottom edges stay inside the component.
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				
				// The antialiasing hint and color are saved here and restored below, so drawing
				// that follows on this Graphics is not left with white or forced antialiasing.
				Object old = ((Graphics2D) g).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
				Color color = g.getColor();
				
				g.setColor(Color.WHITE);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.fillRoundRect(0, 0, this.getWidth()-1, this.getHeight()-1, 20, 20);
				
				g.setColor(color);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
			}
		};
		companyPanel.setLayout(new BoxLayout(companyPanel, BoxLayout.Y_AXIS));
		// Rigid areas of 10 pixels above and below give the centered image label some vertical
		// padding inside the rounded background.
		companyPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		JLabel companyLabel = new JLabel(side);
		companyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		companyPanel.add(companyLabel);
	
		companyPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		return companyPanel;
	}

	/**
	 * Erzeuge den Bereich fuer Programminfos
	 */
	private JPanel initInfoArea(String version, int build, Register.Result result) {
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		
		JLabel versionLabel = new JLabel("Version " + version); //$NON-NLS-1$
		versionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(versionLabel);
		
		JLabel buildLabel = new JLabel("Build #"+build); //$NON-NLS-1$
		buildLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(buildLabel);
		
		infoPanel.add(Box.createRigidArea(new Dimension(0, 15)));
		
		// The licensee name is read from the preferences node under the key "name" with an empty
		// default, so an unset name leaves only the message and a trailing space.
		JLabel loadesLabel = new JLabel(Messages.getString("LicencedFor") + " " + Constants.PreferencesNodes.ROOT.get("name", "")); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ 
		loadesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(loadesLabel);
		
		String info = ""; //$NON-NLS-1$
		// Only one licence line is shown. For a trial it reads, for example, the TrialVersion
		// text, then " - 12 ", then the TrialDaysLeft text. A quantity of 0 gives the XUserLicence
		// text alone. Otherwise the number comes first, for example 5, with the LicenceUsers text
		// appended directly and no space added.
		if (result.isTrial()) {
			StringBuffer trial = new StringBuffer();
			trial.append(Messages.getString("TrialVersion")); //$NON-NLS-1$
			trial.append(" - "); //$NON-NLS-1$
			trial.append(result.getDaysLeft());
			trial.append(" "); //$NON-NLS-1$
			trial.append(Messages.getString("TrialDaysLeft")); //$NON-NLS-1$
			info = trial.toString();
		} else if (result.getLicenceQuantity() == 0) {
			info = Messages.getString("XUserLicence"); //$NON-NLS-1$
		} else {
			StringBuffer usersBuffer = new StringBuffer();
			usersBuffer.append(result.getLicenceQuantity()); 
			usersBuffer.append(Messages.getString("LicenceUsers")); //$NON-NLS-1$
			info = usersBuffer.toString();
		}
		
		JLabel usersLabel = new JLabel(info);
		usersLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(usersLabel);
		
		infoPanel.add(Box.createRigidArea(new Dimension(0, 15)));

		// The last four lines report system properties of the running JVM, so they describe the
		// machine showing the dialog, not the build.
		JLabel osLabel = new JLabel("OS: " + System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
		osLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(osLabel);

		JLabel jdkLabel = new JLabel("JDK: " + System.getProperty("java.version")); //$NON-NLS-1$ //$NON-NLS-2$
		jdkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(jdkLabel);
		
		JLabel vmLabel = new JLabel("VM: " + System.getProperty("java.vm.name")); //$NON-NLS-1$ //$NON-NLS-2$
		vmLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(vmLabel);
		
		JLabel vendorLabel = new JLabel("Vendor: " + System.getProperty("java.vendor"));  //$NON-NLS-1$//$NON-NLS-2$
		vendorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(vendorLabel);
	
		return infoPanel;
	}

	/**
	 * Erzeuge den Bereich fuer den Namen der Applikation
	 */
	private JPanel initApplicationName(String applicationName, String aSubTitle) {
		JPanel namePanel = new JPanel(new BorderLayout()) {
			private static final long serialVersionUID = 1597218188852076120L;

			// Unlike the image panel, this override restores only the color; the antialiasing hint
			// it sets stays on the Graphics.
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Color color = g.getColor();
				g.setColor(Color.WHITE);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.fillRoundRect(0, 0, this.getWidth()-1, this.getHeight()-1, 20, 20);
				g.setColor(color);
			}
		};
		// This BoxLayout replaces the BorderLayout passed to the constructor, so the labels stack
		// vertically.
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));
		
		JLabel nameLabel = new JLabel(applicationName);
		nameLabel.setForeground(Color.BLACK);
		nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 30));
		namePanel.add(nameLabel);
		
		JLabel subTitle = new JLabel(aSubTitle);
		subTitle.setAlignmentX(Component.CENTER_ALIGNMENT);
		namePanel.add(subTitle);
		
		namePanel.add(Box.createRigidArea(new Dimension(0, 7)));
		
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		// A click handler is added only when a URL was given and the OS name starts with "Windows"
		// or "Mac"; on any other system the header cannot be clicked.
		if (getUrl() != null && (osName.startsWith("Windows") || osName.startsWith("Mac"))) { //$NON-NLS-1$ //$NON-NLS-2$
			namePanel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// The URL is read through getUrl at click time and handed to SWT's
					// Program.launch, which opens it with the program the system associates with
					// it.
					Program.launch(getUrl());
				}
			});
		}
		return namePanel;
	}
		
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Disposes the dialog only for the action command "closeDialog"; any other command is
		// ignored.
		if ("closeDialog".equals(e.getActionCommand())) { //$NON-NLS-1$
			getDialog().dispose();
		}
	}

	/**
	 * Zeige den Dialog an
	 */
	public static void show(Dialog model, String applicationName, String version, int build, Register.Result result, String subTitle, String loadesUrl, ImageIcon side) {
		// The new JDialog is owned by the given dialog; the constructor shows it at once and the
		// instance is not kept.
		new InfoDialog(new JDialog(model), applicationName, version, build, result, subTitle, loadesUrl, side);
	}
	
	/**
	 * Zeige den Dialog an
	 */
	public static void show(Frame frame, String applicationName, String version, int build, Register.Result result, String subTitle, String loadesUrl, ImageIcon side) {
		// Same as the dialog overload, but the JDialog is owned by a Frame.
		new InfoDialog(new JDialog(frame), applicationName, version, build, result, subTitle, loadesUrl, side);
	}

	/**
	 * @return Returns the dialog.
	 */
	private JDialog getDialog() {
		return dialog;
	}

	/**
	 * @param dialog The dialog to set.
	 */
	private void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @return Returns the url.
	 */
	String getUrl() {
		return url;
	}

	/**
	 * @param url The url to set.
	 */
	private void setUrl(String url) {
		this.url = url;
	}
}
