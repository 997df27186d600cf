package de.alvivik.apollo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * this class is used by a specific JTree in the whole application. You should provide a
 * local reference to this object in any class that provides methods to react to
 * the "back" and "forward" button (linked to a <code>TreeNavigation</code> class instance).
 * Don't forget to call the <code>disposeTreeNavigation()</code> method for the instance
 * to avoid a memory leak.
 *
 */

public class TreeNavigation implements TreeSelectionListener, ActionListener {

  //===========================================================================

  /* Muss referenziert werden, um eigenen Outbound-Listener rauszunehmen */
  private JTree tree;

  private JButton goBackButton;

  private JButton goForwardButton;

  private List historyList;

  private int position;

  //===========================================================================
  /**
   * Initializes this <code>TreeNavigation</code> on the specific <code>JTree</code>.
   *
   * @param treeIn a <code>JTree</code> component.
   */

  public void initTreeNavigation(JTree treeIn) {
    // Both buttons must be set before this call, because updateButtonState dereferences them. The
    // history starts with the current selection, which is null if nothing is selected yet.
    tree = treeIn;
    historyList = new LinkedList();
    historyList.add(treeIn.getSelectionPath());
    position = 0;

    treeIn.addTreeSelectionListener(this);
    updateButtonState();
  }

  //===========================================================================
  /**
   * Clears the history list of this <code>TreeNavigation</code> (e.g. to reload/reset
   * the registered tree)
   */

  public void clearHistoryList() {
    historyList.clear();
    position = 0;
    updateButtonState();
  }

  //===========================================================================
  /**
   * Removes this <code>TreeNavigation</code> from the tree and disables its buttons
   * (e.g. to avoid memory leaks)
   */

  public void disposeTreeNavigation() {
    if (tree != null) tree.removeTreeSelectionListener(this);
    goBackButton.setEnabled(false);
    goForwardButton.setEnabled(false);
  }

  //===========================================================================

  /**
   * interface method from TreeSelectionListener
   */

  public void valueChanged(TreeSelectionEvent event) {
    // A new selection discards every entry after the current position, as in a browser. For
    // example, with [A, B, C] and position 0 after two back steps, selecting D gives [A, D] with
    // position 1.
    while (historyList.size() > position + 1)
      historyList.remove(historyList.size() - 1);

    // A cleared selection is stored as a null entry and can be navigated back to.
    historyList.add(event.getNewLeadSelectionPath());
    position = historyList.size() - 1;

    updateButtonState();

  }

  //===========================================================================

  public void setGoForwardButton(JButton goForwardButtonIn) {
    this.goForwardButton = goForwardButtonIn;
    // The button stays disabled until the next updateButtonState call.
    this.goForwardButton.setEnabled(false);
  }

  //===========================================================================

  public void setGoBackButton(JButton goBackButtonIn) {
    this.goBackButton = goBackButtonIn;
    this.goBackButton.setEnabled(false);
  }

  //===========================================================================
  /**
   * interface method from <code>ActionListener</code>
   */

  public void actionPerformed(ActionEvent event) {
    /* Outbound-Listener deaktiviert */
    tree.removeTreeSelectionListener(this);
    // The listener was removed just above so that setSelectionPath below does not reach
    // valueChanged, which would cut off the forward entries and append the path again. The buttons
    // are told apart only by their action commands, so these must differ; with equal commands the
    // back branch always runs.
    if (event.getActionCommand().equals(goBackButton.getActionCommand())) {
      if (position > 0) {
        position--;
        selectPathByIndex(position);
        updateButtonState();
      }
    } else
      if (event.getActionCommand().equals(goForwardButton.getActionCommand())) {
        if (position + 1 < historyList.size()) {
          position++;
          selectPathByIndex(position);
          updateButtonState();
        }
      }
    /* Outbound-Listener aktiviert */
    tree.addTreeSelectionListener(this);
  }

  //===========================================================================

  private void selectPathByIndex(int index) {
    TreePath selectedPath = (TreePath) historyList.get(index);
    tree.setSelectionPath(selectedPath);
    tree.scrollPathToVisible(selectedPath);
  }

  //===========================================================================

  /* Buttons müssen sich  entsprechend der tatsächlichen Position richten*/
  private void updateButtonState() {
    // Back is enabled only when an earlier entry exists, and forward only when a later one does.
    goBackButton.setEnabled(position > 0);
    goForwardButton.setEnabled(position + 1 < historyList.size());
  }

}
