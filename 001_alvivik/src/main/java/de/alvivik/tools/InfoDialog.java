/*
 * Builds and shows a modal "about" box. A static show method wraps the given Frame or Dialog owner
 * in a new JDialog, and the private constructor fills that dialog and makes it visible, so show
 * does not return until the dialog is closed. The content is one GridBag column of three panels
 * separated by 15-pixel gaps: a white rounded title panel with name and subtitle, a left-aligned
 * block with version, build and JVM system properties, and a white rounded panel holding the
 * image. The URL is stored before the UI is built because the title panel reads it to decide
 * whether clicking it opens the URL through SWT's Program.launch.
 */
package de.alvivik.tools;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.swt.program.Program;

/**
 * The info dialog about the program.
 */
public class InfoDialog implements ActionListener {
    /**
     * Class constructor.
     * 
     * @param parent
     *            The dialog the information is shown in.
     * @param applicationName
     *            The application name.
     * @param applicationVersion
     *            The application version.
     * @param buildNumber
     *            The build number.
     * @param applicationSubTitle
     *            The application subtitle.
     * @param applicationURL
     *            An URL to the application.
     * @param applicationImage
     *            The application image.
     */
    private InfoDialog(JDialog parent, String applicationName, String applicationVersion, int buildNumber, String applicationSubTitle, String applicationURL, ImageIcon applicationImage) {
        // Must run before initUI: initApplicationName calls getUrl to decide whether to attach the
        // click handler, so setting the URL later would leave the title never clickable.
        setUrl(applicationURL);
        setDialog(parent);
        getDialog().setTitle(Messages.getString("InfoDialogTitle"));
        // Because the dialog is modal, the setVisible(true) call at the end of the constructor
        // blocks until the dialog is closed, and so does the show method that called it.
        getDialog().setModal(true);
        // Each call to show creates a fresh JDialog, so closing the window disposes it rather than
        // hiding it for reuse.
        getDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getDialog().setContentPane(initUI(applicationName, applicationVersion, buildNumber, applicationSubTitle, applicationImage));
        // pack gives the dialog its size from the content's preferred sizes, so the following
        // calls, including centering, see the final size.
        getDialog().pack();
        getDialog().setResizable(false);
        Util.setWindowMiddle(getDialog());
        getDialog().setVisible(true);
    }
    
    /**
     * Stacks five rows (0 to 4) in a single GridBag column, reusing one constraints object.
     * GridBagLayout copies the constraints on each add, so changing gridy and fill afterwards does
     * not affect components already added. Panels use HORIZONTAL fill so they stretch to the
     * widest row; spacer rows use NONE.
     */
    private JPanel initUI(String applicationName, String applicationVersion, int buildNumber, String applicationSubTitle, ImageIcon applicationImage) {
        JPanel contentPane = new JPanel(new GridBagLayout());
        // Keeps a 10-pixel margin between the panels and the dialog edge on all four sides.
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints contentPaneConstraints = new GridBagConstraints();
        // application title panel
        JPanel applicationTitlePanel = initApplicationName(applicationName, applicationSubTitle);
        contentPaneConstraints.gridx = 0;
        contentPaneConstraints.gridy = 0;
        contentPaneConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(applicationTitlePanel, contentPaneConstraints);
        contentPaneConstraints.gridx = 0;
        contentPaneConstraints.gridy = 1;
        contentPaneConstraints.fill = GridBagConstraints.NONE;
        // A rigid area 0 wide and 15 high acts as a fixed vertical gap between the title and the
        // info block.
        contentPane.add(Box.createRigidArea(new Dimension(0, 15)), contentPaneConstraints);
        // information panel
        JPanel infoPanel = initInfoArea(applicationVersion, buildNumber);
        contentPaneConstraints.gridx = 0;
        contentPaneConstraints.gridy = 2;
        contentPaneConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(infoPanel, contentPaneConstraints);
        contentPaneConstraints.gridx = 0;
        contentPaneConstraints.gridy = 3;
        contentPaneConstraints.fill = GridBagConstraints.NONE;
        contentPane.add(Box.createRigidArea(new Dimension(0, 15)), contentPaneConstraints);
        // image panel
        JPanel companyPanel = initCompanyArea(applicationImage);
        contentPaneConstraints.gridx = 0;
        contentPaneConstraints.gridy = 4;
        // HORIZONTAL fill makes the image panel's rounded white background as wide as the title
        // panel above it.
        contentPaneConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(companyPanel, contentPaneConstraints);
        return contentPane;
    }

    /**
     * The panel with the application image.
     * 
     * @return The <code>JPanel</code> containing the information.
     */
    private JPanel initCompanyArea(ImageIcon applicationImage) {
        // Paints a white 20-pixel-arc rounded rectangle behind its children. The previous color
        // and antialiasing hint are saved and restored because the same Graphics object is used to
        // paint the child components afterwards.
        JPanel companyPanel = new JPanel() {
            private static final long serialVersionUID = -5898942600531108376L;
            /**
             * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
             */
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Remembered so the antialiasing setting can be put back after the rounded fill.
                Object rendering = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                Color color = g.getColor();
                g.setColor(Color.WHITE);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.fillRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, 20, 20);
                g.setColor(color);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, rendering);
            }
        };
        // Vertical box: 10-pixel gap, the image label centered horizontally, then another 10-pixel
        // gap.
        companyPanel.setLayout(new BoxLayout(companyPanel, BoxLayout.Y_AXIS));
        companyPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        JLabel companyImage = new JLabel(applicationImage);
        companyImage.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        companyPanel.add(companyImage);
        companyPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        return companyPanel;
    }

    /**
     * The panel with the version, build number and system information.
     * 
     * @param applicationVersion
     *            The application version.
     * @param buildNumber
     *            The build number.
     * @return The <code>JPanel</code> containing the information.
     */
    private JPanel initInfoArea(String applicationVersion, int buildNumber) {
        // Every label uses LEFT_ALIGNMENT; BoxLayout aligns children by their X alignment, so
        // mixing values would offset the lines against each other.
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        // Concatenation turns a null version into the text "Version null" instead of failing.
        JLabel appVersion = new JLabel("Version " + applicationVersion);
        appVersion.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        infoPanel.add(appVersion);
        JLabel appBuild = new JLabel("Build #" + buildNumber);
        appBuild.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        infoPanel.add(appBuild);
        // The 15-pixel gap separates the application's own version lines from the runtime
        // environment lines below.
        infoPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        // These four values are read from JVM system properties each time the dialog is built, so
        // they describe the running JVM, not the build.
        JLabel osLine = new JLabel("OS: " + System.getProperty("os.name"));
        osLine.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        infoPanel.add(osLine);
        JLabel jdkLine = new JLabel("JDK: " + System.getProperty("java.version"));
        jdkLine.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        infoPanel.add(jdkLine);
        JLabel vmLine = new JLabel("VM: " + System.getProperty("java.vm.name"));
        vmLine.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        infoPanel.add(vmLine);
        JLabel vendorLine = new JLabel("Vendor: " + System.getProperty("java.vendor"));
        vendorLine.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        infoPanel.add(vendorLine);
        return infoPanel;
    }
    
    /**
     * The panel with the application name and subtitle.
     * 
     * @param applicationName
     *            The application name.
     * @param applicationSubTitle
     *            The application subtitle.
     * @return The <code>JPanel</code> containing the information.
     */
    private JPanel initApplicationName(String applicationName, String applicationSubTitle) {
        // Paints the same white rounded background as the image panel; here only the color is
        // restored afterwards.
        JPanel applicationTitlePanel = new JPanel(new BorderLayout()) {
            private static final long serialVersionUID = 1597218188852076120L;
            /**
             * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
             */
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Color color = g.getColor();
                g.setColor(Color.WHITE);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.fillRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, 20, 20);
                g.setColor(color);
            }
        };
        applicationTitlePanel.setLayout(new BoxLayout(applicationTitlePanel, BoxLayout.Y_AXIS));
        JLabel applicationTitleLine = new JLabel(applicationName);
        applicationTitleLine.setForeground(Color.BLACK);
        applicationTitleLine.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        // deriveFont keeps the label's default font family and only changes it to bold at 30
        // points.
        applicationTitleLine.setFont(applicationTitleLine.getFont().deriveFont(Font.BOLD, 30.0f));
        applicationTitlePanel.add(applicationTitleLine);
        JLabel applicationSubTitleLine = new JLabel(applicationSubTitle);
        applicationSubTitleLine.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        applicationTitlePanel.add(applicationSubTitleLine);
        // A 7-pixel gap below the subtitle keeps the text off the rounded bottom edge.
        applicationTitlePanel.add(Box.createRigidArea(new Dimension(0, 7)));
        String osName = System.getProperty("os.name");
        // The click handler is added only when a URL was given and os.name starts with "Windows"
        // or "Mac"; on any other system the title panel reacts to no clicks.
        if ((getUrl() != null) && (osName.startsWith("Windows") || (osName.startsWith("Mac")))) {
            applicationTitlePanel.addMouseListener(new MouseAdapter() {
                /**
                 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
                 */
                public void mouseClicked(MouseEvent e) {
                    // Reads the URL from the enclosing InfoDialog at click time and lets SWT open
                    // it with the program the system associates with it.
                    Program.launch(getUrl());
                }
            });
        }
        return applicationTitlePanel;
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent arg0) {
        // Only the "closeDialog" action command disposes the dialog; any other command is ignored.
        if ("closeDialog".equals(arg0.getActionCommand())) {
            getDialog().dispose();
        }
    }
    
    /**
     * Create an <code>InfoDialog</code> dialog instance.
     * 
     * @param parent
     *            The parent dialog.
     * @param applicationName
     *            The application name.
     * @param applicationVersion
     *            The application version.
     * @param buildNumber
     *            The build number.
     * @param applicationSubTitle
     *            The application subtitle.
     * @param applicationURL
     *            The applications URL.
     * @param applicationImage
     *            The application image.
     */
    public static void show(Dialog parent, String applicationName, String applicationVersion, int buildNumber, String applicationSubTitle, String applicationURL, ImageIcon applicationImage) {
        // The new JDialog is owned by the given Dialog; the InfoDialog object itself is not kept
        // once the blocking constructor returns.
        new InfoDialog(new JDialog(parent), applicationName, applicationVersion, buildNumber, applicationSubTitle, applicationURL, applicationImage);
    }

    /**
     * Create an <code>InfoDialog</code> dialog instance.
     * 
     * @param parent
     *            The parent frame.
     * @param applicationName
     *            The application name.
     * @param applicationVersion
     *            The application version.
     * @param buildNumber
     *            The build number.
     * @param applicationSubTitle
     *            The application subtitle.
     * @param applicationURL
     *            The applications URL.
     * @param applicationImage
     *            The application image.
     */
    public static void show(Frame parent, String applicationName, String applicationVersion, int buildNumber, String applicationSubTitle, String applicationURL, ImageIcon applicationImage) {
        // Same as the Dialog variant, but the JDialog is owned by a Frame.
        new InfoDialog(new JDialog(parent), applicationName, applicationVersion, buildNumber, applicationSubTitle, applicationURL, applicationImage);
    }
    private JDialog getDialog() {
        return dialog;
    }
    private void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }
    /**
     * Package-private rather than private so the anonymous mouse listener can read the URL.
     */
    String getUrl() {
        return url;
    }
    private void setUrl(String url) {
        this.url = url;
    }
    /**
     * The dialog instance.
     */
    private JDialog dialog;
    /**
     * The applications URL.
     */
    private String url;
}
