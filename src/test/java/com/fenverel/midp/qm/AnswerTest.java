package com.fenverel.midp.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AnswerTest {

	private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5;

	@Test
	public void keysAnswerMoveAndHint() throws Exception {
		Phone.startLicensed();
		Phone.select("Start quiz");
		Phone.waitFor("1/6");
		Phone.keys(new int[] { Canvas.KEY_NUM2 });
		Phone.waitFor("2/6 Points 20  Score 10/10");
		// left and fire show the prompt of the question they leave, then move
		Phone.keys(new int[] { LEFT });
		Phone.waitFor("Count the lines");
		Phone.press("OK");
		Phone.waitFor("1/6");
		Phone.keys(new int[] { FIRE });
		Phone.waitFor("How many lines does a music staff have?");
		assertEquals(new Integer(2), Phone.midlet.answers.getAnswer(0));

		Phone.press("Help");
		Phone.waitFor("Count the lines");
		Phone.press(Phone.text(Phone.current()).indexOf("[Done]") != -1 ? "Done" : "OK");
		Phone.waitFor("2/6");

		// a zero-score answer on the question with H shows its prompt as a hint
		Phone.keys(new int[] { Canvas.KEY_NUM1 });
		String hint = Phone.waitFor("Count the lines");
		assertTrue(hint, hint.indexOf("[OK]") != -1 && hint.indexOf("[Back]") == -1);
		assertEquals(new Integer(1), Phone.midlet.answers.getAnswer(1));
		Phone.press("OK");
		Phone.waitFor("3/6");
		Phone.keys(new int[] { DOWN, DOWN, FIRE });
		Phone.waitFor("What does forte tell a player?");
		assertEquals(new Integer(2), Phone.midlet.answers.getAnswer(2));
		Phone.keys(new int[] { UP, FIRE });
		Phone.waitFor("5/6");
		assertEquals(new Integer(4), Phone.midlet.answers.getAnswer(3));

		Phone.press("Back");
		Phone.waitFor("Resume");
	}
}
