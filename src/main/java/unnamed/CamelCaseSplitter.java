package unnamed;

public final class CamelCaseSplitter {

	/**
	 * Inserts a space before each upper-case letter that follows a character which is not upper-case.
	 */
	public static String splitCamelCase(String s) {

		StringBuffer sb = new StringBuffer();

		boolean wasLower = false;

		// A leading capital gets no space because wasLower starts false, and a run of capitals
		// such as "ABCd" stays joined.
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);

			// Digits and spaces count as not upper-case, so "a1B" becomes "a1 B".
			if (Character.isUpperCase(ch)) {
				if (wasLower) {
					sb.append(' ');
					wasLower = false;
				}
			} else {
				wasLower = true;
			}

			sb.append(ch);
		}

		return sb.toString();
	}
}
