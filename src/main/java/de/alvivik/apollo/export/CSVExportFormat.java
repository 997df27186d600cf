/*
 * Writes a table model as comma-separated text, optionally starting with a header row of column
 * names. Every field is wrapped in double quotes with any inner quotes doubled, fields are
 * separated by commas, and each row ends with a newline. The whole text is built in memory and
 * written to the file in one go, and the progress bar advances once per cell.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JProgressBar;
import javax.swing.table.TableModel;

public class CSVExportFormat extends ExportFormat {

  public String getName() {
    return Messages.getString("ExportFormatCSV");
  }

  public String getExtension() {
    return Messages.getString("ExportExtensionCSV");
  }

  public void export(File file, TableModel model, boolean
      exportTableHeader, JProgressBar progressbar) throws Exception {
    StringBuffer text = new StringBuffer();
    int columnCount = model.getColumnCount();
    int rowCount = model.getRowCount();
    // Counts one step per data cell, one per header cell and two around the file write. For
    // example, 4 rows of 3 columns with a header give 12 + 3 + 2 = 17.
    progressbar.setMaximum(
        columnCount * rowCount + (exportTableHeader ? columnCount : 0) + 2);
    
    if (exportTableHeader) {
      for (int i = 0; i < columnCount; i++) {
        String columnName = Util.notNull(model.getColumnName(i)).toString();
        text.append('\"');
        // A name such as a"b is written as "a""b".
        text.append(columnName.replaceAll("\"", "\"\""));
        text.append('\"');
        if (i < columnCount - 1) {
          text.append(',');
        }
        increment(progressbar);
      }
      text.append('\n');
    }

    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < columnCount; col++) {
        String cellText = Util.notNull(model.getValueAt(row, col)).toString();
        text.append('\"');
        text.append(cellText.replaceAll("\"", "\"\""));
        text.append('\"');
        if (col < columnCount - 1) {
          text.append(',');
        }
        increment(progressbar);
      }
      text.append('\n');
    }
    
    increment(progressbar);
    BufferedOutputStream out = new BufferedOutputStream(
        new FileOutputStream(file));
    try {
      // getBytes encodes the text with the platform's default charset.
      out.write(text.toString().getBytes());
    } finally {
      out.close();
    }
    increment(progressbar);

  }
  
}
