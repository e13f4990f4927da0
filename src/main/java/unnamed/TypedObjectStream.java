/*
 * Adds tag 0xC1 for high score tables to the object stream: writeObject tags and serializes them,
 * readByType rebuilds them, and every other type goes to the superclass.
 */
package unnamed;

import java.io.IOException;

public final class TypedObjectStream extends ObjectStreamer {

	public final Object readByType(int dataType) throws IOException, ServiceException {
		try {
			switch(dataType) {
				case 0xC1:
					return new HighScoreTable(this);
				default:
				return super.readByType(dataType);
			}
		} catch(Exception e) {
			// Wrap any failure with code 3003; the cause stays available from the exception
			throw ServiceException.wrap(3003, e);
		}
	}

	public final void writeObject(Object o) throws IOException {

		if(o instanceof HighScoreTable) {
			writeTag(0xC1);
			((HighScoreTable) o).writeTo(this);
		} else {
			super.writeObject(o);
		}

	}
}
