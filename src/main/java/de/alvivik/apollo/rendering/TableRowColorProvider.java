package de.alvivik.apollo.rendering;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Lets a table choose the text colour of each row separately.
 */
public interface TableRowColorProvider
{
    /** 
     * Gets the Foreground
     * @param table
     * @param row
     * @return the foreground color for the given row
     */
    public Color getForeground(JTable table, int row);

}
