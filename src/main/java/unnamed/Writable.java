package unnamed;

import java.io.IOException;

/** Interface implemented by classes to be stored by object persistence API */
public interface Writable
{
	/**
	 * Writes the object's fields in the order its reading constructor expects.
	 */
	void writeTo (ObjectStreamer os)
		throws IOException;
}
