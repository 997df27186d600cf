package de.alvivik.apollo.rendering.config;

/**
 * Holds a column ID that is fixed at construction, together with a visibility flag that can be
 * changed.
 */
public class PartNameColumn
{    
    private String fColumnId;
    
    private boolean fIsVisible;

    /**
     * Creates a new instance of PartNameColumn
     * @param columnId The unique ID for this
     */
    public PartNameColumn(String columnId)
    {
        // A column created from an ID alone starts hidden.
        this(columnId, false);
    }

    /**
     * Creates a new instance of PartNameColumn
     * @param columnId The unique ID for this
     * @param isVisible If <code>true</code>, this is visible
     */
    public PartNameColumn(String columnId, boolean isVisible)
    {
        this.fColumnId = columnId;
        this.fIsVisible = isVisible;
    }

    /**
     * Gets the Column ID
     * @return The column ID
     */
    public String getColumnId()
    {
        return fColumnId;
    }

    /**
     * Checks, whether this is visible
     * @return <code>true</code>, if this is visible
     */
    public boolean isVisible()
    {
        return fIsVisible;
    }

    /**
     * Sets this visible
     * @param visible If <code>true</code>, this is visible
     */
    public void setVisible(boolean visible)
    {
        this.fIsVisible = visible;
    }
}
