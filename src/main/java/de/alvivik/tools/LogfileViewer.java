/*
 * Shows a marker-delimited log file as a modal dialog with a read-only table above a detail text
 * area. showLogfile sizes and centers the dialog, builds its content, starts a worker thread that
 * runs run(), and only then calls setVisible(true), which blocks because the dialog is modal. run
 * reads the file in character chunks, parseString cuts the text at each start marker, and addRow
 * slices one entry between its markers into six columns; the finished model is handed to the table
 * on the event dispatch thread. Selecting a row makes valueChanged write that row's column names
 * and values into the text area.
 */
package de.alvivik.tools;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Dialog showing the entries of a log file in a table.
 */
public class LogfileViewer extends JDialog implements Runnable, ListSelectionListener {
    private static final long serialVersionUID = 5122367797845656901L;
    private static final Logger logger = Logger.getLogger(LogfileViewer.class);
    /**
     * The start id for one logging entry.
     */
    private static final String START_ID = "[slf5s.start]";
    /**
     * The date id.
     */
    private static final String DATE_ID = "[slf5s.DATE]";
    /**
     * Priority id.
     */
    private static final String PRIORITY_ID = "[slf5s.PRIORITY]";
    /**
     * The NDC id.
     */
    private static final String NDC_ID = "[slf5s.NDC]";
    /**
     * The THREAD id.
     */
    private static final String THREAD_ID = "[slf5s.THREAD]";
    /**
     * The category id.
     */
    private static final String CATEGORY_ID = "[slf5s.CATEGORY]";
    /**
     * The location identifier
     */
    private static final String LOCATION_ID = "[slf5s.LOCATION]";
    /**
     * The MESSAGE id.
     */
    private static final String MESSAGE_ID = "[slf5s.MESSAGE]";
    /**
     * Created once by initContent before the worker thread starts; used afterwards from the event
     * dispatch thread and from the worker's queued Runnable.
     */
    private JTable table;
    private JTextArea textArea;
    private File logfile;
    
    /**
     * The dialog is modal with a localized title; the log file is only stored here and not read
     * until run().
     */
    private LogfileViewer(Frame parent, File logfile) {
        super(parent, Messages.getString("LVTitle"), true);
        this.setLogfile(logfile);
    }
    private LogfileViewer(Dialog parent, File logfile) {
        super(parent, Messages.getString("LVTitle"), true);
        this.setLogfile(logfile);
    }
    
    private JComponent initContent() {
        this.setTable(new JTable());
        // Single selection ensures valueChanged always has at most one row to show in the text
        // area.
        this.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.getTable().getSelectionModel().addListSelectionListener(this);
        JScrollPane logJScrollPane = new JScrollPane(this.getTable());
        this.setTextArea(new JTextArea());
        JScrollPane textJScrollPane = new JScrollPane(this.getTextArea());
        // The vertical split puts the table on top and the detail text of the selected row below
        // it.
        return new JSplitPane(JSplitPane.VERTICAL_SPLIT, logJScrollPane, textJScrollPane);
    }
    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Declared outside the try so the finally block can close it whichever exception occurs.
        Reader is = null;
        try {
            is = new BufferedReader(new InputStreamReader(new FileInputStream(this.getLogfile())), 1024);
            StringBuffer logBuffer = new StringBuffer();
            char[] buffer = new char[1024];
            int bytesRead = 0;
            try {
                final DefaultTableModel model = new DefaultTableModel() {
                    private static final long serialVersionUID = -2573829147252235762L;
                    /**
                     * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
                     */
                    public boolean isCellEditable(int row, int column) {
                        // Returning false for every cell makes the whole table read-only.
                        return false;
                    }
                };
                // The order of these six columns must match the indices 0 to 5 that addRow fills.
                model.addColumn(Messages.getString("LVDate"));
                model.addColumn(Messages.getString("LVLevel"));
                model.addColumn(Messages.getString("LVThread"));
                model.addColumn(Messages.getString("LVClass"));
                model.addColumn(Messages.getString("LVMessage"));
                model.addColumn(Messages.getString("LVThrown"));
                // The file is read as characters in chunks of 1024, so no character is split.
                // parseString moves every complete entry into the model and keeps the tail, which
                // starts at the last start marker and may still be incomplete until more data
                // arrives.
                while ((bytesRead = is.read(buffer)) != -1) {
                    logBuffer.append(buffer, 0, bytesRead);
                    logBuffer = this.parseString(model, logBuffer.toString());
                }
                // After end of file, the tail held back by parseString still contains the last
                // entry, because no later start marker follows it.
                logBuffer = this.parseString(model, logBuffer.toString());
                try {
                    // Adds that last entry. For an empty file or a tail without the markers,
                    // indexOf returns -1 and substring throws StringIndexOutOfBoundsException,
                    // which is only logged so the rows parsed so far are still shown.
                    this.addRow(model, logBuffer.toString());
                } catch (StringIndexOutOfBoundsException sioobe) {
                    logger.warn(sioobe.getMessage(), sioobe);
                }
                // Setting the model, selecting and scrolling are queued with invokeLater so that
                // they run on the event dispatch thread; run() itself executes on a worker thread.
                SwingUtilities.invokeLater(new Runnable() {
                    /**
                     * @see java.lang.Runnable#run()
                     */
                    public void run() {
                        LogfileViewer.this.getTable().setModel(model);
                        // Moves the lead selection to the last row; for an empty table this index
                        // is -1.
                        LogfileViewer.this.getTable().getSelectionModel().setLeadSelectionIndex(LogfileViewer.this.getTable().getRowCount() - 1);
                        // Row index equal to the row count is one past the last row, so JTable
                        // returns a rectangle at the table's bottom edge and the view scrolls to
                        // the end.
                        LogfileViewer.this.getTable().scrollRectToVisible(LogfileViewer.this.getTable().getCellRect(LogfileViewer.this.getTable().getRowCount(), -1, true));
                    }
                });
            } catch (IOException ioe) {
                logger.error(ioe.getMessage(), ioe);
                // Disposing closes the modal dialog before the error message appears, with the
                // dialog's owner as the message's parent.
                this.dispose();
                JOptionPane.showMessageDialog(this.getOwner(), Messages.getString("CouldNotOpenLogfile"), Messages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (FileNotFoundException e) {
            logger.error(e.getMessage(), e.fillInStackTrace());
            this.dispose();
            JOptionPane.showMessageDialog(this.getOwner(), Messages.getString("CouldNotOpenLogfile"), Messages.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // Stays null when the FileInputStream constructor failed, so there is nothing to
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    logger.warn(ioe.getMessage(), ioe.fillInStackTrace());
                }
            }
        }
    }
    /**
     * Splits at every start marker after the first and adds each piece before it as a row,
     * returning the rest. The search begins past the leading marker so it is not found again.
     * Example: "[slf5s.start]A[slf5s.start]B" searches from 13, finds the second marker at 14,
     * adds "[slf5s.start]A", keeps "[slf5s.start]B", then finds nothing and returns it.
     */
    private StringBuffer parseString(DefaultTableModel model, String logBuffer) {
        int pos = 0;
        while (pos != -1) {
            pos = logBuffer.indexOf(START_ID, pos + START_ID.length());
            if (pos != -1) {
                String entry = logBuffer.substring(0, pos);
                this.addRow(model, entry);
                logBuffer = logBuffer.substring(pos);
                pos = 0;
            }
        }
        return new StringBuffer(logBuffer);
    }
    /**
     * Expects the entry to start with START_ID and contain the markers in order; each column is
     * the text between two markers, skipping one character after the earlier one. The date is
     * between START_ID and DATE_ID; the text between PRIORITY_ID and NDC_ID and between THREAD_ID
     * and CATEGORY_ID is not used. A missing marker gives -1, and substring then throws.
     */
    private void addRow(DefaultTableModel model, String logMessage) {
        Object[] rowData = new Object[6];
        int pos = logMessage.indexOf(DATE_ID);
        rowData[0] = logMessage.substring(START_ID.length(), pos);
        int tempPos = logMessage.indexOf(PRIORITY_ID);
        rowData[1] = logMessage.substring(pos + DATE_ID.length() + 1, tempPos);
        pos = logMessage.indexOf(NDC_ID);
        tempPos = logMessage.indexOf(THREAD_ID);
        rowData[2] = logMessage.substring(pos + NDC_ID.length() + 1, tempPos);
        pos = logMessage.indexOf(CATEGORY_ID);
        tempPos = logMessage.indexOf(LOCATION_ID);
        rowData[3] = logMessage.substring(pos + CATEGORY_ID.length() + 1, tempPos);
        pos = logMessage.indexOf(MESSAGE_ID);
        rowData[4] = logMessage.substring(tempPos + LOCATION_ID.length() + 1, pos);
        rowData[5] = logMessage.substring(pos + MESSAGE_ID.length() + 1);
        model.addRow(rowData);
    }
    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        int selected = this.getTable().getSelectedRow();
        // getSelectedRow returns -1 when the selection is cleared, for example while the model is
        // replaced; the text area then keeps its old content.
        if (selected == -1) {
            return;
        }
        StringBuffer message = new StringBuffer();
        // Writes one "column name:<tab>value" line per column for the selected row.
        for (int counter = 0; counter < this.getTable().getColumnCount(); counter++) {
            message.append(this.getTable().getColumnName(counter));
            message.append(":\t");
            message.append(this.getTable().getModel().getValueAt(selected, counter));
            message.append("\n");
        }
        this.getTextArea().setText(message.toString());
    }
    /**
     * @param parent
     *            The parent dialog.
     * @param logfile
     *            The log file to show.
     */
    public static void showLogfile(Dialog parent, File logfile) {
        showLogfile(new LogfileViewer(parent, logfile));
    }

    /**
     * @param parent
     *            The parent frame.
     * @param logfile
     *            The log file to show.
     */
    public static void showLogfile(Frame parent, File logfile) {
        showLogfile(new LogfileViewer(parent, logfile));
    }

    /**
     * The content is set before the worker thread starts so getTable is not null when the queued
     * model update runs. The thread must start before setVisible, because setVisible on a modal
     * dialog blocks until the dialog is closed.
     */
    private static void showLogfile(LogfileViewer dialog) {
        Dimension d = Util.getScreenSize();
        // The dialog takes 90% of each screen dimension; for example, 1920 by 1080 gives 1728 by
        // 972.
        dialog.setSize((int)(d.width * 0.9), (int)(d.height * 0.9));
        Util.setWindowMiddle(dialog);
        dialog.setContentPane(dialog.initContent());
        new Thread(dialog).start();
        dialog.setVisible(true);
    }
    /**
     * Package-private so the anonymous Runnable in run() can reach the table.
     */
    JTable getTable() {
        return this.table;
    }
    private void setTable(JTable table) {
        if (Util.checkObject(table)) {
            this.table = table;
        }
    }
    private JTextArea getTextArea() {
        return this.textArea;
    }
    private void setTextArea(JTextArea textArea) {
        if (Util.checkObject(textArea)) {
            this.textArea = textArea;
        }
    }
    private File getLogfile() {
        return this.logfile;
    }
    private void setLogfile(File logfile) {
        if (Util.checkObject(logfile)) {
            this.logfile = logfile;
        }
    }
}
