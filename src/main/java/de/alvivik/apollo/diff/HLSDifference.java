/*
 * Records one difference found between two trees. ADD and REMOVE name only a node, while CHANGE
 * also names the content table and either a change type or the old and new rows. Instances come
 * only from the static factories, since both constructors are private and no setters exist.
 */
package de.alvivik.apollo.diff;

public class HLSDifference
{
    public static interface DifferenceType
    {

        public static final String ADD = "ADD";
        public static final String REMOVE = "REMOVE";
        public static final String CHANGE = "CHANGE";
    }


    /**
     * One of the DifferenceType values ADD, REMOVE or CHANGE.
     */
    private String fType;
    private HLSNode fNode;
    private HLSNode.ContentTable.Identifier fContentTableIdentifier;
    /**
     * Set only for CHANGE. The row-based factory fixes it to CHANGE, while the other factory takes
     * whatever value the caller gives.
     */
    private String fChangeType;
    /**
     * Rows as String arrays in the shape of ContentTable rows; both are null unless the row-based
     * newChange was used.
     */
    private String fOldRow[];
    private String fNewRow[];

    public static HLSDifference newAdd(HLSNode node)
    {
        return new HLSDifference("ADD", node);
    }

    public static HLSDifference newRemove(HLSNode node)
    {
        return new HLSDifference("REMOVE", node);
    }

    public static HLSDifference newChange(HLSNode node, HLSNode.ContentTable.Identifier contentTableIdentifier, String changeType)
    {
        return new HLSDifference("CHANGE", node, contentTableIdentifier, changeType, null, null);
    }

    public static HLSDifference newChange(HLSNode node, HLSNode.ContentTable.Identifier contentTableIdentifier, String oldRow[], String newRow[])
    {
        return new HLSDifference("CHANGE", node, contentTableIdentifier, "CHANGE", oldRow, newRow);
    }

    private HLSDifference(String type, HLSNode node)
    {
        this(type, node, null, null, null, null);
    }

    private HLSDifference(String type, HLSNode node, HLSNode.ContentTable.Identifier contentTableIdentifier, String changeType, String oldRow[], String newRow[])
    {
        fType = type;
        fNode = node;
        fContentTableIdentifier = contentTableIdentifier;
        fChangeType = changeType;
        fOldRow = oldRow;
        fNewRow = newRow;
    }

    public String getType()
    {
        return fType;
    }

    public HLSNode getNode()
    {
        return fNode;
    }

    public HLSNode.ContentTable.Identifier getContentTableIdentifier()
    {
        return fContentTableIdentifier;
    }

    public String getChangeType()
    {
        return fChangeType;
    }

    public String[] getOldRow()
    {
        return fOldRow;
    }

    public String[] getNewRow()
    {
        return fNewRow;
    }
}
