package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import uk.co.zenleza.midp.AbstractMIDlet;

public class NetRequest
{
	public Object result; // request for data, included exception
	public AbstractMIDlet midlet;

	/** 
	 * Post objects using a suitable internet connection for the host, wait
	 *   for a response in a separate thread, and read the response as an
	 *   objex stream.
	 * 
	 *   @return data or response objects in an input stream
	 */
	public final ObjectStreamer post (Object nameValues, String urlString,
		Vector toSubmit)
		throws Exception
	{
		int timeout = 120000; // 120 secs
		// result is cleared first because awaitResult treats any non-null value as completion.
		result = null;

		StreamWorker worker = createTask();
		worker.start (this, nameValues, urlString, toSubmit);
		return awaitResult (timeout);
	} 

    public ObjectStreamer newResponse()
    {
        return new ObjectStreamer();
    }

	public static StreamWorker createTask()
	{
		return new StreamWorker()
		{
			public final void run()
			{
				Object result;

				try {
					HttpConnection hc = HttpUtil.openFollowingRedirects (name, this);
					streamConnection = hc;
					int response = hc.getResponseCode();

					// try the responseCode before trying to read
					if (response != HttpConnection.HTTP_OK)
					{ 
						Vector param = new Vector();
						param.addElement (new Integer (response));
						param.addElement (hc.getResponseMessage());
						throw new ServiceException (3004,
                            param);
					}

					// get the input stream from the open http conn
					input = hc.openDataInputStream();

					result = readResponse();
				}
				catch (Exception e)
				{
					result = e;
				} 
				finally {
					closeStreams();
				}

				owner.result = result;
			}

			public final void writeRequest (HttpConnection hc)
				throws IOException
			{
				streamConnection = hc;

				hc.setRequestMethod (HttpConnection.POST);

				output = hc.openDataOutputStream();
				sendItems();
			}
		};
	}

	/** Wait for the response, or exception, check results and return */
	public final ObjectStreamer awaitResult (long timeout)
		throws ServiceException
	{
		final int sleepTime = 50;
		// This polls every 50 ms. With 120000 it waits about 2399 polls before timing out.
		while ((timeout -= sleepTime) > 0 && result == null)
		{
			try {
				Thread.currentThread().sleep (sleepTime);
			}
			catch (InterruptedException ie)
			{
			}
		}

		// Both a timeout and a worker exception come out as a ServiceException with code 3002.
		if (timeout <= 0)
			result = new ServiceException (3002, "");

		if (result instanceof Exception)
			throw ServiceException.wrap (3002, (Exception) result);

		return (ObjectStreamer) result;
	}

	public final void showPoweredBy (String code)
	{
		if (midlet != null)
		{
            // The image appears only when a midlet is attached.
            Image image = midlet.loadImageOrFallback ("/images/QMsmall.png", null);
			ImageItem pbImage = new ImageItem (code, image, Item.LAYOUT_CENTER 
                | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, "Powered by Question Master");
			midlet.showStatus (pbImage);
		}
	}
}
