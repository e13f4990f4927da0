/*
 * Talks to the quiz server for registration, question-set loading, answer submission and validity
 * checks. Each request starts with the four-element header from buildRequest, adds its own fields,
 * goes through the inherited request method to the same servlet URL, and is decoded from the
 * returned DataStream in the order the fields are read. registerUser stores the returned token in
 * the profile, and buildRequest sends that token, so later requests carry it. Any failure inside a
 * method is rethrown as a ServerException, with code 10004 for registration and 3002 otherwise.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class QuizServerClient extends RequestHandler {

	/**
	 * loadQuestionSet also uses this to decode bundled resource bytes the same way as a server
	 * reply.
	 */
	public final DataStream newResponse() {

		return new ByteResponse();
	}

	/**
	 * Builds the common request header: application id (4), request type,
	 * player token and client version.
	 * 
	 * @param playerProfile
	 * @param slot
	 * @return
	 */
	private static Vector buildRequest(PlayerProfile playerProfile,
			byte slot) {

		// application id

		Vector data = new Vector();

		// Callers append their own fields after these four elements.
		data.addElement(new Integer(4));

		// request type

		data.addElement(new Byte(slot));

		// player token

		data.addElement(playerProfile.token);

		// client version

		data.addElement(new Integer(PlayerProfile.getClientVersion()));

		return data;

	}

	public final void registerUser(PlayerProfile playerProfile)
			throws ProtocolException, ServerException {

		try {

			// The generated name is both sent to the server and used in the debug key.
			String username = PlayerProfile.generateName();
			Vector settings = new Vector();

			// Only properties that exist are added, so settings can hold anywhere from zero to six
			// "key=value" strings.
			addSystemProperty(settings, "platform");
			addSystemProperty(settings, "profiles");
			addSystemProperty(settings, "configuration");
			addSystemProperty(settings, "locale");
			addSystemProperty(settings, "encoding");
			addSystemProperty(settings, "hostname");

			String debugKey = "Register user " + username;

			// Request type 1 is registration; the other methods use types 2, 3 and 4.
			Vector data = buildRequest(playerProfile, (byte) 1);
			data.addElement(username);
			data.addElement(settings);
			data.addElement("");

			String url = "http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data";

			((QuestionMaster) master).addPoweredByItem("Registering user");

			DataStream responseData = request(debugKey, url, data);

			// The reads must follow the server's order, a token string then an int session id; the
			// new token replaces the one sent in the header.
			playerProfile.token = (String) responseData.readObject();
			int sessionId = responseData.readInt();

			PlayerProfile.setSessionId(sessionId);

		}

		catch (Exception e) {

			// Any failure, including a bad cast of the token, surfaces as code 10004.
			throw ServerException.wrap(10004, e);

		}

	}

	private static void addSystemProperty(Vector settings, String key) {

		// For example, key "locale" queries the "microedition.locale" property.
		String value = System.getProperty("microedition." + key);

		if (value != null) {

			settings.addElement(key + "=" + value);

		}

	}

	///////////////// GENERIC INTERFACE

	public final Object checkValidity(PlayerProfile playerProfile,
			QuestionSet questionSet) throws ServerException {

		// Stays null when the status is zero but no payload can be read.
		Object validationData = null;

		try {

			int questionSetId = questionSet.id;
			String code = questionSet.code;

			String debugKey = "Check Valid " + questionSetId;

			Vector data = buildRequest(playerProfile, (byte) 4);
			data.addElement(new Integer(questionSetId));
			data.addElement(code);

			String url = "http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data";

			DataStream responseData = request(debugKey, url, data);

			// a non-zero status means the server rejected the request

			int isFailure = responseData.readInt();

			if (isFailure != 0) {

				throw new Exception("Not OK");

			}

			// the validation payload is optional; a failed read is ignored

			try {

				validationData = responseData.readObject();

			}

			catch (Exception e) {

			}

		}

		catch (Exception e) {

			throw ServerException.wrap(3002, e);

		}

		return validationData;

	}

	///////////////// SPECIFIC INTERFACE

	// question sets bundled in the .jar are used first; otherwise the set is
	// loaded from the server

	public final QuestionSet loadQuestionSet(PlayerProfile playerProfile)
			throws Exception {

		QuestionSet questionSet = null;

		try {

			// The profile's question-set index selects both the bundled resource and the server
			// request.
			int index = playerProfile.questionSet;

			String debugKey;
			String url;
			Vector data;

			// For example, index 21 gives "/qs/qs21.dat".
			String path = "/qs/qs" + index + ".dat";

			InputStream is = null;

			try {

				is = getClass().getResourceAsStream(path);

				if (is != null) {

					// available() is only an initial size hint; the stream buffer grows as needed.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(
							is.available());

					int byteCount;

					byte[] buffer = new byte[1024];

					// Copies the whole resource in chunks of up to 1024 bytes until read returns
					// -1.
					while ((byteCount = is.read(buffer, 0, buffer.length)) > -1) {

						baos.write(buffer, 0, byteCount);

					}

					baos.flush();

					DataStream responseInstance = newResponse();
					responseInstance.load(baos.toByteArray());

					questionSet = (QuestionSet) responseInstance
							.readObject();

				}

			}

			finally {

				// Closes the resource even when reading or decoding throws.
				if (is != null) {

					is.close();

				}

			}

			// The server is contacted only when no bundled resource produced a set.
			if (questionSet == null) {

				debugKey = "Load Question Set " + index;
				url = "http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data";
				data = buildRequest(playerProfile, (byte) 2);
				data.addElement(new Integer(index));

				((QuestionMaster) master).addPoweredByItem("Loading questions");

				DataStream responseData = request(debugKey, url, data);
				questionSet = (QuestionSet) responseData.readObject();

			}

		}

		catch (Exception e) {

			// Resource read, decode and cast errors are wrapped with code 3002, like server
			// errors.
			throw ServerException.wrap(3002, e);

		}

		return questionSet;

	}

	public final Vector sendAnswers(PlayerProfile playerProfile,
			AnswerHistory answerHistory, AnswerBuffer answerBuffer, String name)
			throws ServerException {

		Vector messageList = null;

		try {

			int questionSetId = playerProfile.questionSet;

			String debugKey = "Send Answers " + questionSetId;

			Vector data = buildRequest(playerProfile, (byte) 3);
			data.addElement(new Integer(questionSetId));

			data.addElement(answerHistory);

			// the answer buffer is sent as a raw byte array

			data.addElement(answerBuffer.toByteArray());

			String url = "http://quizserver.example/tilapp/servlet/com.fenverel.server.qm.QMServlet?AppControl=Data";

			((QuestionMaster) master).addPoweredByItem(name);

			DataStream responseData = request(debugKey, url, data);

			// a non-zero status means the server rejected the request

			int isFailure = responseData.readInt();

			if (isFailure != 0) {

				throw new Exception("Not OK");

			}

			// Read only after a zero status; a wrong type here fails the cast and becomes code
			// 3002.
			messageList = (Vector) responseData.readObject();

		}

		catch (Exception e) {

			throw ServerException.wrap(3002, e);

		}

		return messageList;

	}

}
