package de.alvivik.apollo;

import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class Search implements ActionListener {

  private JDialog searchDialog;
  private JTextField searchTextField;

  /**
   * Instances are only created through show().
   */
  private Search(JFrame parent) {
    // Fenster erzeugen
    setDialog(new JDialog(parent, Messages.getString("SearchTitle")));
    getDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Hauptpanel mit horizontalem Layout erzeugen
    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Constraints erzeugen
    GridBagConstraints c = new GridBagConstraints();
    // Textfield erzeugen
    JTextField t = new JTextField();
    t.setName("searchTextField");
    setSearchTextField(t);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    p.add(getSearchTextField(), c);
    // Leerraum
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    p.add(Box.createRigidArea(new Dimension(10, 0)), c);
    // Suchbutton erzeugen
    JButton b = new JButton(Messages.getString("SearchButton"));
    b.addActionListener(this);
    // Enter is bound for the whole window, so pressing it inside the text field also starts the
    // search.
    b.registerKeyboardAction(this, "", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    c.gridx = 2;
    c.gridy = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    p.add(b, c);
    // Leerraum
    c.gridx = 3;
    c.gridy = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    p.add(Box.createRigidArea(new Dimension(10, 0)), c);
    // Abbruchbutton erzeugen
    b = new JButton(Messages.getString("ButtonCancel"));
    ActionListener l = new ActionListener() {
      public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
        getDialog().dispose();
      }
    };
    b.addActionListener(l);
    // Escape closes the dialog from anywhere in the window.
    b.registerKeyboardAction(l, "", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    c.gridx = 4;
    c.gridy = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    p.add(b, c);
    // Alles zusammensetzen und packen
    getDialog().setContentPane(p);
    getDialog().pack();
    // Größe auf 400 Pixel Breite setzen
    getDialog().setSize(400, getDialog().getPreferredSize().height);
    Util.setWindowMiddle(getDialog());
  }

  @Override
  public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
    JTree tree = Main.getInstance().getRenderer().getTree();
    // Aktuelle Auswahl ermitteln
    TreePath selectedPath = tree.getSelectionPath();
    // Wenn nichts ausgewählt ist, dann aktuelle Auswahl auf Wurzel setzen
    if (selectedPath == null) {
      selectedPath = new TreePath(tree.getModel().getRoot());
    }
    PDXTreeNode currentNode = (PDXTreeNode)selectedPath.getLastPathComponent();
    // Liste erzeugen zur Verwaltung des Pfads zur aktuellen Auswahl
    List<Object> selectedPathList = new LinkedList<Object>();
    // Aktuelle Auswahl in Knotenpfad auflösen
    TreePath selectedTreePath = new TreePath(currentNode.getPath());
    // Pfad ohne Laufwurzel erzeugen und mit Pfad aus finalem Pfad initialisieren
    for (int i = 1; i < selectedTreePath.getPathCount(); i++) {
      selectedPathList.add(selectedTreePath.getPathComponent(i));
    }
    // Solange suchen, bis finales Suchresultat erzeugt wurde
    boolean endTest = true;
    boolean rootSearch = false;
    // This runs at most twice: once from the selection, then once from the root.
    while (endTest) {
      PDXTreeNode root = (PDXTreeNode) tree.getModel().getRoot();
      // Ist die Initialsuche abgearbeitet, so Baumwurzel verwenden
      PDXTreeNode searchResult = search(selectedPathList, root, getSearchTextField().getText().toLowerCase());
      if (searchResult != null) {
        TreePath path = new TreePath(searchResult.getPath());
        // Only children are ever matched, so the result always has a parent to expand.
        tree.expandPath(new TreePath(((PDXTreeNode) searchResult.getParent()).getPath()));
        tree.getSelectionModel().setSelectionPath(path);
        tree.scrollPathToVisible(path);
        endTest = false;
      } else {
        // Wurde vom aktuellen Blattselektor aus nicht gefunden, dann von der Wurzel aus
        // suchen. Dies gilt aber nur, wenn nicht von der Wurzel aus die Suche begonnen
        // wurde.
        if (!rootSearch && currentNode != tree.getModel().getRoot()) {
          // The first pass has already emptied selectedPathList, so the next pass searches the
          // whole tree from the root.
          rootSearch = true;
        } else {
          Util.showInformationDialog(getDialog(), Messages.getString("SearchNoMatch"));
          endTest = false;
        }
      }
    }
  }

  /**
   * Depth-first search that resumes after the current selection. The head of pathList is removed
   * at each level, so the list is always empty on return and later calls start at index 0.
   */
  private PDXTreeNode search(List<Object> pathList, PDXTreeNode rootNode, String name) {
    int startIndex = 0;
    // Wenn der Vater schon gesucht wurde, dann beim Sohn weitermachen,
    // ansonsten beim Vater
    if (!pathList.isEmpty()) {
      PDXTreeNode curNode = (PDXTreeNode) pathList.remove(0);
      // Search the path node's own subtree first, then only its later siblings. The selected node
      // itself is never tested, so repeating the search moves on to the next match.
      startIndex = curNode.getParent().getIndex(curNode) + 1;
      PDXTreeNode node = search(pathList, curNode, name);
      // Ergebnis gefunden?
      if (node != null) {
        return node;
      }
    }
    // Suchergebnis
    PDXTreeNode searchResult = null;
    // Durch Untermenge des Vaterknotens laufen
    for (int i = startIndex; i < rootNode.getChildCount(); i++) {
      // Nächsten Knoten holen
      PDXTreeNode p = (PDXTreeNode) rootNode.getChildAt(i);
      // Kindknoten überführen
      ((RenderingObject) p.getUserObject()).addNodeChilds(p);
      // Matcht der Name des Baumelements?
      if (p.toString().toLowerCase().matches(".*" + Pattern.quote(name) + ".*")) {
        searchResult = p;
        break;
      }
      // Suche tiefer fortsetzen
      if (p.getChildCount() > 0) {
        searchResult = search(pathList, p, name);
        if (searchResult != null) {
          break;
        }
      }
    }
    return searchResult;
  }

  public static void show(JFrame parent) {
    Search search = new Search(parent);
    search.getDialog().setVisible(true);
  }

  JDialog getDialog() {
    return searchDialog;
  }

  private void setDialog(JDialog dialog) {
    if (Util.checkObject(dialog)) {
      searchDialog = dialog;
    }
  }

  private JTextField getSearchTextField() {
    return searchTextField;
  }

  private void setSearchTextField(JTextField searchTextField) {
    if (Util.checkObject(searchTextField)) {
      this.searchTextField = searchTextField;
    }
  }

}
