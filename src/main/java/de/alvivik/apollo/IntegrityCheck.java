/*
 * Checks a PDX package: it opens the package's zip file and looks at each attachment tag that
 * XMLTagObject.searchAttachments returns for the model's main object. For each tag it compares the
 * matching zip entry's size with the recorded fileSize and its MD5 digest with the recorded
 * checkSum, and marks a table row with a status icon and message. checkIntegrity builds and shows
 * the dialog on the calling thread, then starts a worker thread that runs run(); the worker
 * reaches Swing through invokeAndWait and a table model whose setValueAt moves onto the event
 * dispatch thread. When the loop ends, the progress bars are replaced by error and warning counts
 * and a result icon. Only then are the OK, close and double-click handlers attached; a double
 * click selects the matching node in the main window's tree.
 */
package de.alvivik.apollo;

import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * One instance serves as the background task, the OK button's action listener, the dialog's window
 * listener and the table's mouse listener; run() reads and rewrites the widgets that initDialog
 * stores in the fields.
 */
public class IntegrityCheck extends MouseAdapter implements Runnable, ActionListener, WindowListener
{
	/**
	 * The logger for this class.
	 */
	final static Logger logger = Logger.getLogger(IntegrityCheck.class);
	
	/**
	 * Size in bytes of both the stream buffer and each read chunk used for hashing; every chunk
	 * read advances the file progress bar by the number of bytes actually read.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Owner of the dialog, and the source of the tree that mouseClicked searches.
	 */
	private Main main;

	/**
	 * Supplies the package file and the attachment tags to check.
	 */
	private PDXModel model;

	private JDialog dialog;

	private JPanel topPanel;

	private JPanel statusPanel;

	/**
	 * Reset to 0 for every attachment; its maximum is set to the current entry's size.
	 */
	private JProgressBar fileProgressBar;

	/**
	 * Maximum is the number of attachments, and it advances by one after each attachment.
	 */
	private JProgressBar completeProgressBar;

	private JScrollPane scrollPane;

	private JTable checkTable;

	/**
	 * Holds the InvokeLaterTableModel; its three columns are status icon, TableItem, and message
	 * text.
	 */
	private DefaultTableModel checkTableModel;

	private JButton okButton;

	/**
	 * Private, so instances are only created through checkIntegrity.
	 */
	private IntegrityCheck()
	{
		super();
	}

	/**
	 * Builds and shows the dialog first and then starts the worker, because run() expects every
	 * widget field to be set.
	 */
	private void privateCheck(Main main, PDXModel model)
	{
		this.setMain(main);
		this.setModel(model);
		this.setDialog(this.initDialog(main));
		this.getDialog().setVisible(true);
		
		Thread t = new Thread(this, "checkIntegrity");
		// The worker runs one priority step below the thread that started the check.
		t.setPriority(Thread.currentThread().getPriority()-1);
		t.start();
	}

	/**
	 * Lays out an icon, then a gap, then the status panel with both progress bars in the top
	 * panel, with the table and the disabled OK button below. run() later removes child 0 of the
	 * top panel, so the icon must stay first.
	 */
	private JDialog initDialog(Main parent)
	{
		JDialog rval = new JDialog(parent, Messages.getString("IntegrityCheckTitle")); //$NON-NLS-1$
		// Closing does nothing until run() registers the window listener at the very end, so the
		// dialog stays open while the check runs.
		rval.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel con = new JPanel();
		con.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		con.setLayout(new BoxLayout(con, BoxLayout.Y_AXIS));
		
		this.setStatusPanel(new JPanel());
		this.getStatusPanel().setLayout(new BoxLayout(this.getStatusPanel(), BoxLayout.Y_AXIS));
		
		this.setCompleteProgressBar(new JProgressBar());
		this.getCompleteProgressBar().setStringPainted(true);
		this.getStatusPanel().add(this.getCompleteProgressBar());
		this.getStatusPanel().add(Box.createRigidArea(new Dimension(0, 10)));
		this.setFileProgressBar(new JProgressBar());
		this.getFileProgressBar().setStringPainted(true);
		this.getStatusPanel().add(this.getFileProgressBar());
		
		this.setTopPanel(new JPanel());
		this.getTopPanel().setLayout(new BoxLayout(this.getTopPanel(), BoxLayout.X_AXIS));
		this.getTopPanel().add(new JLabel(Util.createImageIcon("images/integrity/run48.png", this.getClass()))); //$NON-NLS-1$
		this.getTopPanel().add(Box.createRigidArea(new Dimension(10, 0)));
		this.getTopPanel().add(this.getStatusPanel());
		con.add(this.getTopPanel());
		con.add(Box.createRigidArea(new Dimension(0, 15)));

		// Must be an InvokeLaterTableModel, so that setValueAt calls made from the worker thread
		// are applied on the event dispatch thread.
		this.setCheckTableModel(new InvokeLaterTableModel());
		this.setCheckTable(new JTable(this.getCheckTableModel()));
		this.getCheckTable().setFocusable(false);
		// The column names are only identifiers for getColumn below, because the header is
		// removed.
		this.getCheckTableModel().addColumn("1"); //$NON-NLS-1$
		this.getCheckTableModel().addColumn("2"); //$NON-NLS-1$
		this.getCheckTableModel().addColumn("3"); //$NON-NLS-1$
		// DefaultTableModel reports Object as the class of every column, so the striped
		// DefaultRenderer becomes the renderer for all columns; column "1" is then overridden with
		// the icon renderer.
		this.getCheckTable().setDefaultRenderer(this.getCheckTable().getColumnClass(0), new DefaultRenderer());
		this.getCheckTable().getColumn("1").setCellRenderer(new ImageRenderer()); //$NON-NLS-1$
		this.getCheckTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getCheckTable().setTableHeader(null);
		// With auto-resize off, the preferred widths set by calcTableColumnSize are used as they
		// are.
		this.getCheckTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.setScrollPane(new JScrollPane(this.getCheckTable()));
		con.add(this.getScrollPane());
		con.add(Box.createRigidArea(new Dimension(0, 10)));
		
		this.setOkButton(new JButton(Messages.getString("ButtonOk"))); //$NON-NLS-1$
		// Enabled, and given its listener, only when run() finishes.
		this.getOkButton().setEnabled(false);
		this.getOkButton().setAlignmentX(JButton.CENTER_ALIGNMENT);
		con.add(this.getOkButton());
		
		rval.setContentPane(con);
		rval.pack();
		// Replaces the packed size with a fixed 400 by 500 size before the dialog is centred.
		rval.setSize(new Dimension(400, 500));
		Util.setWindowMiddle(rval);

		return rval;
	}

	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// The worker first pauses briefly, and an interrupt is only logged. It then opens the zip,
		// checks each attachment, and builds the summary. Early failures dispose the dialog and
		// show an error dialog instead of a summary.
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			logger.error(e.getMessage(), e.fillInStackTrace());
		}

		ZipFile zip = null;
		try
		{
			// If the package cannot be opened, the dialog is disposed and an error is shown;
			// nothing else is open yet, so nothing has to be closed.
			zip = new ZipFile(this.getModel().getPdxPackageFile());
		}
		catch (ZipException e)
		{
			logger.error(e.getMessage(), e.fillInStackTrace());
			this.getDialog().dispose();
			// getOwner still returns the parent after dispose, so the error dialog gets the same
			// owner.
			Util.showErrorDialog(this.getDialog().getOwner(), Messages.getString("ErrorOpenZipFile"), true); //$NON-NLS-1$
			return;
		}
		catch (IOException e)
		{
			logger.error(e.getMessage(), e.fillInStackTrace());
			this.getDialog().dispose();
			Util.showErrorDialog(this.getDialog().getOwner(), Messages.getString("ErrorOpenZipFile"), true); //$NON-NLS-1$
			return;
		}

		// The number of tags found fixes the maximum of the overall progress bar.
		List attachemnts = XMLTagObject.searchAttachments(this.getModel().getMainObject(), true);
		this.getCompleteProgressBar().setMaximum(attachemnts.size());
		MessageDigest messageDigest;
		try
		{
			// One MD5 instance is reused for every entry; digest() and the reset() below clear it
			// between entries.
			messageDigest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		}
		catch (NoSuchAlgorithmException e)
		{
			logger.error(e.getMessage(), e.fillInStackTrace());
			this.closeZip(zip);
			this.getDialog().dispose();
			Util.showErrorDialog(this.getDialog().getOwner(), Messages.getString("IntegrityCheckError"), true); //$NON-NLS-1$
			return;
		}
		// failed counts errors (wrong size, wrong checksum, entry missing while isFileIn is
		// "Yes"); an entry with both a wrong size and a wrong checksum adds two. warningFailed
		// counts entries that have no checksum and a correct size.
		int failed = 0;
		int warningFailed = 0;
		for (int i = 0; i < attachemnts.size(); i++)
		{
			this.getFileProgressBar().setValue(0);
			XMLTagObject tmp = (XMLTagObject) attachemnts.get(i);
			// The row shows the tag's universalResourceIdentifier unless a zip entry is found, in
			// which case the entry's name is shown.
			String dName = (String) tmp.getValue("universalResourceIdentifier"); //$NON-NLS-1$
			ZipEntry entry = this.getModel().searchAttachmentInZipFile(tmp);
			if (entry != null)
			{
				dName = entry.getName();
			}
			ImageIcon icon = null;
			// Every row starts with the running icon; the checks below may replace columns 0 and 2
			// of that row.
			icon = Util.createImageIcon("images/integrity/run16.png", this.getClass()); //$NON-NLS-1$
			TableItem item = new TableItem(dName, tmp);
			// Declared final so the anonymous Runnable can read it on the event dispatch thread.
			final Object[] rowData = new Object[] { icon, item, "" }; //$NON-NLS-1$
			try
			{
				// Adds the row, sizes the columns and scrolls to the bottom on the event dispatch
				// thread so the newest row stays visible. Failures are only logged.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run()
					{
						IntegrityCheck.this.getCheckTableModel().addRow(rowData);
						IntegrityCheck.this.calcTableColumnSize();
						IntegrityCheck.this.getScrollPane().getVerticalScrollBar().setValue(
								IntegrityCheck.this.getScrollPane().getVerticalScrollBar().getMaximum());
					}
				});
			}
			catch (InterruptedException e)
			{
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
			catch (InvocationTargetException e)
			{
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
			// Set to false on a size mismatch, so that a matching checksum cannot overwrite the
			// error with the all-fine status and a missing checksum adds no warning.
			boolean ok = true;
			
			// --- Check for missing files in the package ---
			if (entry != null)
			{
				// --- Check size ---
				long size = entry.getSize();
				// fileSize is optional; without it the size is not compared.
				String tmpStr = (String) tmp.getValue("fileSize"); //$NON-NLS-1$
				if (tmpStr != null)
				{
					long eSize = Long.parseLong(tmpStr);
					if (size != eSize)
					{
						ok = false;
						icon = Util.createImageIcon("images/status/error.png", this.getClass()); //$NON-NLS-1$
						// Rows are only ever appended, so getRowCount() - 1 is the row added for
						// the current attachment.
						this.getCheckTableModel().setValueAt(icon, this.getCheckTableModel().getRowCount() - 1, 0);
						tmpStr = Messages.getString("IntegrityCheckWrongSize"); //$NON-NLS-1$
						this.getCheckTableModel().setValueAt(tmpStr, this.getCheckTableModel().getRowCount() - 1, 2);
						failed++;
					}
				}
				// Example: a 10000-byte entry sets the maximum to 10000, and reads of 4096, 4096
				// and 1808 bytes bring the bar exactly to 10000.
				this.getFileProgressBar().setMaximum((int) size);
				
				// --- check checksum ---
				tmpStr = (String) tmp.getValue("checkSum"); //$NON-NLS-1$
				if (tmpStr != null)
				{
					InputStream inputStream = null;
					try
					{
						// Each entry gets its own stream, which the finally block closes.
						inputStream = new BufferedInputStream(zip.getInputStream(entry), BUFFER_SIZE);
						byte[] buffer = new byte[BUFFER_SIZE];
						int ret;
						while ((ret = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1)
						{
							messageDigest.update(buffer, 0, ret);
							this.getFileProgressBar().setValue(this.getFileProgressBar().getValue() + ret);
						}
					}
					catch (IOException e)
					{
						// A read error stops the whole check: the zip is closed, the dialog is
						// disposed and an error is shown. The finally block still closes the
						// stream.
						logger.error(e.getMessage(), e.fillInStackTrace());
						this.closeZip(zip);
						this.getDialog().dispose();
						Util.showErrorDialog(this.getDialog().getOwner(), Messages.getString("IntegrityCheckError"), //$NON-NLS-1$
								true);
						return;
					}
					finally
					{
						try
						{
							if (inputStream != null)
							{
								inputStream.close();
							}
						}
						catch (IOException ignored)
						{
							logger.warn(ignored.getMessage(), ignored.fillInStackTrace());
						}
					}
					// The hex digest and the stored checksum are both lowercased, so the
					// comparison ignores case.
					if (this.convertToHexString(messageDigest.digest()).toLowerCase().equals(tmpStr.toLowerCase()))
					{
						if (ok)
						{
							icon = Util.createImageIcon("images/status/check.png", this.getClass()); //$NON-NLS-1$
							this.getCheckTableModel().setValueAt(icon, this.getCheckTableModel().getRowCount() - 1, 0);
							tmpStr = Messages.getString("IntegrityCheckAllFine"); //$NON-NLS-1$
							this.getCheckTableModel().setValueAt(tmpStr, this.getCheckTableModel().getRowCount() - 1, 2);
						}
					}
					else
					{
						icon = Util.createImageIcon("images/status/error.png", this.getClass()); //$NON-NLS-1$
						this.getCheckTableModel().setValueAt(icon, this.getCheckTableModel().getRowCount() - 1, 0);
						tmpStr = Messages.getString("IntegrityCheckWrongChecksum"); //$NON-NLS-1$
						this.getCheckTableModel().setValueAt(tmpStr, this.getCheckTableModel().getRowCount() - 1, 2);
						failed++;
					}
					// Clears the digest so the next entry's hash starts from empty input.
					messageDigest.reset();
				}
				else 
				{
					// A missing checksum counts as a warning only when the size was correct;
					// otherwise the size error stays in the row.
					if (ok)
					{
						icon = Util.createImageIcon("images/status/warn.png", this.getClass()); //$NON-NLS-1$
						this.getCheckTableModel().setValueAt(icon, this.getCheckTableModel().getRowCount() - 1, 0);
						tmpStr = Messages.getString("IntegrityCheckNoChecksum"); //$NON-NLS-1$
						this.getCheckTableModel().setValueAt(tmpStr, this.getCheckTableModel().getRowCount() - 1, 2);
						warningFailed++;
					}
				}
			}
			else
			{
				// A tag with no zip entry is an error only when isFileIn is "Yes". Calling equals
				// on the literal also handles a missing value. In any other case the row keeps the
				// running icon and an empty message.
				Object isZippedTmp = tmp.getValue("isFileIn"); //$NON-NLS-1$
				if ("Yes".equals(isZippedTmp)) //$NON-NLS-1$
				{
					icon = Util.createImageIcon("images/status/error.png", this.getClass()); //$NON-NLS-1$
					this.getCheckTableModel().setValueAt(icon, this.getCheckTableModel().getRowCount() - 1, 0);
					String tmpStr = Messages.getString("IntegrityCheckNotInPackage"); //$NON-NLS-1$
					this.getCheckTableModel().setValueAt(tmpStr, this.getCheckTableModel().getRowCount() - 1, 2);
					failed++;
				}
			}
			try
			{
				// After each attachment, the columns are refitted and the overall bar is advanced
				// on the event dispatch thread.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run()
					{
						IntegrityCheck.this.calcTableColumnSize();
						IntegrityCheck.this.getCompleteProgressBar().setValue(
								IntegrityCheck.this.getCompleteProgressBar().getValue() + 1);
					}
				});
			}
			catch (InterruptedException e)
			{
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
			catch (InvocationTargetException e)
			{
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
		}
		// Reached only when every attachment was processed; each early return closes the zip on
		// its own path.
		this.closeZip(zip);
		// --- Remove progress indicator ---
		this.getTopPanel().remove(0);
		
		// --- Set bulb icon ---
		ImageIcon icon = null;
		// No errors and no warnings gives the success icon; warnings alone give the warning icon;
		// any error gives the fail icon. For example, failed 0 and warningFailed 2 selects warn48.
		if (failed == 0 && warningFailed == 0)
		{
			icon = Util.createImageIcon("images/integrity/success48.png", this.getClass()); //$NON-NLS-1$
		}
		else if (failed == 0 && warningFailed > 0)
		{
			icon = Util.createImageIcon("images/integrity/warn48.png", this.getClass()); //$NON-NLS-1$
		}
		else
		{
			icon = Util.createImageIcon("images/integrity/fail48.png", this.getClass()); //$NON-NLS-1$
		}
		
		// --- Display messages ---
		this.getStatusPanel().removeAll();
		// The status panel, which held the progress bars, now shows a bold title and the two
		// counts.
		JLabel label = new JLabel(Messages.getString("IntegrityCheckFinishTitle")); //$NON-NLS-1$
		label.setFont(label.getFont().deriveFont(Font.BOLD, 16.0F));
		this.getStatusPanel().add(label);
		String errorStr = null;
		// The singular text is used only for exactly one; zero and larger counts use the plural.
		if (failed == 1)
		{
			errorStr = Messages.getString("BulbToolTipErrorSingular"); //$NON-NLS-1$
		}
		else
		{
			errorStr = Messages.getString("BulbToolTipErrorPlural"); //$NON-NLS-1$
		}
		String warnStr = null;
		if (warningFailed == 1)
		{
			warnStr = Messages.getString("BulbToolTipWarnSingular"); //$NON-NLS-1$
		}
		else
		{
			warnStr = Messages.getString("BulbToolTipWarnPlural"); //$NON-NLS-1$
		}
		this.getStatusPanel().add(new JLabel(failed + " " + errorStr)); //$NON-NLS-1$
		this.getStatusPanel().add(new JLabel(warningFailed + " " + warnStr)); //$NON-NLS-1$
		
		// --- Insert final image ---
		this.getTopPanel().add(new JLabel(icon), 0);
		this.getTopPanel().add(Box.createHorizontalGlue());
		// Lays out the top panel again after its children were replaced.
		this.getTopPanel().revalidate();
		
		// --- Insert listeners ---
		this.getOkButton().addActionListener(this);
		// These handlers are attached only after the check, so OK, closing the window and
		// double-click navigation work only once results are complete.
		this.getOkButton().setEnabled(true);
		this.getDialog().addWindowListener(this);
		this.getCheckTable().addMouseListener(this);
	}
	
	/**
	 * For each column, asks the column's own renderer, or the default renderer for its class, for
	 * a component for every row. It sets the preferred width to the widest minimum width plus 2
	 * pixels, so an empty table gets width 2. run() always calls it on the event dispatch thread.
	 */
	private void calcTableColumnSize()
	{
		for (int col = 0; col < this.getCheckTable().getColumnCount(); col++)
		{
			TableColumn tableColumn = this.getCheckTable().getColumnModel().getColumn(col);
			TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
			if (cellRenderer == null)
			{
				// Columns "2" and "3" have no renderer of their own, so the DefaultRenderer set as
				// the default is used.
				cellRenderer = this.getCheckTable().getDefaultRenderer(this.getCheckTable().getColumnClass(col));
			}
			int max = 0;
			for (int row = 0; row < this.getCheckTable().getRowCount(); row++)
			{
				Component c = cellRenderer.getTableCellRendererComponent(this.getCheckTable(), this.getCheckTable()
						.getValueAt(row, col), false, false, -1, -1);
				Dimension minSize = c.getMinimumSize();
				max = Math.max(max, minSize.width);
			}
			tableColumn.setPreferredWidth(max + 2);
		}
	}

	/**
	 * A failure to close is only logged as a warning and does not stop the caller.
	 */
	private void closeZip(ZipFile zip)
	{
		try
		{
			zip.close();
		}
		catch (IOException e)
		{
			logger.warn(e.getMessage(), e.fillInStackTrace());
		}
	}

	/**
	 * Converts bytes to a hex string.
	 * 
	 * @param mdbytes the bytes 
	 * @return the hex string
	 */
	private String convertToHexString(byte[] mdbytes)
	{
		// Produces two lowercase hex digits per byte, padding values below 0x10 with a leading
		// zero: byte 0x0A gives "0a" and byte -1 gives "ff". An MD5 digest of 16 bytes gives 32
		// characters.
		StringBuffer sb = new StringBuffer(mdbytes.length * 2);
		for (int i = 0; i < mdbytes.length; i++)
		{
			if ((mdbytes[i] & 0xff) < 0x10)
			{
				sb.append("0"); //$NON-NLS-1$
			}
			sb.append(Long.toString(mdbytes[i] & 0xff, 16));
		}
		return sb.toString();
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// OK only disposes the dialog; the results are not kept anywhere else.
		this.getDialog().dispose();
	}

	public void windowActivated(WindowEvent e)
	{
		// ignore
	}

	public void windowClosed(WindowEvent e)
	{
		// ignore
	}

	public void windowClosing(WindowEvent e)
	{
		// Closing the window disposes the dialog; before run() finishes, this listener is not yet
		// registered.
		this.getDialog().dispose();
	}

	public void windowDeactivated(WindowEvent e)
	{
		// ignore
	}

	public void windowDeiconified(WindowEvent e)
	{
		// ignore
	}

	public void windowIconified(WindowEvent e)
	{
		// ignore
	}

	public void windowOpened(WindowEvent e)
	{
		// ignore
	}
	
	/**
	 * On a double click, finds the selected row's tag in the main tree, expands its parent,
	 * selects the node and scrolls to it. A wait cursor is shown during the search, and the saved
	 * cursor is restored afterwards.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
			Cursor c = this.getDialog().getCursor();
			this.getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			int selectedRow = this.getCheckTable().getSelectedRow();
			// Column 1 holds the TableItem, which carries the tag for the row.
			TableItem item = (TableItem) this.getCheckTable().getValueAt(selectedRow, 1);
			XMLTagObject tag = item.getXmlTagObject();
			// The search starts at the root of the renderer's tree in the main window.
			PDXTreeNode parentNode = (PDXTreeNode) this.getMain().getRenderer().getTree().getModel().getRoot();
			PDXTreeNode node = this.checkNode(parentNode, tag);
			if (node != null)
			{
				TreePath path = new TreePath(node.getPath());
				TreePath parrent = new TreePath(((PDXTreeNode) node.getParent()).getPath());
				this.getMain().getRenderer().getTree().expandPath(parrent);
				this.getMain().getRenderer().getTree().getSelectionModel().setSelectionPath(path);
				this.getMain().getRenderer().getTree().scrollPathToVisible(path);
			}
			this.getDialog().setCursor(c);
		}
	}
	
	/**
	 * Depth-first search in child order that compares tags by identity (==), not equals. It
	 * returns the first matching node, or null if no node in the subtree matches.
	 */
	private PDXTreeNode checkNode(PDXTreeNode parent, XMLTagObject tag)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			PDXTreeNode node = (PDXTreeNode) parent.getChildAt(i);
			( (RenderingObject) node.getUserObject() ).addNodeChilds(node);
			XMLTagObject tmp = ( (RenderingObject) node.getUserObject() ).getMyXMLTagObject();
			if (tmp != null && tmp == tag)
			{
				return node;
			}
			else
			{
				PDXTreeNode childNode = this.checkNode(node, tag);
				if (childNode != null)
				{
					return childNode;
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks the integrity of the given pdx model. <br />
	 * (integrity := correct file size and MD5 check sum set correct meta data)<br />
	 * 
	 * @param main the Main class
	 * @param model the model to check
	 */
	public static void checkIntegrity(Main main, PDXModel model)
	{
		// Each check uses a new instance, so two checks do not share widgets or state.
		new IntegrityCheck().privateCheck(main, model);
	}
	
	/**
	 * @return Returns the dialog.
	 */
	private JDialog getDialog()
	{
		return this.dialog;
	}

	/**
	 * @param dialog The dialog to set.
	 */
	private void setDialog(JDialog dialog)
	{
		// Each setter assigns only when Util.checkObject accepts the value; otherwise the field
		// keeps its previous value.
		if (Util.checkObject(dialog))
		{
			this.dialog = dialog;
		}
	}

	/**
	 * @return Returns the model.
	 */
	private PDXModel getModel()
	{
		return this.model;
	}

	/**
	 * @param model The model to set.
	 */
	private void setModel(PDXModel model)
	{
		if (Util.checkObject(model))
		{
			this.model = model;
		}
	}
	
	/**
	 * @return Returns the completeProgressBar.
	 */
	private JProgressBar getCompleteProgressBar()
	{
		return this.completeProgressBar;
	}

	/**
	 * @param completeProgressBar The completeProgressBar to set.
	 */
	private void setCompleteProgressBar(JProgressBar completeProgressBar)
	{
		if (Util.checkObject(completeProgressBar))
		{
			this.completeProgressBar = completeProgressBar;
		}
	}

	/**
	 * @return Returns the fileProgressBar.
	 */
	private JProgressBar getFileProgressBar()
	{
		return this.fileProgressBar;
	}

	/**
	 * @param fileProgressBar The fileProgressBar to set.
	 */
	private void setFileProgressBar(JProgressBar fileProgressBar)
	{
		if (Util.checkObject(fileProgressBar))
		{
			this.fileProgressBar = fileProgressBar;
		}
	}

	/**
	 * @return Returns the scrollPane.
	 */
	JScrollPane getScrollPane()
	{
		return this.scrollPane;
	}

	/**
	 * @param scrollPane The scrollPane to set.
	 */
	private void setScrollPane(JScrollPane scrollPane)
	{
		if (Util.checkObject(scrollPane))
		{
			this.scrollPane = scrollPane;
		}
	}
	
	/**
	 * @return Returns the okButton.
	 */
	private JButton getOkButton()
	{
		return this.okButton;
	}

	/**
	 * @param okButton The okButton to set.
	 */
	private void setOkButton(JButton okButton)
	{
		if (Util.checkObject(okButton))
		{
			this.okButton = okButton;
		}
	}

	/**
	 * @return Returns the topPanel.
	 */
	private JPanel getTopPanel()
	{
		return this.topPanel;
	}

	/**
	 * @param topPanel The topPanel to set.
	 */
	private void setTopPanel(JPanel topPanel)
	{
		if (Util.checkObject(topPanel))
		{
			this.topPanel = topPanel;
		}
	}

	/**
	 * @return Returns the statusPanel.
	 */
	private JPanel getStatusPanel()
	{
		return this.statusPanel;
	}

	/**
	 * @param statusPanel The statusPanel to set.
	 */
	private void setStatusPanel(JPanel statusPanel)
	{
		if (Util.checkObject(statusPanel))
		{
			this.statusPanel = statusPanel;
		}
	}

	/**
	 * @return Returns the main.
	 */
	private Main getMain()
	{
		return this.main;
	}

	/**
	 * @param main The main to set.
	 */
	private void setMain(Main main)
	{
		if (Util.checkObject(main))
		{
			this.main = main;
		}
	}
	
	/**
	 * @return Returns the checkTable.
	 */
	private JTable getCheckTable()
	{
		return this.checkTable;
	}

	/**
	 * @param checkTable The checkTable to set.
	 */
	private void setCheckTable(JTable checkTable)
	{
		if (Util.checkObject(checkTable))
		{
			this.checkTable = checkTable;
		}
	}
	
	/**
	 * @return Returns the checkTableModel.
	 */
	private DefaultTableModel getCheckTableModel()
	{
		return this.checkTableModel;
	}

	/**
	 * @param checkTableModel The checkTableModel to set.
	 */
	private void setCheckTableModel(DefaultTableModel checkTableModel)
	{
		if (Util.checkObject(checkTableModel))
		{
			this.checkTableModel = checkTableModel;
		}
	}

	/**
	 * Shows the cell value as an icon with no text and keeps the striped background. The value
	 * must be an ImageIcon or null, or the cast throws a ClassCastException.
	 */
	private static class ImageRenderer extends DefaultRenderer
	{
		private static final long serialVersionUID = -7245758175765905701L;

		ImageRenderer()
		{
			super();
		}

		/**
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *           java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			label.setIcon((ImageIcon) value);
			label.setText(""); //$NON-NLS-1$

			return label;
		}
	}
	
	/**
	 * Unselected rows get alternating backgrounds: odd rows COLOR_ROW1, even rows COLOR_ROW2.
	 * Selected rows keep the colour set by the superclass.
	 */
	private static class DefaultRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 8874854289419737400L;

		DefaultRenderer()
		{
			super();
		}
		
		/**
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *           java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);

			if (!isSelected)
			{
				if (row % 2 != 0)
				{
					cellComponent.setBackground(Constants.COLOR_ROW1);
				}
				else
				{
					cellComponent.setBackground(Constants.COLOR_ROW2);
				}
			}
			return cellComponent;
		}
	}
	
	/**
	 * Pairs the name shown in the row with its tag. toString supplies the text the table renders,
	 * and mouseClicked reads the tag back from column 1.
	 */
	private static class TableItem
	{
		private String text;

		private XMLTagObject xmlTagObject;

		TableItem(String text, XMLTagObject xmlTagObject)
		{
			super();
			this.setText(text);
			this.setXmlTagObject(xmlTagObject);
		}
		
		/**
		 * @return Returns the text.
		 */
		private String getText()
		{
			return this.text;
		}

		/**
		 * @param text The text to set.
		 */
		private void setText(String text)
		{
			if (Util.checkObject(text))
			{
				this.text = text;
			}
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString()
		{
			return this.getText();
		}

		/**
		 * @return Returns the xmlTagObject.
		 */
		XMLTagObject getXmlTagObject()
		{
			return this.xmlTagObject;
		}

		/**
		 * @param xmlTagObject The xmlTagObject to set.
		 */
		private void setXmlTagObject(XMLTagObject xmlTagObject)
		{
			if (Util.checkObject(xmlTagObject))
			{
				this.xmlTagObject = xmlTagObject;
			}
		}
	}
	
	/* An table model which allows the table to be modified in the swing thread.
	 * The only method which should be used is <code>setValueAt(Object value, int row, int column)</code>
	 */
	private static class InvokeLaterTableModel extends DefaultTableModel implements Runnable
	{
		private static final long serialVersionUID = 3736068494933938257L;
		
		/**
		 * These three fields hold a single pending write; setValueAt fills them, and invokeAndWait
		 * blocks until run() applies the write.
		 */
		private Object invokeLaterValue;

		private int invokeLaterRow;

		private int invokeLaterColumn;
		
		InvokeLaterTableModel()
		{
			super();
		}
		
		/**
		 * Meant for the worker thread; called on the event dispatch thread itself, invokeAndWait
		 * throws an Error. Interrupts and exceptions are only logged, in which case the write may
		 * not have been applied.
		 */
		public void setValueAt(Object aValue, int row, int column)
		{
			this.invokeLaterValue = aValue;
			this.invokeLaterRow = row;
			this.invokeLaterColumn = column;
			try
			{
				SwingUtilities.invokeAndWait(this);
			}
			catch (InterruptedException e)
			{
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
			catch (InvocationTargetException e)
			{
				logger.error(e.getMessage(), e.fillInStackTrace());
			}
		}
		
		/**
		 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int column)
		{
			// No cell can be edited, so user edits never go through setValueAt.
			return false;
		}
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			// Runs on the event dispatch thread and applies the pending write through the
			// superclass, which fires the table change events.
			super.setValueAt(this.invokeLaterValue, this.invokeLaterRow, this.invokeLaterColumn);
		}
	}
}
