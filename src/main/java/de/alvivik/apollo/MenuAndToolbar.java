/*
 * Builds the application's menu bar and toolbar and routes their clicks. Each entry is made from a
 * key name: its label, mnemonic, accelerator or tooltip come from Messages under that name plus a
 * suffix, and the name itself becomes the action command. For most entries, actionPerformed passes
 * that command to Main's menuAction. The back and forward toolbar buttons report to the given
 * TreeNavigation instead and are registered with it. Close and the Extras tools are collected in
 * one shared list, so changeVisibilityOfRelevantItems can switch them together; the list holds
 * only what createMenubar and createToolbar have already built.
 */
package de.alvivik.apollo;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * This class is responsible for creating the menubar and the toolbar.
 */
public class MenuAndToolbar implements ActionListener {
  
  /**
   * Holds both menu items and toolbar buttons whose enabled state is switched together. The create
   * methods append to it and nothing here removes entries, so building the menu bar or toolbar a
   * second time adds each entry again.
   */
  private List relevantItems;
  
  public MenuAndToolbar() {
    super();
    // Starts empty so the create methods can append to it at once.
    setRelevantItems(new LinkedList());
  }
  
  /**
   * Creates the menubar.
   * @return the menubar
   */
  public JMenuBar createMenubar() {
    // Menus appear from left to right in the order they are added.
    JMenuBar menubar = new JMenuBar();
    menubar.add(createFileMenu());    
    menubar.add(createExtrasMenu());    
    // The glue takes up the spare width, which pushes the Help menu to the right end of the bar.
    menubar.add(Box.createHorizontalGlue());
    menubar.add(createHelpMenu());
    return menubar;
  }

  /**
   * Only Close is added to the relevant list, so Open and Exit are never touched by
   * changeVisibilityOfRelevantItems.
   */
  private JMenu createFileMenu() {
    JMenu file = createMenu("MenuFile");
    file.setName("MenuFile");
    JMenuItem item = null;
    
    item = createStandardMenuItem("MenuFileOpen", "open16.png");
    item.setName("MenuFileOpen");
    file.add(item);
  
    item = createStandardMenuItem("MenuFileClose", "close16.png");
    item.setName("MenuFileClose");
    file.add(item);
    getRelevantItems().add(item);
    
    file.addSeparator();
    
    item = createStandardMenuItem("MenuFileExit", "exit16.png");
    item.setName("MenuFileExit");
    file.add(item);

    return file;
  }
  
  /**
   * Enables or disables each listed component rather than showing or hiding it. A menu item and
   * its matching toolbar button are both in the list, so they change together. Components built
   * after this call are only affected once it is called again.
   */
  public void changeVisibilityOfRelevantItems(boolean isVisible) {
    for (int i=0; i<getRelevantItems().size(); i++) {
      ((Component)getRelevantItems().get(i)).setEnabled(isVisible);
    }
  }
  
  /**
   * Export, Search, Integrity, Diff and Extract All join the relevant list. Logfile, Update,
   * Profiles and Settings do not, so toggling the list leaves them as they are.
   */
  private JMenu createExtrasMenu() {
    JMenu extras = createMenu("MenuExtras");
    extras.setName("MenuExtras");
    JMenuItem item = null;
    
    item = createStandardMenuItem("MenuExtrasExport", "export16.png");
    extras.add(item);
    getRelevantItems().add(item);
    
    item = createStandardMenuItem("MenuExtrasSearch", "search16.png");
    item.setName("MenuExtrasSearch");
    extras.add(item);
    getRelevantItems().add(item);
    
    item = createStandardMenuItem("MenuExtrasIntegrity", "integrity16.png");
    item.setName("MenuExtrasIntegrity");
    extras.add(item);
    getRelevantItems().add(item);
    
    item = createStandardMenuItem("MenuExtrasDiff", "diff16.png");
    item.setName("MenuExtrasDiff");
    extras.add(item);
    getRelevantItems().add(item);

    item = createStandardMenuItem("MenuExtrasExtractAll", "extract16.png");
    item.setName("MenuExtrasExtractAll");
    extras.add(item);
    getRelevantItems().add(item);

    extras.addSeparator();
    
    item = createStandardMenuItem("MenuExtrasLogfile", "empty16.png");
    item.setName("MenuExtrasLogfile");
    extras.add(item);
    
    item = createStandardMenuItem("MenuExtrasUpdate", "update16.png");
    item.setName("MenuExtrasUpdate");
    extras.add(item);
    
    extras.addSeparator();
    
    item = createStandardMenuItem("MenuExtrasProfiles", "profiles16.png");
    extras.add(item);
    
    item = createStandardMenuItem("MenuExtrasSettings", "settings16.png");
    item.setName("MenuExtrasSettings");
    extras.add(item);

    return extras;
  }

  
  /**
   * No Help entry is put in the relevant list.
   */
  private JMenu createHelpMenu() {
    JMenu help = createMenu("MenuHelp");
    help.setName("MenuHelp");
    JMenuItem item = null;
    
    item = createStandardMenuItem("MenuHelpHelp", "help16.png");
    item.setName("MenuHelpHelp");
    help.add(item);
    
    item = createStandardMenuItem("MenuHelpLicence", "empty16.png");
    item.setName("MenuHelpLicence");
    help.add(item);
    
    item = createStandardMenuItem("MenuHelpAbout", "empty16.png");
    item.setName("MenuHelpAbout");
    help.add(item);
    
    return help;

  }
  
  /**
   * Creates a menu without an icon.
   */
  public static JMenu createMenu(String name) {
    return createMenu(name, null);
  }
  
  /**
   * The label is read from Messages under name + "Button". The mnemonic is the first character of
   * the text under name + "Mnemonic", so that text must not be empty or charAt(0) throws. For
   * "MenuFile" the keys are MenuFileButton and MenuFileMnemonic.
   */
  public static JMenu createMenu(String name, Icon icon) {
    JMenu menu = new JMenu(Messages.getString(name + "Button"));
    if (icon != null) {
      menu.setIcon(icon);
    }
    menu.setMnemonic(Messages.getString(name + "Mnemonic").charAt(0));
    menu.setActionCommand(name);
    return menu;
  }


  /**
   * Uses the same key scheme as createMenu, with name + "KeyStroke" as the accelerator text.
   * KeyStroke.getKeyStroke returns null for text it cannot parse, which leaves the item without a
   * shortcut. The listener receives events whose action command is name.
   */
  public static JMenuItem createStandardMenuItem(
      String name, Icon icon, ActionListener listener) {
    JMenuItem menuItem = new JMenuItem(Messages.getString(name + "Button"));
    if (icon != null) {
      menuItem.setIcon(icon);
    }
    
    menuItem.setAccelerator(KeyStroke.getKeyStroke(Messages.getString(
        name + "KeyStroke")));
    menuItem.addActionListener(listener);
    menuItem.setActionCommand(name);
    return menuItem;
  }

  /**
   * Builds the icon from "images/menuAndToolbar/" plus iconName and makes this object the
   * listener, so clicks reach actionPerformed.
   */
  private JMenuItem createStandardMenuItem(String name, String iconName) {
    return createStandardMenuItem(name, 
        Util.createImageIcon(
            "images/menuAndToolbar/" + iconName, getClass()), this);
  }
  
  /**
   * Buttons reuse the menu items' action commands, so a button and its menu entry trigger the same
   * action. Close and the Extras tools join the relevant list, as they do in the menu. navigation
   * must not be null, because it is called directly to take the back and forward buttons.
   */
  public JToolBar createToolbar(TreeNavigation navigation) {
    JToolBar toolbar = new JToolBar();
    // Keeps the toolbar fixed in place, so the user cannot drag it out.
    toolbar.setFloatable(false);
    // Asks the look and feel to draw the buttons flat until the mouse is over them.
    toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
    JButton button = null;
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/open24.png", getClass()), "MenuFileOpen");
    button.setName("toolBarOpen");
    toolbar.add(button);
  
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/close24.png", getClass()), "MenuFileClose"); 
    button.setName("toolBarClose");
    toolbar.add(button);
    getRelevantItems().add(button);
    
    toolbar.addSeparator();
    
    // Back and forward are handled by navigation rather than by Main, and each button is handed to
    // navigation after it is created.
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/goBack24.png", getClass()), "MenuEditGoBack",
        navigation);
    button.setName("toolBarBack");
    toolbar.add(button);
    navigation.setGoBackButton(button);
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/goForward24.png", getClass()), "MenuEditGoForward",
        navigation);
    button.setName("toolBarForward");
    toolbar.add(button);
    navigation.setGoForwardButton(button);

    toolbar.addSeparator();

    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/export24.png", getClass()), "MenuExtrasExport");
    toolbar.add(button);
    getRelevantItems().add(button);
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/search24.png", getClass()), "MenuExtrasSearch");
    button.setName("toolBarSearch");
    toolbar.add(button);
    getRelevantItems().add(button);
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/integrity24.png", getClass()), "MenuExtrasIntegrity");
    button.setName("toolBarIntegrity");
    toolbar.add(button);
    getRelevantItems().add(button);
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/diff24.png", getClass()), "MenuExtrasDiff");
    button.setName("toolBarDiff");
    toolbar.add(button);
    getRelevantItems().add(button);
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/extract24.png", getClass()), "MenuExtrasExtractAll");
    button.setName("toolBarExtract");
    toolbar.add(button);
    getRelevantItems().add(button);

    toolbar.addSeparator();
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/profiles24.png", getClass()), "MenuExtrasProfiles");
    toolbar.add(button);  
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/settings24.png", getClass()), "MenuExtrasSettings");
    button.setName("toolBarSettings");
    toolbar.add(button);

    toolbar.addSeparator();
    
    button = createToolbarButton(Util.createImageIcon(
        "images/menuAndToolbar/help24.png", getClass()), "MenuHelpHelp");
    button.setName("toolBarHelp");
    toolbar.add(button);

    return toolbar;
  }
  
  /**
   * A button shows only its icon, with the tooltip read from name + "ToolTip".
   */
  private JButton createToolbarButton(ImageIcon imageIcon, String name,
      ActionListener listener) {
    JButton toolbarButton = new JButton(imageIcon);
    // Clicking the button does not take keyboard focus away from the current component.
    toolbarButton.setFocusable(false);
    toolbarButton.setToolTipText(Messages.getString(name + "ToolTip"));
    toolbarButton.setActionCommand(name);
    toolbarButton.addActionListener(listener);
    return toolbarButton;
  }
  
  private JButton createToolbarButton(ImageIcon imageIcon, String name) {
    return createToolbarButton(imageIcon, name, this);
  }
  
  /**
   * This object listens to every menu item and every toolbar button except back and forward, so
   * all of their action commands arrive here.
   */
  public void actionPerformed(ActionEvent evt) {
    Main.getInstance().menuAction(evt.getActionCommand());
  }

  private List getRelevantItems() {
    return relevantItems;
  }

  /**
   * The field is replaced only when Util.checkObject accepts the argument; otherwise it keeps its
   * previous value.
   */
  private void setRelevantItems(List relevantItems) {
    if (Util.checkObject(relevantItems)) {
      this.relevantItems = relevantItems;
    }
  }
  
}
