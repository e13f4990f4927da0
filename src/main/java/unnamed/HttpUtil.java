/*
 * Opens an HTTP connection and follows 301, 302, 303 and 307 redirects until another status
 * arrives. The final connection is returned open, and closing it is left to the caller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpUtil {
	
	/**
	 * Shared by all callers, so only one Connector.open runs at a time.
	 */
	private static Object lock = new Object();

	public static HttpConnection openFollowingRedirects(String destination, ConnectionListener callback) throws IOException {
		int status;
		HttpConnection http = null;
		while (destination != null) {
			synchronized (lock) {
				http = (HttpConnection)Connector.open(destination);
			}
			if (callback != null) {
				// The callback sees each connection before getResponseCode sends the request,
				// including connections that only redirect.
				callback.writeRequest(http);
			}
			status = http.getResponseCode();
			switch (status) {
			case HttpConnection.HTTP_MOVED_PERM:
			case HttpConnection.HTTP_SEE_OTHER:
			case HttpConnection.HTTP_MOVED_TEMP:
			case HttpConnection.HTTP_TEMP_REDIRECT:
				destination = http.getHeaderField("Location");
				// a relative location is resolved against the current host
				if (destination != null && destination.startsWith("/")) {
					StringBuffer bld = new StringBuffer();
					bld.append(http.getProtocol() + "://");
					bld.append(http.getHost());
					bld.append(':');
					bld.append(http.getPort());
					bld.append(destination);
					destination = bld.toString();
				}
				http.close();
				break;
			default:
				destination = null;
				break;
			}
		}
		return http;
	}

}
