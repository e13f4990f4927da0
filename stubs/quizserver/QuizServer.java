/*
 * Stand-in for the quiz server, which can't be had: a plain HTTP server on this machine that
 * answers the two requests the Music Quiz sends it, register (action 1) and send answers
 * (action 3), from what it is sent. It keeps its users and league tables in memory and speaks the
 * wire format through the project's own ObjectStreamer classes. The MIDlet reaches it through
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>. Usage: QuizServer [port]
 */
package quizserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.HighScoreTable;
import unnamed.ObjectStreamer;
import unnamed.ServiceException;
import unnamed.TypedObjectStream;

public final class QuizServer implements HttpHandler {

	private HttpServer server;
	private Hashtable users = new Hashtable();   // user name -> Integer user id
	private Hashtable leagues = new Hashtable(); // Integer question set id -> HighScoreTable

	public QuizServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		ObjectStreamer in = new TypedObjectStream();
		in.setInput(readAll(exchange.getRequestBody()));
		ObjectStreamer out = new TypedObjectStream();
		out.setOutput(null);
		try {
			in.readInt(); // request format, 2
			int action = in.readInt();
			in.readObject(); // site name
			in.readInt(); // user id
			if (action == 1) {
				register(in, out, exchange.getRequestURI().getHost());
			} else if (action == 3) {
				sendAnswers(in, out);
			} else {
				throw new ServiceException(3003, "Unsupported action " + action);
			}
		} catch (Exception e) {
			out.setOutput(null);
			out.writeObject(e);
		}
		byte[] reply = out.getOutputBytes();
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream body = exchange.getResponseBody();
		body.write(reply);
		body.close();
	}

	/** user name, a Vector of "name=value" strings, "" -> site name, new user id */
	private synchronized void register(ObjectStreamer in, ObjectStreamer out, String site) throws Exception {
		String name = ((String) in.readObject()).trim();
		if (name.length() == 0 || users.containsKey(name)) {
			String free = name.length() == 0 ? "Player" : name;
			for (int i = 2; users.containsKey(free); i++) {
				free = name + i;
			}
			throw new ServiceException(10005, free);
		}
		Integer id = new Integer(users.size() + 1);
		users.put(name, id);
		out.writeObject(site == null ? "localhost" : site);
		out.writeObject(id);
	}

	/** set id, the answers as ResultSet.writeTo lays them out, the event log -> 0, league table */
	private synchronized void sendAnswers(ObjectStreamer in, ObjectStreamer out) throws Exception {
		Integer setId = new Integer(in.readInt());
		in.readInt(); // answers version
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			in.readObject();
		}
		int score = in.readInt();
		String name = (String) in.readObject();
		in.readObject(); // event log

		HighScoreTable league = (HighScoreTable) leagues.get(setId);
		if (league == null) {
			league = new HighScoreTable();
			leagues.put(setId, league);
		}
		int slot = league.findSlot(score);
		if (slot != -1) {
			league.insertEntry(slot, score, name);
		}
		out.writeCompactLong(0);
		out.writeObject(league);
	}

	private static byte[] readAll(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int read;
		while ((read = stream.read(buf)) > -1) {
			bytes.write(buf, 0, read);
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		QuizServer stub = new QuizServer(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
		System.out.println("Quiz server stand-in on localhost:" + stub.getPort());
	}
}
