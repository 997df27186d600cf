/*
 * Exports a table model to a CSV file, with an optional header row taken from the column names.
 * Every value is wrapped in double quotes, with any embedded double quote doubled. Rows end with a
 * line feed. The whole text is built in memory first, then written to the file in one call. The
 * progress bar gets one step per cell and two more steps: one after the text is built and one
 * after the file is closed.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Class that is used to provide CSV export
 */
public class CSVExportFormat extends ExportFormat {

    /*
     * (non-Javadoc)
     *
     * @see de.alvivik.apollo.export.ExportFormat#getName()
     */
    public String getName() {
        return Messages.getString("ExportFormatCSV");
    }

    /*
     * (non-Javadoc)
     *
     * @see de.alvivik.apollo.export.ExportFormat#getExtension()
     */
    public String getExtension() {
        return Messages.getString("ExportExtensionCSV");
    }

    /*
     * (non-Javadoc)
     *
     * @see de.alvivik.apollo.export.ExportFormat#export(java.io.File, javax.swing.table.TableModel,
     * boolean, javax.swing.JProgressBar)
     */
    public void export(File aFile, final TableModel aTableModel,
                       final boolean aIncludeHeader, final JProgressBar aProgressBar)
            throws Exception {
        // The whole CSV text is collected here, so memory use grows with the table size.
        StringBuffer content = new StringBuffer();

        final int columnCount = aTableModel.getColumnCount();
        final int rowCount = aTableModel.getRowCount();

        // The maximum is set on the event dispatch thread, and export waits for it. For example, 4
        // rows, 3 columns and a header give 4*3 + 3 + 2 = 17 steps. The extra 2 are matched by the
        // increments after the loops.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                aProgressBar
                        .setMaximum(columnCount
                                * rowCount
                                + (aIncludeHeader ? columnCount
                                : 0) + 2);
            }
        });

        if (aIncludeHeader) {
            for (int column = 0; column < columnCount; column++) {
                String value = Util.notNull(
                        aTableModel.getColumnName(column)).toString();
                // Quoting every value keeps commas and line breaks inside one field. For example,
                // a"b is written as "a""b".
                content.append('\"');
                content.append(value.replaceAll("\"", "\"\""));
                content.append('\"');
                // The comma goes only between columns, so a line never ends with a comma.
                if (column < (columnCount - 1)) {
                    content.append(',');
                }

                increment(aProgressBar);
            }
            content.append('\n');
        }

        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                String value = Util.notNull(
                        aTableModel.getValueAt(row, column)).toString();
                content.append('\"');
                content.append(value.replaceAll("\"", "\"\""));
                content.append('\"');
                if (column < (columnCount - 1)) {
                    content.append(',');
                }

                increment(aProgressBar);
            }
            content.append('\n');
        }

        // This is the first of the two extra progress steps; it comes after all cells are built.
        increment(aProgressBar);

        BufferedOutputStream output = new BufferedOutputStream(
                new FileOutputStream(aFile));

        try {
            // getBytes() without an argument encodes the text in the platform's default charset.
            output.write(content.toString().getBytes());
        } finally {
            // Closing in finally releases the file even when the write throws.
            output.close();
        }

        // This is the last of the two extra steps, taken only after the stream is closed.
        increment(aProgressBar);
    }
}
