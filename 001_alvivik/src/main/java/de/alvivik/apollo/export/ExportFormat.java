package de.alvivik.apollo.export;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/** Defines how the selected exports are really writen to disk. */
public abstract class ExportFormat {
    /** Write an export to the specified file. */
    public abstract void export(File target, TableModel model,
            boolean hasHeader, JProgressBar progressBar) throws Exception;

    /** the name of the export format. */
    public abstract String getName();

    /** the extension the format will use. */
    public abstract String getExtension();

    /**
     * With name "Excel" and extension "xls" this gives "Excel (*.xls)".
     */
    public String toString() {
        StringBuffer name = new StringBuffer(getName());
        name.append(" (*.");
        name.append(getExtension());
        name.append(")");
        return name.toString();
    }
    
    /**
     * Updates the bar on the event dispatch thread and blocks until it is done. It must not be
     * called from that thread, since invokeAndWait throws there.
     */
    protected void increment(final JProgressBar progressBar) throws InvocationTargetException, InterruptedException {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                progressBar.setValue(progressBar.getValue() + 1);
            }
        });
    }
}
