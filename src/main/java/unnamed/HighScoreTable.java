package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Each element is a two-item Vector of an Integer score and a String name, kept highest first.
 */
public final class HighScoreTable extends Vector implements Writable {
  private int slotCount = 6;
  public HighScoreTable() {
    initSlots();
  }
  public HighScoreTable(ObjectStreamer o) throws Exception {
      // Only the flag 1 means stored entries follow; any other value gives fresh empty slots.
      boolean blank = (o.readInt() != 1);
      if(!blank) {
        int count = o.readInt();
        for(int i = 0; i < count; i++)
          addElement(o.readObject());
      } else {
          initSlots();
      }    
  }
  private void initSlots() {
      for(int i = 0; i < slotCount; i++) {
      Vector v= new Vector(2);
      v.addElement(new Integer(0));
      v.addElement("");
      addElement(v);
      }
  }
  /** 
   * Return the slot the score of given magnitude belongs on, counting from 0,
   * or -1 if doesn't 
   */
  public final int findSlot(int magnitude) {
    for(int i = 0; i < size(); i++) {
      // A tie is not greater, so a new equal score goes below the existing one.
      if(magnitude > ((Integer)((Vector)elementAt(i)).elementAt(0)).intValue())
        return i;
    }
    return -1;
  }
  /**
   * Add the entry to the ith position. Only fill positions to the last slot
   */
  public final void insertEntry(int i, int magnitude, String name) {
    Vector e = new Vector(2);
    e.addElement(new Integer(magnitude));
    e.addElement(name);
    if(i < slotCount) {
      insertElementAt(e, i);
      // Trims whatever the insertion pushed past the last slot.
      setSize(slotCount);
    }
  }
  
  public final void writeTo(ObjectStreamer o) throws IOException {
    // Writes the flag 1 that the reading constructor checks.
    o.writeCompactLong(1);
    o.writeCompactLong(size());
    for(int i = 0; i < size(); i++)
      o.writeObject(elementAt(i));
  }
}
