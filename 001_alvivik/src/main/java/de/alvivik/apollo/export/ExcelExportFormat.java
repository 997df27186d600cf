/*
 * Writes a table model into an Excel workbook with jExcelApi, one text cell per value under an
 * optional bold header row, and moves on to a new sheet whenever a sheet runs out of rows. Every
 * progress update goes through SwingUtilities.invokeAndWait, so export must be called off the
 * Swing event thread and waits for each update.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.io.File;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.RowsExceededException;

/**
 * Export data to an Excel table using jExcelApi.
 */
public class ExcelExportFormat extends ExportFormat {
    public String getName() {
        return Messages.getString("ExportFormatExcel");
    }

    public String getExtension() {
        return Messages.getString("ExportExtensionExcel");
    }

    public void export(File file, TableModel model, boolean hasHeader,
            final JProgressBar progressBar) throws Exception {
        final int columnCount = model.getColumnCount();
        final int rowCount = model.getRowCount();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The maximum is one step per cell, plus one per header cell, plus the two steps
                // taken around writing; 3 columns and 10 rows with a header give 30 + 3 + 2 = 35.
                progressBar.setMaximum(columnCount * rowCount
                        + (hasHeader ? columnCount : 0) + 2);
            }
        });
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
        int sheetCount = 1;
        String sheetName = Messages
                .getString("ExportFormatExcelSheetName");
        WritableSheet sheet = workbook.createSheet(sheetName, sheetCount);
        if (hasHeader) {
            // Format the cell for the header cells
            WritableCellFormat format = new WritableCellFormat();
            WritableFont font = new WritableFont(format.getFont());
            font.setBoldStyle(WritableFont.BOLD);
            format.setFont(font);
            for (int i = 0; i < columnCount; i++) {
                Object header = Util.notNull(model.getColumnName(i));
                sheet.addCell(new Label(i, 0, header.toString(), format));
                increment(progressBar);
            }
        }
        // Data starts below the header, and only the first sheet ever gets a header row.
        int rowOffset = hasHeader ? 1 : 0;
        for (int i = 0; i < rowCount; i++) {
            // sheet is null only after a RowsExceededException; sheets are named "name 2", "name
            // 3" and so on as sheetCount advances, and rowOffset = -i puts the retried row on row
            // 0, e.g. i = 500 gives offset -500 so rows 500 and 501 land on rows 0 and 1.
            if (sheet == null) {
                // A new sheet is required
                sheet = workbook.createSheet(sheetName + " " + (sheetCount + 1), sheetCount++);
                // Continue at the top of the new sheet
                rowOffset = -i;
            }
            try {
                for (int c = 0; c < columnCount; c++) {
                    Object data = Util.notNull(model.getValueAt(i, c));
                    sheet.addCell(new Label(c, i + rowOffset, data
                            .toString()));
                    increment(progressBar);
                }
            } catch (RowsExceededException ex) {
                // Dropping the sheet and stepping i back makes the loop retry the same row on a
                // fresh sheet.
                sheet = null;
                --i;
            }
        }
        // First of the two extra progress steps, taken before the workbook is written.
        increment(progressBar);
        workbook.write();
        workbook.close();
        } catch (Exception ex) {
            // On any failure the workbook is still closed before the exception is rethrown.
            try {
                workbook.close();
            } catch (Exception ignored) {
                // The original exception is the one reported
            }
            throw ex;
        }
        // Second extra step, reached only when writing and closing succeeded.
        increment(progressBar);
    }
}
