package de.alvivik.tools;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Opens a popup menu below the component that was clicked.
 */
public class PopupListener extends MouseAdapter {
    /**
     * The menu to open.
     */
    private JPopupMenu popupMenu;

    /**
     * Constructor.
     * 
     * @param popupMenu
     *            The menu to open.
     */
    public PopupListener(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent event) {
        Component component = event.getComponent();
        if (component.isEnabled()) {
            popupMenu.show(component, 0, component.getHeight());
        }
    }
}
