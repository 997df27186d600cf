/*
 * Builds a read-only window that lists differences (HLSDifference objects) in added, removed and
 * changed sections, and lets the user jump from a difference to the matching node in a given
 * JTree. The constructor groups the differences by getType. initUI then writes the sections into a
 * StyledDocument through insert helpers that always append at the end of the document. Linked text
 * runs carry a HyperlinkChunk under a character attribute, and the chunks of one link are chained
 * together. GotoHandler reads the chunk under the mouse, follows the chain to the difference and
 * walks the tree from its root to select the matching node.
 */
package de.alvivik.apollo.diff;

import de.alvivik.apollo.MenuAndToolbar;
import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.rendering.RenderingObject;
import de.alvivik.tools.Messages;
import de.alvivik.tools.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.tree.TreePath;

public class DiffWindow extends JFrame {

    /**
     * Attribute key under which a HyperlinkChunk is stored in a character attribute set;
     * GotoHandler reads the chunk back under the same key.
     */
    private static final String HYPERLINK_CHUNK = "HYPERLINK_CHUNK";

    /**
     * Plain style for ordinary text; fBold and fSeparator are copies of it, so all three must
     * exist before initUI runs the insert helpers.
     */
    private SimpleAttributeSet fDefault;
    /**
     * Bold style used for the bracketed "[label]" headers.
     */
    private SimpleAttributeSet fBold;
    /**
     * Blue bold style used for the "/" separators between path parts.
     */
    private SimpleAttributeSet fSeparator;


    /**
     * The styles are built before initUI because every insert helper reads them. The differences
     * are grouped by getType (convert with false) before the sections are written.
     */
    public DiffWindow(JTree tree, List diffList, Set hlsRoots) {
        super(Messages.getString("DiffPDXChangesDialogTitle"));

        ImageIcon ic = Util.createImageIcon("images/other/logo.png",
                        this.getClass());
        this.setIconImage(ic.getImage());
        fDefault = new SimpleAttributeSet();

        fBold = (SimpleAttributeSet)fDefault.copyAttributes();
        StyleConstants.setBold(fBold, true);

        fSeparator = (SimpleAttributeSet)fBold.copyAttributes();
        StyleConstants.setForeground(fSeparator, Color.BLUE);
        StyleConstants.setBold(fSeparator, true);

        initUI(tree, convert(diffList, false), hlsRoots);
    }


    /**
     * Returns a map from type string to a list of the differences with that type, in the order
     * they were given. With ofDiff true the key is getChangeType, otherwise getType; only false is
     * used here.
     */
    private Map convert(List diffList, boolean ofDiff) {

        String cT;

        Map map = new HashMap();
        for (Iterator iter = diffList.iterator();iter.hasNext();) {

            HLSDifference diff = (HLSDifference)iter.next();
            if (ofDiff) {
                cT = diff.getChangeType();
            }
            else {
                cT = diff.getType();
            }

            List list = (List)map.get(cT);
            if (list == null) {
                list = new LinkedList();
                map.put(cT, list);
            }
            list.add(diff);
        }

        return map;
    }


    /**
     * Writes "[label]", a blank line, then one path line per difference followed by a blank line,
     * and a final newline. With nextPart true each path is a link whose last chunk carries its
     * difference; with false insertPath makes no chunks and returns null, so the paths stay plain
     * text.
     */
    private void insertAddOrRemoveSection(StyledDocument doc,
                                          List infos, String label,
                                          boolean nextPart)
                    throws BadLocationException {

        int pos;
        HyperlinkChunk lastChunk;
        String text;

        insertHeader(doc, label);
        pos = doc.getLength();
        text = "\n";
        doc.insertString(pos, text, fDefault);
        pos += text.length();

        // Sorts the caller's list in place by full slash path, so the entries appear in plain
        // string order, e.g. "R/A/x" before "R/B".
        Collections.sort(infos, new Comparator() {
            public int compare(Object o1, Object o2) {
                String s1 = createPath(((HLSDifference)o1).getNode());
                String s2 = createPath(((HLSDifference)o2).getNode());

                return s1.compareTo(s2);
            }
        });

        for (Iterator iter = infos.iterator();iter.hasNext();) {

            HLSDifference info = (HLSDifference)iter.next();

            HLSNode next = info.getNode();

            lastChunk = insertPath(doc, next, nextPart, null);
            if (lastChunk != null) {
                lastChunk.setDifference(info);
            }

            // Every insert appends, so pos is reset to the document length after insertPath has
            // added text.
            pos = doc.getLength();
            text = "\n\n";
            doc.insertString(pos, text, fDefault);
            pos += text.length();
        }
        text = "\n";
        doc.insertString(pos, text, fDefault);
    }


    /**
     * Walks from the node up through getParent and prepends each display string, with "/" between
     * levels. For example, a root R with child C and grandchild G gives "R/C/G", and a null node
     * gives "".
     */
    String createPath(HLSNode next) {

        StringBuffer buf = new StringBuffer();
        while (next != null) {
            buf.insert(0, next.getDisplayString());
            next = next.getParent();

            if (next != null) {
                buf.insert(0, "/");
            }
        }

        return buf.toString();
    }


    /**
     * Copies the base set so the shared styles stay unchanged, then adds the chunk and
     * underlining. getDifference needs both before it treats a run as a link.
     */
    SimpleAttributeSet newAttributeSet(SimpleAttributeSet sas,
                                       HyperlinkChunk chunk) {

        SimpleAttributeSet newSas =
                (SimpleAttributeSet)sas.copyAttributes();

        newSas.addAttribute(HYPERLINK_CHUNK, chunk);
        StyleConstants.setUnderline(newSas, true);

        return newSas;
    }


    /**
     * Groups differences by the path of the nearest node, the difference's own node or an
     * ancestor, whose type is in hlsRoots. A TreeMap keeps the groups in path order. The climb
     * assumes such a node exists on every chain. Inside a group, each entry is labelled with its
     * own change type, so a changed element can list added, removed and changed rows.
     */
    private void insertChangeSection(StyledDocument doc, List diffList,
                                     Set hlsRoots)
                    throws BadLocationException {

        insertHeader(doc, Messages.getString("DiffPDXChange"));
        // pos always mirrors the document length: it is advanced by inserted lengths or returned
        // counts, or reset with getLength after helpers that append on their own.
        int pos = doc.getLength();
        String text  = "\n";
        doc.insertString(pos, text, fDefault);
        pos += text.length();

        Map map = new TreeMap();
        for (Iterator iter = diffList.iterator();iter.hasNext();) {

            HLSDifference diff = (HLSDifference)iter.next();

            HLSNode cachedRootNode = diff.getNode();
            while(!hlsRoots.contains(cachedRootNode.getType())) {
                cachedRootNode = cachedRootNode.getParent();
            }
            String path = createPath(cachedRootNode);

            List list = (List)map.get(path);
            if (list == null) {
                list = new LinkedList();
                map.put(path, list);
            }

            list.add(diff);
        }

        List list;

        for (Iterator iter = map.values().iterator();iter.hasNext();) {

            list = (List)iter.next();
            // Orders a group by a text key and breaks ties by change type in ORDER. For instance,
            // two entries with the same key and types REMOVE (index 1) and CHANGE (index 2) sort
            // REMOVE first. An unknown type keeps index 0, the same as ADD.
            Collections.sort(list, new Comparator() {

                private final String[] ORDER =
                    new String[]{"ADD", "REMOVE", "CHANGE"};

                public int compare(Object o1, Object o2) {
                    HLSDifference hlsDiff1 = (HLSDifference)o1;
                    HLSDifference hlsDiff2 = (HLSDifference)o2;

                    int comp = toString(hlsDiff1).compareTo(toString(hlsDiff2));
                    if (comp == 0) {
                        int index1 = 0;
                        int index2 = 0;

                        String cT1 = hlsDiff1.getChangeType();
                        String cT2 = hlsDiff2.getChangeType();

                        for (int i = 0; i < ORDER.length;i++) {
                            if (ORDER[i].equals(cT1)) {
                                index1 = i;
                            }
                            if (ORDER[i].equals(cT2)) {
                                index2 = i;
                            }
                        }

                        if (index1 > index2) {
                            comp = 1;
                        }
                        else if (index1 < index2) {
                            comp = -1;
                        }
                    }

                    return comp;
                }


                // The key is the node path, then each content-table identifier name along getChild
                // with a "/" before it, then "/" and the first value of the new row. It falls back
                // to the old row, and then to "". For example, path "R/T", identifiers "Tab" then
                // "Col" and new row {"k1", ...} give "R/T/Tab/Col/k1".
                private String toString(HLSDifference diff) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(createPath(diff.getNode()));

                    HLSNode.ContentTable.Identifier id = diff.getContentTableIdentifier();
                    if (id != null) {
                        while(id != null) {
                            buf.append("/");
                            buf.append(id.getName());
                            id = id.getChild();
                        }
                    }

                    String[] oValues = diff.getOldRow();
                    String[] nValues = diff.getNewRow();

                    String cont = null;
                    if (nValues != null) {
                        cont = nValues[0];
                    }
                    if (cont == null) {
                        if (oValues != null) {
                            cont = oValues[0];
                        }
                        else {
                            cont = "";
                        }
                    }
                    buf.append("/").append(cont);

                    return buf.toString();
                }
            });

            // b is true only for the first entry of a group, so the group's root path is written
            // once, as plain unlinked text, above its entries.
            boolean b = true;

            for (Iterator iter2 = list.iterator();iter2.hasNext();) {

                HLSDifference hlsDiff = (HLSDifference)iter2.next();

                HLSNode cachedRootNode = hlsDiff.getNode();
                while(!hlsRoots.contains(cachedRootNode.getType())) {
                    cachedRootNode = cachedRootNode.getParent();
                }

                if (b) {
                    b = false;
                    insertPath(doc, cachedRootNode, false, null);
                    pos = doc.getLength();
                    text  = "\n";
                    doc.insertString(pos, text, fDefault);
                    pos += text.length();
                }

                // Each entry is indented by one tab. Then comes a bold label line from
                // insertHeader (with its newline) and two more tabs before the entry's path.
                text = "\t";
                doc.insertString(pos, text, fDefault);
                pos += text.length();

                String changeType = hlsDiff.getChangeType();

                HyperlinkChunk chunk;
                // Added rows are linked (nextPart true) and removed rows are not (nextPart false).
                // A type other than ADD or REMOVE gets no label but stays linked.
                if (!"CHANGE".equals(changeType)) {

                    boolean nextPart = true;
                    if ("ADD".equals(changeType)) {
                        pos += insertHeader(doc, Messages.getString("DiffPDXAdd"));
                    }
                    else if ("REMOVE".equals(changeType)) {
                        pos += insertHeader(doc, Messages.getString("DiffPDXRemove"));

                        nextPart = false;
                    }

                    text = "\t\t";
                    doc.insertString(pos, text, fDefault);
                    pos += text.length();

                    chunk = null;
                    // The path below the group root starts with a separator only when the node is
                    // not the root itself. That separator chunk becomes the head of the link
                    // chain.
                    if (hlsDiff.getNode() != cachedRootNode) {
                        chunk = insertSeparator(doc, nextPart, chunk);
                        pos = doc.getLength();
                    }

                    // Passing cachedRootNode as the stop node writes only the levels below the
                    // root, each chained after the previous chunk.
                    chunk = insertPath(doc, hlsDiff.getNode(), cachedRootNode, nextPart, chunk);
                    pos = doc.getLength();

                    HLSNode.ContentTable.Identifier id = hlsDiff.getContentTableIdentifier();
                    if (id != null) {
                        chunk = insertPath(doc, id, nextPart, chunk);
                        pos = doc.getLength();
                    }

                    // The difference goes on the last chunk written; the hover and click handler
                    // reaches it from any earlier chunk by following getFollowing.
                    if (nextPart) {
                        chunk.setDifference(hlsDiff);
                    }
                }
                else {
                    // Changed rows are always linked and show the first cell value, then separate
                    // lines for the old and new values.
                    pos += insertHeader(doc, Messages.getString("DiffPDXChange"));

                    text = "\t\t";
                    doc.insertString(pos, text, fDefault);
                    pos += text.length();

                    chunk = null;
                    if (hlsDiff.getNode() != cachedRootNode) {
                        chunk = insertSeparator(doc, true, chunk);
                        pos = doc.getLength();
                    }

                    chunk = insertPath(doc, hlsDiff.getNode(), cachedRootNode, true, chunk);
                    pos = doc.getLength();

                    HLSNode.ContentTable.Identifier id = hlsDiff.getContentTableIdentifier();
                    if (id != null) {
                        chunk = insertPath(doc, id, true, chunk);
                        pos = doc.getLength();
                    }

                    String[] oValues = hlsDiff.getOldRow();
                    String[] nValues = hlsDiff.getNewRow();

                    // The shown value is the first cell of the new row, or the old row's first
                    // cell when the new row or its first cell is null, so the old row must then be
                    // present.
                    String cont = null;
                    if (nValues != null) {
                        cont = nValues[0];
                    }
                    if (cont == null) {
                        cont = oValues[0];
                    }

                    chunk = insertSeparator(doc, true, chunk);
                    pos = doc.getLength();
                    // The value gets its own chunk, chained after the path chunks, and only this
                    // tail holds the difference. Every part of the line, from the separator to the
                    // value, therefore resolves to hlsDiff.
                    HyperlinkChunk linkChunk = new HyperlinkChunk(chunk);
                    SimpleAttributeSet sas = newAttributeSet(fDefault, linkChunk);
                    linkChunk.setDifference(hlsDiff);

                    doc.insertString(pos, cont, sas);
                    pos += cont.length();

                    // insertValuesLine returns the number of characters it added, which keeps pos
                    // equal to the document length.
                    pos += insertValuesLine(doc, oValues, Messages.getString("DiffPDXOldValue"));

                    pos += insertValuesLine(doc, nValues, Messages.getString("DiffPDXNewValue"));
                }

                text = "\n\n";
                doc.insertString(pos, text, fDefault);
                pos += text.length();
            }
        }
        // A final newline closes the section once all groups are written.
        text = "\n";
        doc.insertString(pos, text, fDefault);
    }


    /**
     * Appends one blue "/". With nextPart true it also creates a chunk chained after last, uses it
     * as the run's attribute and returns it. Otherwise the "/" is plain and null is returned.
     */
    @SuppressWarnings("hiding")
    private HyperlinkChunk insertSeparator(StyledDocument doc,
                    boolean nextPart, HyperlinkChunk last)
    throws BadLocationException {

        String text;
        HyperlinkChunk chunk = null;
        int pos = doc.getLength();
        text = "/";

        SimpleAttributeSet sas = fSeparator;

        if (nextPart) {
            chunk = new HyperlinkChunk(last);
            sas = newAttributeSet(fSeparator, chunk);
        }

        doc.insertString(pos, text, sas);

        return chunk;
    }


    /**
     * Writes a new line with two tabs, a bold "[label]" without a newline, a space, and then the
     * row values from index 1 on, joined by tabs. Index 0 is skipped because it is shown as the
     * cell value. Each value is passed through Util.replaceNewLinesWith with "\\n". For example,
     * {"k", "a", "b"} gives " a\tb"; a null row gives just " ". It returns the characters
     * inserted.
     */
    private int insertValuesLine(StyledDocument doc, String[] values, String label)
                    throws BadLocationException {

        int pos = doc.getLength();
        int startPos = pos;
        String text = "\n\t\t";
        doc.insertString(pos, text, fDefault);
        pos += text.length();

        pos += insertHeader(doc, label, false);

        StringBuffer buf = new StringBuffer(" ");
        if (values != null) {
            for (int i = 1;i < values.length;i++) {
                buf.append(Util.replaceNewLinesWith(values[i],"\\n"));
                if (i < values.length-1) {
                    buf.append("\t");
                }
            }
        }

        doc.insertString(pos, buf.toString(), fDefault);
        pos += buf.length();

        return pos - startPos;
    }


    /**
     * For each identifier along getChild it writes "/" and then the name, each as its own chunk
     * chained from nextChunk when nextPart is true. It returns the last chunk created. The result
     * is null when nextPart is false or pathNode is null, even if nextChunk was given.
     */
    private HyperlinkChunk insertPath(StyledDocument doc,
                                      HLSNode.ContentTable.Identifier pathNode,
                                      boolean nextPart,
                                      HyperlinkChunk nextChunk)
                    throws BadLocationException {

        String text;
        int pos = doc.getLength();

        HyperlinkChunk chunk = nextChunk;
        HyperlinkChunk lastChunk = null;

        while(pathNode != null) {
            text = "/";

            SimpleAttributeSet sas = fSeparator;
            if (nextPart) {
                lastChunk = new HyperlinkChunk(chunk);
                chunk = lastChunk;
                sas = newAttributeSet(fSeparator, lastChunk);
            }
            doc.insertString(pos, text, sas);
            pos += text.length();


            text = pathNode.getName();

            sas = fDefault;
            if (nextPart) {
                lastChunk = new HyperlinkChunk(chunk);
                chunk = lastChunk;
                sas = newAttributeSet(fDefault, lastChunk);
            }
            doc.insertString(pos, text, sas);
            pos += text.length();

            pathNode = pathNode.getChild();
        }

        return lastChunk;
    }


    /**
     * Writes the full path up to and including the topmost ancestor, since no stop node is given.
     */
    private HyperlinkChunk insertPath(StyledDocument doc,
                                      HLSNode node,
                                      boolean nextPart,
                                      HyperlinkChunk nextChunk)
    throws BadLocationException {
        return insertPath(doc, node, null, nextPart, nextChunk);
    }


    /**
     * Collects the nodes from node up to but not including last, in root-first order, and writes
     * their display strings with "/" between them but not after the last one. last must be null or
     * an ancestor of node. For example, R/C/G with last R writes "C/G", as three chained chunks
     * when nextPart is true. If node equals last, nothing is written and null is returned.
     */
    private HyperlinkChunk insertPath(StyledDocument doc,
                                      HLSNode node,
                                      HLSNode last,
                                      boolean nextPart,
                                      HyperlinkChunk nextChunk)
                    throws BadLocationException {

        String text;
        int pos = doc.getLength();

        List nodes = new LinkedList();
        while (node != last) {
            nodes.add(0,node);
            node = node.getParent();
        }

        HyperlinkChunk chunk = nextChunk;
        HyperlinkChunk lastChunk = null;

        SimpleAttributeSet sas;

        HLSNode next;
        for (Iterator iter = nodes.iterator();iter.hasNext();) {
            next = (HLSNode)iter.next();
            text = next.getDisplayString();

            sas = fDefault;
            if (nextPart) {
                lastChunk = new HyperlinkChunk(chunk);
                chunk = lastChunk;
                sas = newAttributeSet(fDefault, lastChunk);
            }

            doc.insertString(pos, text, sas);
            pos += text.length();

            if (iter.hasNext()) {

                text = "/";

                sas = fSeparator;
                if (nextPart) {
                    lastChunk = new HyperlinkChunk(chunk);
                    chunk = lastChunk;
                    sas = newAttributeSet(fSeparator, lastChunk);
                }

                doc.insertString(pos, text, sas);
                pos += text.length();
            }
        }

        return lastChunk;
    }


    /**
     * Writes a header followed by a newline.
     */
    private int insertHeader(StyledDocument doc, String header)
                    throws BadLocationException {
        return insertHeader(doc, header, true);
    }


    /**
     * Appends "[header]" in bold, with an optional newline, and returns the character count. For
     * example, "Add" with a newline inserts "[Add]\n", which is 6 characters.
     */
    private int insertHeader(StyledDocument doc, String header, boolean nlAfterwards)
                    throws BadLocationException {

        int pos = doc.getLength();

        StringBuffer buf = new StringBuffer("[");
        buf.append(header);
        buf.append("]");
        if (nlAfterwards) {
            buf.append("\n");
        }

        doc.insertString(pos, buf.toString(), fBold);

        return buf.length();
    }


    /**
     * Escape and the File menu item share the closer, which disposes the window. Sections are
     * written in a fixed order (ADD, REMOVE, CHANGE), and only for non-empty lists. If a
     * BadLocationException occurs, the trace is printed and the window shows whatever text was
     * written before it.
     */
    private void initUI(final JTree tree, Map map, Set hlsRoots) {

        ActionListener closer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DiffWindow.this.dispose();
            }
        };

        JRootPane rootPane = this.getRootPane();
        rootPane.registerKeyboardAction(closer,
                                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);

        StyledDocument doc = new DefaultStyledDocument();

        try {
            List list;
            list = (List)map.get("ADD");
            if (list != null && list.size() > 0) {
                insertAddOrRemoveSection(doc, list, Messages.getString("DiffPDXAdd"), true);
            }

            list = (List)map.get("REMOVE");
            if (list != null && list.size() > 0) {
                insertAddOrRemoveSection(doc, list, Messages.getString("DiffPDXRemove"), false);
            }

            list = (List)map.get("CHANGE");
            if (list != null && list.size() > 0) {
                insertChangeSection(doc, list, hlsRoots);
            }
        }
        catch (BadLocationException e) {
            e.printStackTrace();
        }


        // Not tracking the viewport width keeps long lines unwrapped, so they scroll horizontally.
        // setSize widens the pane to at least its parent's width so that it still fills the
        // viewport; it needs a parent when it is resized.
        final JTextPane overviewPane =
            new JTextPane(doc) {

            public boolean getScrollableTracksViewportWidth() {
                return false;
            }


            public void setSize(Dimension d) {
                int vW =  getParent().getWidth();
                if (d.width < vW) {
                    d.width = vW;
                }

                super.setSize(d);
            }
        };

        overviewPane.setEditable(false);

        Font f = overviewPane.getFont();
        // A monospaced font keeps the original style and size and makes the tab-aligned columns
        // line up.
        overviewPane.setFont(new Font("Monospaced", f.getStyle(), f.getSize()));

        // Must run after the font is set and the document is filled, since it measures the current
        // font and covers the current document length.
        setTabs(overviewPane, 4);

        // The handler registers itself on the pane in its constructor, so no reference needs to be
        // kept.
        new GotoHandler(this, overviewPane, tree);

        JMenuBar menuBar = new JMenuBar();

        JMenu menu;
        JMenuItem item;
        menu = MenuAndToolbar.createMenu("MenuFile");
        item = MenuAndToolbar.createStandardMenuItem("MenuFileCloseDetails",
                Util.createImageIcon("images/menuAndToolbar/exit16.png", getClass()),
                closer);
        menu.add(item);
        menuBar.add(menu);

        menu = MenuAndToolbar.createMenu("MenuEdit");

        item = MenuAndToolbar.createStandardMenuItem("MenuEditSelectAll",
                Util.createImageIcon("images/menuAndToolbar/empty16.png", getClass()),
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        overviewPane.selectAll();
                    }
                });
        menu.add(item);


        item = MenuAndToolbar.createStandardMenuItem("MenuEditCopy",
                Util.createImageIcon("images/menuAndToolbar/copy16.png", getClass()),
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Puts the selected text on the system clipboard; the StringSelection also
                        // acts as its own clipboard owner.
                        String text = overviewPane.getSelectedText();
                        StringSelection data = new StringSelection(text);
                        Clipboard clipboard =
                            Toolkit.getDefaultToolkit().getSystemClipboard();
                        clipboard.setContents(data, data);
                    }
                });
        menu.add(item);

        menuBar.add(menu);

        this.setJMenuBar(menuBar);

        JScrollPane spane = new JScrollPane(overviewPane);

        // The preferred text size is kept at least 500x350 and at most 70% of the screen, plus the
        // scroll bar thickness. On a 1920x1080 screen the maximum is 1344x756, so text 2000x200
        // gives 1344x350 before the scroll bars are added.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int maxWidth = (int)(dim.width*0.7);
        int maxHeight = (int)(dim.height*0.7);

        Dimension textSize = overviewPane.getPreferredSize();
        int width = Math.min(maxWidth, Math.max(textSize.width,500));
        int height = Math.min(maxHeight, Math.max(textSize.height,350));

        width += spane.getVerticalScrollBar().getPreferredSize().width;
        height += spane.getHorizontalScrollBar().getPreferredSize().height;

        spane.setPreferredSize(new Dimension(width, height));

        // On each resize the scroll pane's size is passed to the text pane, whose setSize override
        // keeps it at least as wide as the viewport.
        spane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Dimension scrollSize = spane.getSize();
                overviewPane.setSize(scrollSize);
            }
        });

        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        p.add(spane, BorderLayout.CENTER);
        this.setContentPane(p);

        this.pack();
    }


    /**
     * Sets ten tab stops at multiples of tabSize times the width of 'W'. For example, with 'W' 8
     * pixels wide and tabSize 4 they fall at 32, 64, ... 320. The tab set replaces the paragraph
     * attributes over the whole current document.
     */
    private void setTabs(JTextPane component, int tabSize) {

        FontMetrics fm = component.getFontMetrics(component.getFont());
        int charWidth = fm.charWidth('W');
        int tabWidth = charWidth * tabSize;

        int tabs = 10;
        TabStop[] tabStops = new TabStop[tabs];

        for (int j = 0; j < tabStops.length; j++) {
            tabStops[j] = new TabStop((j+1)*tabWidth);
        }

        TabSet tabSet = new TabSet(tabStops);

        AttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setTabSet((MutableAttributeSet)attrs, tabSet);
        int length = component.getDocument().getLength();

        StyledDocument doc = component.getStyledDocument();
        doc.setParagraphAttributes(0, length, attrs, true);
    }


    /**
     * Piece of a hyperlink in the text; the pieces of one link are chained
     * and the last one carries the difference.
     */
    private static class HyperlinkChunk {

        /**
         * Next chunk of the same link; null on the last chunk.
         */
        private HyperlinkChunk fFollowing;
        /**
         * Set only on the chunk that ends a link; getDifference reads it after following
         * fFollowing to the end.
         */
        private HLSDifference fDifference;


        /**
         * Links the previous chunk to this one, so creating chunks in text order builds the chain
         * from head to tail.
         */
        HyperlinkChunk(HyperlinkChunk previous) {
            if (previous != null) {
                previous.setFollowing(this);
            }
        }


        void setFollowing(HyperlinkChunk hc) {
            fFollowing = hc;
        }


        HyperlinkChunk getFollowing() {
            return fFollowing;
        }


        HLSDifference getDifference() {
            return fDifference;
        }


        void setDifference(HLSDifference diff) {
            fDifference = diff;
        }
    }


    /**
     * Turns hover and press events on linked text into a hand cursor and into selection of the
     * matching tree node.
     */
    private static class GotoHandler implements MouseMotionListener, MouseListener {

        private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
        private static final Cursor LINK_CURSOR = new Cursor(Cursor.HAND_CURSOR);

        private JFrame fOwner;
        private JTree fTree;


        GotoHandler(JFrame owner, JTextPane pane, JTree tree) {
            super();
            fOwner = owner;
            fTree = tree;

            pane.addMouseMotionListener(this);
            pane.addMouseListener(this);
        }


        /**
         * Lists the difference's node and its ancestors root-first, requires the first one to
         * match the tree root, and then descends level by level. Whatever prefix was matched is
         * selected and scrolled to. An error dialog appears unless the whole path matched,
         * including when only part of it did.
         */
        private void goTo(HLSDifference diff) {
            HLSNode node = diff.getNode();
            List nodes = new LinkedList();

            while(node != null) {
                nodes.add(0, node);
                node = node.getParent();
            }

            PDXTreeNode root = (PDXTreeNode)fTree.getModel().getRoot();

            int count = 0;
            List treeNodes = new LinkedList();

            boolean b = false;
            if (nodes.size() >= count+1) {
                if (equals(root, (HLSNode)nodes.get(count))) {
                    treeNodes.add(root);
                    b = true;
                    count++;

                    if (nodes.size() > count) {
                        b = createPath(root, nodes, count, treeNodes);
                    }
                }
            }

            if (treeNodes.size() > 0) {
                TreePath tp = new TreePath(treeNodes.toArray());
                fTree.setSelectionPath(tp);
                fTree.scrollPathToVisible(tp);
            }

            if (!b) {
                Util.showErrorDialog(fOwner, Messages.getString("DiffPDXCouldNotFindPath"), false);
            }
        }


        /**
         * Compares a tree node with an HLS node by their XML tag objects through
         * XMLTagObject.equals. When the HLS node has no XML node, it compares the tree node's user
         * object toString with the display string instead. The user object must be a
         * RenderingObject.
         */
        private boolean equals(PDXTreeNode parent, HLSNode hls) {

            RenderingObject userObject = (RenderingObject)parent.getUserObject();

            XMLTagObject tagObject = userObject.getMyXMLTagObject();

            XMLTagObject otherTagObject = hls.getXMLNode();
            if (otherTagObject == null) {
                return userObject.toString().equals(hls.getDisplayString());
            }

            return XMLTagObject.equals(tagObject, otherTagObject);
        }


        /**
         * Finds the first child that matches nodes[count], adds it to treeNodes and calls
         * addNodeChilds on it before going down into it. It returns true only when every remaining
         * level matched. There is no backtracking: if two children match, only the first is
         * followed.
         */
        private boolean createPath(PDXTreeNode node,
                                   List nodes,
                                   int count,
                                   List treeNodes) {

            HLSNode nextNode = (HLSNode)nodes.get(count);
            boolean b = false;

            PDXTreeNode next;

            int cC = node.getChildCount();
            for (int i = 0; i < cC;i++) {
                next = (PDXTreeNode)node.getChildAt(i);

                if (equals(next, nextNode)) {
                    treeNodes.add(next);

                    RenderingObject userObject = (RenderingObject)next.getUserObject();
                    userObject.addNodeChilds(next);
                    count++;
                    if (nodes.size() > count) {
                        b = createPath(next, nodes, count, treeNodes);
                    }
                    else {
                        b = true;
                    }
                    break;
                }
            }

            return b;
        }


        /**
         * Maps the mouse point to a document position and reads the character attributes there. A
         * run counts as a link only if it is underlined and carries a chunk. The chain is then
         * followed to its tail, and the result is the difference found there, or null.
         */
        private HLSDifference getDifference(MouseEvent e) {
            JTextComponent component = (JTextComponent)e.getComponent();
            Document doc = component.getDocument();

            Point pt = e.getPoint();
            int pos = component.viewToModel(pt);

            if (pos >= 0) {
                StyledDocument sDoc = (StyledDocument)doc;
                AttributeSet attrs = sDoc.getCharacterElement(pos).getAttributes();

                if (attrs != null ) {
                    HyperlinkChunk chunk = (HyperlinkChunk)attrs.getAttribute(HYPERLINK_CHUNK);

                    if (chunk != null && StyleConstants.isUnderline(attrs)) {

                        // the difference is stored on the last chunk of the link
                        while (chunk.getFollowing() != null) {
                            chunk = chunk.getFollowing();
                        }

                        HLSDifference diff = chunk.getDifference();
                        if (diff != null) {
                            return diff;
                        }
                    }
                }
            }

            return null;
        }


        /**
         * A hand cursor is shown only while the pointer is over text that resolves to a
         * difference.
         */
        public void mouseMoved(MouseEvent e) {
            Cursor c = DEFAULT_CURSOR;

            HLSDifference diff = getDifference(e);
            if (diff != null) {
                c = LINK_CURSOR;
            }

            e.getComponent().setCursor(c);
        }


        /**
         * Navigation happens on press, not on click.
         */
        public void mousePressed(MouseEvent e) {
            HLSDifference diff = getDifference(e);
            if (diff != null) {
                goTo(diff);
            }
        }


        /**
         * The remaining listener methods exist only to fulfil the interfaces and do nothing.
         */
        public void mouseDragged(MouseEvent e) {
        }


        public void mouseClicked(MouseEvent e) {
        }


        public void mouseEntered(MouseEvent e) {
        }


        public void mouseExited(MouseEvent e) {
        }


        public void mouseReleased(MouseEvent e) {
        }
    }
}
