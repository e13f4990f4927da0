package unnamed;

import java.io.IOException;

/** An exception in the app */
public final class AppException extends IOException
{
	/**
	 * This extends IOException so it can be thrown wherever stream errors are declared.
	 */
	public AppException (String msg)
	{
		super (msg);
	}
}
