/*
 * Writes a table model to an Excel workbook through the jxl library, with an optional bold header
 * row on the first sheet only. When a sheet will take no more rows, the remaining rows go on to
 * new sheets named after the first one plus a running number. The progress bar advances once per
 * cell, plus once before and once after the workbook is written.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.io.File;

import javax.swing.JProgressBar;
import javax.swing.table.TableModel;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.RowsExceededException;

public class ExcelExportFormat extends ExportFormat {

  public String getName() {
    return Messages.getString("ExportFormatExcel");
  }

  public String getExtension() {
    return Messages.getString("ExportExtensionExcel");
  }

  public void export(File file, TableModel model, boolean
      exportTableHeader, JProgressBar progressbar) throws Exception {
    int columnCount = model.getColumnCount();
    int rowCount = model.getRowCount();
    // Uses the same step count as the CSV export: data cells, header cells and two steps for the
    // write.
    progressbar.setMaximum(
        columnCount * rowCount + (exportTableHeader ? columnCount : 0) + 2);
    WritableWorkbook workBook= Workbook.createWorkbook(file);
    try {
    int sheetCount = 1;
    String sheetName = Messages.getString("ExportFormatExcelSheetName");
    WritableSheet sheet = workBook.createSheet(sheetName, sheetCount);
    if (exportTableHeader) {
      WritableCellFormat headerCellFormat = new WritableCellFormat();
      WritableFont cellFont = new WritableFont(headerCellFormat.getFont());
      cellFont.setBoldStyle(WritableFont.BOLD);
      headerCellFormat.setFont(cellFont);

       for (int col = 0; col < columnCount; col++) {
         String columnName = Util.notNull(model.getColumnName(col)).toString();
         Label cell = new Label(col, 0, columnName, headerCellFormat);
         sheet.addCell(cell);
         increment(progressbar);
       }
    }

    // first table row written to the current sheet
    int rowOffset = 0;
    for (int row = 0; row < rowCount; row++) {
      if (sheet == null) {
        // the previous sheet is full, continue on a new one
        sheet = workBook.createSheet(sheetName + " " + (sheetCount + 1), sheetCount++);
        // The first table row that goes on the new sheet becomes its row 0.
        rowOffset = row;
      }

      try {
        for (int col = 0; col < columnCount; col++) {
          String cellText = Util.notNull(model.getValueAt(row, col)).toString();
          int sheetRow = row - rowOffset;
          // Only the first sheet has a header in row 0, so there table row r goes to sheet row r +
          // 1. Later sheets start at row 0.
          Label newCell = new Label(col,
              (exportTableHeader && rowOffset == 0 ? sheetRow + 1 : sheetRow),
              cellText);
          sheet.addCell(newCell);
          increment(progressbar);
        }
      } catch (RowsExceededException rowsExceededException) {
        // A full sheet makes the loop drop the current sheet and step back one row, so the same
        // row is retried on a new sheet. For example, if row 70000 fails, a sheet named sheetName
        // + " 2" is created and row 70000 becomes its row 0.
        sheet = null;
        row--;
      }
    }

    increment(progressbar);
    workBook.write();
    } finally {
      // The finally block closes the workbook even when adding cells or writing it fails.
      workBook.close();
    }
    increment(progressbar);
  }
  
}
