package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Told of each connection HttpUtil opens, before its response code is read, so that it can send
 * the request.
 */
public interface ConnectionListener
{
	void writeRequest (HttpConnection hc)
		throws IOException;
}
