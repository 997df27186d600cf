package de.alvivik.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A separator with a caption in front of it.
 */
public class TitledSeparator extends JPanel {
    /**
     * <code>serialVersionUID</code> for serialization of the java-object.
     */
    private static final long serialVersionUID = -2745172384011873527L;

    /**
     * Constructor.
     * 
     * @param title
     *            The caption.
     */
    public TitledSeparator(String title) {
        super(new GridBagLayout());
        add(new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
