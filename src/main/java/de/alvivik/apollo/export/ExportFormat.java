/*
 * Base for export formats: subclasses supply a display name, a file extension and the export
 * itself. They inherit a toString of the form "Name (*.ext)" and a helper that moves the progress
 * bar on by one step.
 */
package de.alvivik.apollo.export;

import java.io.File;

import javax.swing.JProgressBar;
import javax.swing.table.TableModel;

public abstract class ExportFormat {
 
  public abstract void export(File file, TableModel model, boolean
      exportTableHeader, JProgressBar progressbar) throws Exception;
  
  public abstract String getName();
  public abstract String getExtension();
  
  public String toString() {
    // A name CSV with extension csv gives "CSV (*.csv)".
    StringBuffer text = new StringBuffer(getName());
    text.append(" (*.");
    text.append(getExtension());
    text.append(")");
    return text.toString();
  }
  
  protected void increment(JProgressBar progressbar) {
    progressbar.setValue(progressbar.getValue() + 1);
  }

}
