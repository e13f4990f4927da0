package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * Abstract worker that runs on its own thread and exchanges data over a stream connection.
 */
public abstract class StreamWorker implements Runnable, ConnectionListener {

    /**
     * read returns this value once the stream is exhausted, which ends the copy loop in
     * readResponse.
     */
    private static final int EOF = -1;

    public NetRequest owner;
    public Object context;
    private Vector items;
    public String name;
    private Thread thread;

    public StreamConnection streamConnection = null;
    public DataInputStream input = null;
    public DataOutputStream output = null;

    /**
     * Fields are set before the thread starts, so run sees owner, context, name and items already
     * assigned.
     */
    public final void start(NetRequest owner, Object context, String name, Vector items) {
        this.owner = owner;
        this.context = context;
        this.items = items;
        this.name = name;
        this.thread = new Thread(this);
        thread.start();
    }

    public abstract void run();

    /**
     * Write all items held by this worker to the output stream.
     *
     * @throws IOException
     */
    public final void sendItems() throws IOException {
        // items must be non-null and output must be opened by the subclass before this is called.
        ObjectStreamer out = owner.newResponse();
        out.setOutput(output);

        for (int i = 0; i < items.size(); i++) {
            out.writeObject(items.elementAt(i));
        }
    }

    /**
     * Reads the entire input stream and hands its contents to a new object streamer for reading.
     *
     * @return the object streamer, or the exception thrown while reading
     */
    public final Object readResponse() {
        // Any failure, including a null input stream, is returned rather than thrown, so callers
        // must check whether the result is an exception.
        try {
            ObjectStreamer response = owner.newResponse();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int c;
            byte[] buf = new byte[100];
            // Reads until end of stream, so this blocks until the peer closes its side; an empty
            // stream yields an empty byte array.
            while ((c = input.read(buf)) != EOF) {
                buffer.write(buf, 0, c);
            }
            buffer.flush();
            response.setInput(buffer.toByteArray());
            return response;
        } catch (Exception e) {
            return e;
        }
    }

    /**
     * Each resource is closed on its own so that a failure closing one still lets the rest close;
     * a field stays non-null if its close throws.
     */
    public final void closeStreams() {
        if (input != null) {
            try {
                input.close();
                input = null;
            } catch (Exception e) {
            }
        }
        if (output != null) {
            try {
                output.close();
                output = null;
            } catch (Exception e) {
            }
        }
        if (streamConnection != null) {
            try {
                streamConnection.close();
                streamConnection = null;
            } catch (Exception e) {
            }
        }
    }
}
