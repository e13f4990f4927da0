/*
 * Sends quiz requests to the server and decodes the replies with ObjectStreamer. Each request is a
 * Vector that starts with the header from buildRequest, and the action byte picks the operation: 1
 * register, 2 load a set, 3 send answers, 4 check validity, 5 list sets. Any failure is rethrown
 * as a ServiceException, with existing ServiceExceptions passed through unchanged by wrap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class ServerClient extends NetRequest {
	
	/**
	 * @return an empty object suitable for the storage of a response.
	 */
	public final ObjectStreamer newResponse() {
		return new TypedObjectStream();
	}
	
	/**
	 * The header is a leading Integer 2, the action byte, the user's site name and user id, in
	 * that order; requests append their own fields after it.
	 */
	private static Vector buildRequest(ResponseRecord user, byte action) {
		Vector v = new Vector();
		v.addElement(new Integer(2));
		v.addElement(new Byte(action));
		v.addElement(user.siteName);
		v.addElement(new Integer(user.userId));
		return v;
	}
	
	/**
	 * The server's reply supplies the site name and user id, and both overwrite the values in
	 * user. The request carries whichever microedition.* system properties are present, as
	 * "name=value" strings.
	 */
	public final void register(ResponseRecord user) throws TilException, ServiceException {
		try {
			String userName = user.userName;
			Vector vec = new Vector();
	        addSystemProperty(vec,"platform");
	        addSystemProperty(vec,"profiles");
	        addSystemProperty(vec,"configuration");
	        addSystemProperty(vec,"locale");
	        addSystemProperty(vec,"encoding");
	        addSystemProperty(vec,"hostname");
			String label = "Register user " + userName;
			Vector v = buildRequest(user,(byte) 1);
			v.addElement(userName);
			v.addElement(vec);  // vector of String
			v.addElement("");
			showPoweredBy("Registering user");
			ObjectStreamer in = post(label,"http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data",v);
			user.siteName = (String)in.readObject();
			user.userId = in.readInt();
		} catch (Exception e) {
			throw ServiceException.wrap(10004,e);
		}
	}

	private static void addSystemProperty(Vector vec, String name) {
        String txt = System.getProperty("microedition." + name);
        if (txt != null) {
        	vec.addElement(name + "=" + txt);
        }
    }

	
	public Object checkValidity(ResponseRecord user, QuestionSet quizInfo) throws ServiceException {
		try {
			Object result = null;
			int questionSetId = quizInfo.id;
			String quizLabel = quizInfo.label;
			String label = "Check Valid " + questionSetId;
			Vector v = buildRequest(user,(byte) 4);
			v.addElement(new Integer(questionSetId));
			v.addElement(quizLabel);
			ObjectStreamer in = post(label,"http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data",v);
			int returnCode = in.readInt();
			if (returnCode != 0) {
				throw new Exception("Not OK");
			}
			// A missing or unreadable object after the zero return code is ignored, and null is
			// returned.
			try {
				result = in.readObject();
			} catch (Exception exc) {
				
			}
			return result;
		} catch (Exception e) {
			throw ServiceException.wrap(3002, e);
		}
	}

	
	/**
	 * Each [id, title] Vector in the reply is replaced in place by a QuestionSet, so the returned
	 * Vector holds only QuestionSets.
	 */
	public Vector loadQuestionSets(ResponseRecord user) throws Exception {
		Vector sets = new Vector();
		try {
			String label = "Load Possible Question Sets";
			ObjectStreamer in = post(label,"http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data",buildRequest(user,(byte) 5));
			sets = (Vector)in.readObject();
			for (int i = 0; i < sets.size(); i++) {
				Vector sv = (Vector) sets.elementAt(i);
				QuestionSet qsi = new QuestionSet(((Integer)sv.elementAt(0)).intValue(),(String)sv.elementAt(1));
				sets.setElementAt(qsi, i);
			}
		} catch (Exception e) {
			throw ServiceException.wrap(3002,e);
		}
		return sets;
	}

	
	/**
	 * @return the question set, read from a bundled resource if present, else from the server.
	 */
	public final QuestionSet loadQuestionSet(ResponseRecord user) throws Exception {
		QuestionSet quiz = null;
		try { 
			int questionSetId = user.questionSetId;
			// For example, question set 12 is looked for as /qs/qs12.dat among the bundled
			// resources.
			String localName = "/qs/qs" + questionSetId + ".dat";
			InputStream stream = null;
			try {
				stream = getClass().getResourceAsStream(localName);
				if (stream != null) {
					// available() only sizes the buffer at the start; the loop reads until end of
					// stream, whatever the real length is.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(stream.available());
					byte[] b = new byte[1024];
					int read;
					while ((read = stream.read(b, 0, b.length)) > -1) {
						bos.write(b, 0, read);
					}
					bos.flush();
					ObjectStreamer in = newResponse();
					in.setInput(bos.toByteArray());
					quiz = new QuestionSet(in);
				}
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
			// The server is asked only when no bundled resource was found.
			if (quiz == null) {
				String label = "Load Question Set " + questionSetId;
				Vector v = buildRequest(user,(byte) 2);
				v.addElement(new Integer(questionSetId));
				showPoweredBy("Loading questions");
				ObjectStreamer in = post(label,"http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data",v);
				quiz = new QuestionSet(in);
			}
		} catch (Exception e) {
			throw ServiceException.wrap(3002,e);
		}
		return quiz;
	}

	/**
	 * @param protocolText describes to the user what is going on
	 * @return the object the server sends back after a successful upload
	 */
	public final Object sendAnswers(ResponseRecord user, ResultSet answers, TimestampStream actionLog, String protocolText) throws ServiceException {
		// The request carries the set id, the answers and the action log's bytes. A non-zero
		// return code is treated as a failure, and wrap turns it into code 3002.
		try {
			int questionSetId = user.questionSetId;
			String label = "Send Answers " + questionSetId;
			Vector v = buildRequest(user,(byte) 3);
			v.addElement(new Integer(questionSetId));
			v.addElement(answers);
			v.addElement(actionLog.toByteArray());
			showPoweredBy(protocolText);
			ObjectStreamer in = post(label,"http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data",v);
			int returnCode = in.readInt();
			if (returnCode != 0) {
				throw new Exception("Not OK");
			}
			return in.readObject();
		} catch (Exception e) {
			throw ServiceException.wrap(3002, e);
		}
	}

}
