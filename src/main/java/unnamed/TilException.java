/*
 * Service exception built with a null argument whose code prefix is "TIL".
 */
package unnamed;

public final class TilException extends ServiceException {
	public TilException() {
		super(null);
	}

	public final String getCodePrefix() {
		return "TIL";
	}
}
