/*
 * Builds one table column showing old and new values side by side for a list of markups. For each
 * markup it adds a cell for the old row's value, then one for the new row's value, skipping a side
 * whose row is missing. Both cells of one markup share a background color, which alternates by
 * markup index. The markup type code decides which cells get a red color, in the foreground or in
 * the slot the getters call strikethrough.
 */
package de.alvivik.apollo.rendering.config.markupsTable;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.PDXTableModel;
import de.alvivik.apollo.config.StandardColumnContentProvider;
import de.alvivik.apollo.rendering.AbstractMarkupsRendering;
import de.alvivik.tools.Util;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

public class MarkupsColumnContentProvider extends StandardColumnContentProvider {

    /**
     * The id is null here, so getId() is null until something sets it, and every row lookup uses
     * that null key.
     */
    public MarkupsColumnContentProvider() {

        this(null, false);
    }

    /**
     * The same string is passed twice to the superclass. getId() later reads it as the attribute
     * key on each row.
     */
    public MarkupsColumnContentProvider(String id, boolean standard) {

        super(id, id, standard);
    }

    public void createTableColumn(PDXTableModel model, List markups) {

        List values = new LinkedList();
        String id = getId();

        Color bgColor;

        // Markup i=0 gets COLOR_ROW2_REDLINING, i=1 gets COLOR_ROW1, i=2 gets the redlining color
        // again, and so on.
        for (int i = 0; i < markups.size(); i++) {

            if ((i % 2) != 0) {

                bgColor = Constants.COLOR_ROW1;
            } else {

                bgColor = Constants.COLOR_ROW2_REDLINING;
            }

            AbstractMarkupsRendering.Markup currentMarkup = (AbstractMarkupsRendering.Markup) markups.get(i);
            int markupType = currentMarkup.getMarkupTypeCode();

            XMLTagObject oldRow = currentMarkup.getOldRow();
            String oldValue = null;

            // A missing old row leaves oldValue null, so no old cell is added for this markup.
            if (oldRow != null) {

                oldValue = (String) Util.notNull(oldRow.getValue(id));
            }

            XMLTagObject newRow = currentMarkup.getNewRow();
            String newValue = null;

            if (newRow != null) {

                newValue = (String) Util.notNull(newRow.getValue(id));
            }

            // The column can hold more cells than there are markups. For example, a markup with
            // both rows followed by one with only a new row yields three cells.
            if (oldValue != null) {

                AbstractMarkupsRendering.CellContent cellContent = new AbstractMarkupsRendering.CellContent(oldValue, bgColor, getForegroundOldRow(), getStrikethroughtOldRow(markupType, newValue));
                values.add(cellContent);
            }

            if (newValue != null) {

                AbstractMarkupsRendering.CellContent cellContent = new AbstractMarkupsRendering.CellContent(newValue, bgColor, getForegroundNewRow(markupType), getStrikethroughtNewRow());
                values.add(cellContent);
            }
        }

        // All collected cells become a single column, keyed by the provider id.
        model.addColumn(id, values.toArray());
    }

    /**
     * Old-value cells never get a foreground color.
     */
    private Color getForegroundOldRow() {

        return null;

    }

    /**
     * Type 2 marks the old value red in every case. Type 1 does so only when the new value is
     * non-empty: for example, new value "A" gives red, while "" or null gives none. Any other type
     * gives none.
     */
    private Color getStrikethroughtOldRow(int markupType, String newValue) {

        switch (markupType) {

            case 2:

                return Color.RED;

            case 1:

                if (newValue != null && newValue.length() > 0) {

                    return Color.RED;

                } else {

                    return null;
                }

            default:

                return null;

        }

    }

    /**
     * Only type code 0 colors the new value red. Every other type leaves it null.
     */
    private Color getForegroundNewRow(int markupType) {

        switch (markupType) {

            case 0:

                return Color.RED;

            default:

                return null;
        }
    }

    /**
     * New-value cells never get a strikethrough color.
     */
    private Color getStrikethroughtNewRow() {

        return null;
    }

}
