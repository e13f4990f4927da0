/*
 * Builds question sets as serialized streams in memory and checks how QuestionSet, Question,
 * ResultSet and HighScoreTable read and use them. set writes the stream header, two names, the
 * settings, a null, the question count and five strings per question. read parses such bytes, and
 * question wraps a single question in a set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

/** Question rules, QuestionSet order, ResultSet scoring and HighScoreTable slots. */
public class QuizRulesTest {

	/**
	 * The count written is questions.length / 5, so the array must hold whole groups of id, label,
	 * prompt, choices and rules.
	 */
	public static byte[] set(String settings, String[] questions) throws Exception {
		ObjectStreamer out = new ObjectStreamer();
		out.setOutput(null);
		out.writeCompactLong(4);
		out.writeCompactLong(30);
		out.writeObject("Test set");
		out.writeObject("test");
		out.writeObject(settings);
		out.writeObject(null);
		out.writeCompactLong(questions.length / 5);
		for (int i = 0; i < questions.length; i++) out.writeObject(questions[i]);
		return out.getOutputBytes();
	}

	public static QuestionSet read(byte[] bytes) throws Exception {
		ObjectStreamer in = new TypedObjectStream();
		in.setInput(bytes);
		return new QuestionSet(in);
	}

	static Question question(String choices, String rules) throws Exception {
		return read(set("", new String[] { "Q1", "label", "prompt", choices, rules })).getQuestion(0);
	}

	@Test
	public void rulesSetRangeScoresRoutesAndFlags() throws Exception {
		// Rules are comma-separated: 0-9 sets the value range, 1=5|2=10 scores choices 1 and 2,
		// 3>2 routes choice 3 to question 2, and the letters set the seven flags.
		Question q = question("A|B|C", "0-9,1=5|2=10,3>2,sotecrh");
		assertEquals(0, q.minValue);
		assertEquals(9, q.maxValue);
		assertEquals(10, q.maxScore);
		assertEquals(10, q.getScore(2));
		assertEquals(0, q.getScore(7));
		assertEquals("2", q.getRoute(3));
		assertNull(q.getRoute(1));
		assertEquals("Q3", question("A|B", "1>q3").getRoute(1));
		int[] flags = { Question.SECTION, Question.OTHER, Question.TEXT, Question.COMMENTS, Question.CHECK, Question.RANDOMIZE, Question.HINT };
		for (int i = 0; i < flags.length; i++) assertTrue(q.hasFlag(flags[i]));
		assertEquals("B", q.getChoice(1));
		assertEquals("12", q.getChoice(12));

		Question plain = question("A|B|C|D", "");
		// With no range rule the range runs from 1 to the number of choices, here 1 to 4.
		assertEquals(1, plain.minValue);
		assertEquals(4, plain.maxValue);
		assertEquals("A", plain.getChoice(1));
		assertEquals(0, plain.getScore(1));
		assertEquals(0, plain.getWaitTime());
		// A W10 rule gives a wait time later than now; with no W rule the wait time is zero.
		assertTrue(question("A", "W10").getWaitTime() > System.currentTimeMillis());
	}

	@Test
	public void unknownFlagOrBadNumberRejectsTheQuestion() throws Exception {
		try {
			// An unknown flag letter and a non-numeric choice number each make reading fail, with
			// a message naming the problem.
			question("A|B", "2=10,Z");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("Unknown flag: Z") != -1);
		}
		try {
			question("A|B", "x=10");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Properties incorrectly formatted"));
		}
	}

	static String[] questions(int n) {
		String[] q = new String[n * 5];
		for (int i = 0; i < n; i++) {
			String[] one = { "Q" + (i + 1), "Question " + (i + 1), "", "A|B", "2=10" };
			System.arraycopy(one, 0, q, i * 5, 5);
		}
		return q;
	}

	@Test
	public void orderIsLinearOrASampleAndRoundTrips() throws Exception {
		QuestionSet linear = read(set("", questions(4)));
		// With empty settings the order takes every question in turn, and indexOfQuestion takes
		// the id without its Q.
		assertEquals("[0, 1, 2, 3]", linear.getOrder().toString());
		assertEquals(2, linear.indexOfQuestion("3"));
		assertEquals(-1, linear.indexOfQuestion("9"));

		QuestionSet sampled = read(set("q2", questions(5)));
		Vector order = sampled.getOrder();
		assertEquals(2, order.size());
		assertTrue(!order.elementAt(0).equals(order.elementAt(1)));
		for (int i = 0; i < 2; i++) assertTrue(((Integer) order.elementAt(i)).intValue() < 5);

		// Serializing and reading back keeps the sampled order; resetOrder draws a new sample of
		// the same size.
		QuestionSet again = read(new TypedObjectStream().serialize(sampled));
		assertEquals(order, again.getOrder());
		assertEquals(sampled.toString(), again.toString());
		again.resetOrder();
		assertEquals(2, again.getOrder().size());

		// a set stored before version 4 has no settings and no order
		ObjectStreamer old = new ObjectStreamer();
		old.setOutput(null);
		// Format version 3 carries no settings, so the question count follows the names directly
		// and the order comes out empty.
		old.writeCompactLong(3);
		old.writeCompactLong(30);
		old.writeObject("Old set");
		old.writeObject("old");
		old.writeCompactLong(0);
		assertEquals("[]", read(old.getOutputBytes()).getOrder().toString());

		try {
			// A sample size that is not a number rejects the set, and the message shows the
			// setting upper-cased.
			read(set("Qx", questions(1)));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Properties incorrectly formatted: QX"));
		}
	}

	@Test
	public void answersAreSparseAndScored() throws Exception {
		ResultSet answers = new ResultSet();
		assertTrue(answers.isEmpty());
		// Setting index 2 grows the list to three, and unset or out-of-range indexes read as
		// EMPTY.
		answers.setAnswer(2, new Integer(2));
		assertEquals(3, answers.size());
		assertTrue(answers.getAnswer(0) == ResultSet.EMPTY);
		assertTrue(answers.getAnswer(9) == ResultSet.EMPTY);

		QuestionSet set = read(set("", questions(3)));
		answers.setAnswer(0, new Integer(2));
		answers.setAnswer(1, new Integer(1));
		// right, wrong, right: the running total of the code's own scoring
		assertArrayEquals(new int[] { 25, 60, 25 }, answers.computeTotals(set, 3));
		assertArrayEquals(new int[] { 0, 0, 10 }, new ResultSet().computeTotals(set, 0));
		answers.setAnswer(1, "text");
		assertArrayEquals(new int[] { 10, 20, 20 }, answers.computeTotals(set, 2));
	}

	@Test
	public void highScoreSlotsRankTiesBelowAndKeepSix() throws Exception {
		HighScoreTable table = new HighScoreTable();
		assertEquals(6, table.size());
		assertEquals(-1, table.findSlot(0));
		table.insertEntry(table.findSlot(9), 9, "A");
		table.insertEntry(table.findSlot(7), 7, "B");
		// A tie ranks below: with 7 already at slot 1, another 7 would go to slot 2.
		assertEquals(2, table.findSlot(7));
		assertEquals(0, table.findSlot(10));
		for (int i = 0; i < 5; i++) table.insertEntry(0, 20 + i, "C" + i);
		assertEquals(6, table.size());
		// Five inserts at the top push past six entries, yet the size stays six, so the lowest
		// entry drops and 7 no longer fits.
		assertEquals(-1, table.findSlot(7));
		table.insertEntry(6, 99, "late");
		assertEquals(new Integer(24), ((Vector) table.elementAt(0)).elementAt(0));
		assertEquals("A", ((Vector) table.elementAt(5)).elementAt(1));
	}
}
