/*
 * Saves a Vector as its version, its element count, then each element as an object. The stream
 * constructor reads them back in the same order.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class VersionedVector extends Vector implements Writable
{
    public int version;
    public int getVersion() 
    {
        return 1;
    }
    public VersionedVector()
    {
    }

    public VersionedVector(ObjectStreamer ds) throws Exception
    {
        // Stores the version read from the stream, so subclasses can compare it with getVersion.
        version = ds.readInt();
        int size = ds.readInt();
        for (int i=0; i < size; i++)
        {
            this.addElement(ds.readObject());
        }
    }

    public final void writeTo(ObjectStreamer ds) throws IOException
    {
        // Writes getVersion() rather than the stored field, so a save always stamps the current
        // version.
        ds.writeCompactLong(getVersion());
        ds.writeCompactLong(size());
        for (int i=0; i < size(); i++)
        {
            ds.writeObject(elementAt(i));
        }
    }
}
