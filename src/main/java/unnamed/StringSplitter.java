/*
 * Splits data at each sep into a vector of strings; adjacent, leading or trailing separators give
 * empty strings, so "a,,b," yields "a", "", "b", "" and empty input yields nothing.
 */
package unnamed;

import java.util.Vector;

public final class StringSplitter extends Vector {
	public StringSplitter(String data, char sep) {
		int start = 0, len, pos = 0;
		if ((len = data.length()) > 0) {
			while (start < len) {
				while (pos < len && data.charAt(pos) != sep) {
					pos++;
				}

				String val = data.substring(start, pos);

				addElement(val);

				pos++;
				start = pos;
			}
			if (data.charAt(len-1) == sep) {
				addElement("");
			}
		}
	}
	public final String getString(int index) throws ArrayIndexOutOfBoundsException {
		return (String) elementAt(index);
	}
}
