/*
 * Checks that values written by ObjectStreamer or TypedObjectStream read back through a
 * TypedObjectStream reader, testing byte sizes, tags, exception mapping, size limits and record
 * versions. Most tests serialize with one streamer and pass the bytes to reader; direct write
 * calls are preceded by setOutput(null), and the bytes are then taken with getOutputBytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

/** ObjectStreamer and TypedObjectStream encodings, and the round trips of the stored types. */
public class WireFormatTest {

	/**
	 * A TypedObjectStream is used because it also reads the HighScoreTable tag, which a plain
	 * ObjectStreamer rejects as type 193.
	 */
	static ObjectStreamer reader(byte[] bytes) {
		ObjectStreamer in = new TypedObjectStream();
		in.setInput(bytes);
		return in;
	}

	@Test
	public void numbersTakeTheSmallestRange() throws Exception {
		// Each pair sits on either side of a size step: -32 and 31 take one byte and -33 and 32
		// take two, -4096 and 4095 take two and -4097 and 4096 take four, while 0x10000000 is past
		// the four-byte range and takes nine.
		long[] values = { -32, 31, -33, 32, -4096, 4095, -4097, 4096, -0x10000000L, 0x0FFFFFFFL, 0x10000000L, Long.MIN_VALUE };
		int[] sizes = { 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 9, 9 };
		for (int i = 0; i < values.length; i++) {
			ObjectStreamer out = new ObjectStreamer();
			out.setOutput(null);
			out.writeCompactLong(values[i]);
			byte[] bytes = out.getOutputBytes();
			assertEquals("size of " + values[i], sizes[i], bytes.length);
			Object read = reader(bytes).readObject();
			// Values of up to four bytes read back as Integer, and only nine-byte values read back
			// as Long.
			assertEquals(sizes[i] == 9 ? (Object) new Long(values[i]) : new Integer((int) values[i]), read);
		}
	}

	@Test
	public void stringsBytesNullAndNestedVectors() throws Exception {
		Vector inner = new Vector();
		inner.addElement(new Integer(5));
		inner.addElement(null);
		Vector v = new Vector();
		v.addElement("Piano");
		v.addElement(new byte[] { 1, 2, 3 });
		v.addElement(inner);
		v.addElement(new Short((short) 300));
		Vector read = (Vector) reader(new ObjectStreamer().serialize(v)).readObject();
		assertEquals("Piano", read.elementAt(0));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) read.elementAt(1));
		// The null inside the nested Vector survives, so the two Vectors compare equal.
		assertEquals(inner, read.elementAt(2));
		// A Short is read back as an Integer of the same value.
		assertEquals(new Integer(300), read.elementAt(3));
	}

	@Test
	public void thrownObjectsComeBackAsServiceExceptions() throws Exception {
		try {
			reader(new ObjectStreamer().serialize(new ServiceException(10005, "Ann2"))).readObject();
			fail();
		} catch (ServiceException e) {
			assertEquals(10005, e.errorCode);
			assertEquals("Ann2", e.detail);
		}
		try {
			// A thrown object that is not a ServiceException becomes code 3003, and its toString
			// keeps the original class name and message.
			reader(new ObjectStreamer().serialize(new IllegalStateException("boom"))).readObject();
			fail();
		} catch (ServiceException e) {
			assertEquals(3003, e.errorCode);
			assertEquals("java.lang.IllegalStateException: boom", e.toString());
		}
	}

	@Test
	public void highScoreTableHasItsOwnTag() throws Exception {
		HighScoreTable table = new HighScoreTable();
		table.insertEntry(0, 40, "Ann");
		byte[] bytes = new TypedObjectStream().serialize(table);
		// 0xC1 is 193, the type number in the plain reader's error below.
		assertEquals(0xC1, bytes[0] & 0xff);
		HighScoreTable read = (HighScoreTable) reader(bytes).readObject();
		assertEquals(table, read);
		ObjectStreamer plain = new ObjectStreamer();
		plain.setInput(bytes);
		try {
			plain.readObject();
			fail();
		} catch (AppException e) {
			assertEquals("unsupported object type: 193", e.getMessage());
		}
	}

	@Test
	public void limitsThrow() throws Exception {
		ObjectStreamer out = new ObjectStreamer();
		out.setOutput(null);
		Vector big = new Vector();
		// 256 elements is one more than the 255 objects a Vector may hold.
		for (int i = 0; i < 256; i++) big.addElement("x");
		try {
			out.writeObject(big);
			fail();
		} catch (AppException e) {
		}
		try {
			out.writeObject(new byte[65536]);
			fail();
		} catch (AppException e) {
		}
	}

	@Test
	public void storedRecordsRoundTrip() throws Exception {
		ResponseRecord user = new ResponseRecord();
		user.userId = 7;
		user.userName = "Ann";
		user.questionSetId = 21;
		user.questionId = 3;
		user.alarm = 1234567890123L;
		user.custom = new Integer(1);
		user.siteName = "quizserver.example";
		ResponseRecord readUser = new ResponseRecord(reader(new TypedObjectStream().serialize(user)));
		assertEquals(user.toString(), readUser.toString());

		// a record that fails to write stands in its list as the failure, not as nothing
		Vector big = new Vector();
		for (int i = 0; i < 256; i++) big.addElement("x");
		// The list's first element now fails to write, and reading the list throws that failure
		// instead of yielding a shorter list.
		user.custom = big;
		Vector list = new Vector();
		list.addElement(user);
		list.addElement("next");
		try {
			reader(new ObjectStreamer().serialize(list)).readObject();
			fail();
		} catch (ServiceException e) {
			assertTrue(e.toString(), e.toString().indexOf("255 objects") != -1);
		}

		ResultSet answers = new ResultSet();
		answers.setAnswer(2, new Integer(4));
		answers.setAnswer(3, "Bach");
		answers.setLabel(150, "Ann");
		ResultSet readAnswers = new ResultSet(reader(new TypedObjectStream().serialize(answers)));
		assertEquals(answers, readAnswers);
		ObjectStreamer in = reader(new TypedObjectStream().serialize(answers));
		// Skipping the two leading ints and the four objects of the two answers reaches the label,
		// which is stored as an int followed by an object.
		in.readInt();
		in.readInt();
		for (int i = 0; i < 4; i++) in.readObject();
		assertEquals(150, in.readInt());
		assertEquals("Ann", in.readObject());

		TimestampStream log = new TimestampStream();
		log.writeKeyCode('5');
		// A TimestampStream reads back as a plain byte array equal to its toByteArray.
		byte[] logBytes = (byte[]) reader(new TypedObjectStream().serialize(log)).readObject();
		assertArrayEquals(log.toByteArray(), logBytes);
	}

	@Test
	public void incompatibleUserRecordIsRejected() throws Exception {
		ObjectStreamer nested = new ObjectStreamer();
		nested.setOutput(null);
		// The leading value is the record version, and 9 is refused with its number in the
		// message.
		nested.writeCompactLong(9);
		try {
			new ResponseRecord(reader(new ObjectStreamer().serialize(nested.getOutputBytes())));
			fail();
		} catch (Exception e) {
			assertEquals("Incompatible record format: 9", e.getMessage());
		}
		// version 3 holds only the ids
		nested = new ObjectStreamer();
		nested.setOutput(null);
		// Version 3 is followed by three ids, 5, 1 and 21, and the fields it lacks keep their
		// defaults.
		nested.writeCompactLong(3);
		nested.writeCompactLong(5);
		nested.writeCompactLong(1);
		nested.writeCompactLong(21);
		ResponseRecord old = new ResponseRecord(reader(new ObjectStreamer().serialize(nested.getOutputBytes())));
		assertEquals(5, old.userId);
		assertEquals(21, old.questionSetId);
		assertNull(old.userName);
		assertTrue(old.alarm == 0);
	}
}
