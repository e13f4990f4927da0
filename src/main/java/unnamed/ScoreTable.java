/*
 * Keeps a local high-score table of six rows, each a Vector holding an Integer score and a name,
 * ordered from highest to lowest by the way entries are inserted. A new table starts with empty
 * zero-score rows. A score's slot comes from findSlot and the entry is added with insertEntry.
 * Persistence comes from VersionedVector.
 */
package unnamed;

import java.util.Vector;

public final class ScoreTable extends VersionedVector
{
    public final int getVersion()
    {
        return 1;
    }

    /**
     * Fixed number of rows; insertEntry trims the table back to this size.
     */
    private int slotCount = 6;
    public ScoreTable()
    {
        fillDefaults();
    }
    public ScoreTable(ObjectStreamer ds) throws Exception
    {
        super(ds);
        // On a version mismatch, six empty rows are appended after the rows that were read.
        if (version != getVersion()) fillDefaults();                
    }

    private void fillDefaults()
    {
        for (int i=0; i < slotCount; i++)
        {
            Vector data = new Vector(2);
            data.addElement(new Integer(0));
            data.addElement("");
            addElement(data);
        }
    }
    public final int findSlot(int score)
    {
        for (int i=0; i < size(); i++)
        {
            // Returns the first row with a strictly lower score. Example: scores 50, 30, 0 and a
            // new 30 give slot 2, so a tie goes below the earlier entry; -1 means no row is
            // beaten.
            if (score > ((Integer)(((Vector)elementAt(i)).elementAt(0))).intValue()) return i;
        }
        return -1;
    }

    public final void insertEntry(int slot,int score,String name)
    {
        Vector data = new Vector(2);
        data.addElement(new Integer(score));
        data.addElement(name);
        // Inserting pushes later rows down, and setSize drops the row that falls past the sixth.
        if (slot < slotCount)
        {
            insertElementAt(data,slot);
            setSize(slotCount);
        }
    }
}
