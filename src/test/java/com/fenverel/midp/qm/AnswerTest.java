package com.fenverel.midp.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;

import unnamed.QuizRulesTest;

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

		// a hint question with no prompt, and a step back onto an answered question
		String[] questions = { "Q1", "Pick", null, "A|B|C|D", "2=10,SH", "Q2", "Next", "", "Yes|No", "1=10" };
		Phone.midlet.quizInfo = QuizRulesTest.read(QuizRulesTest.set("", questions));
		Phone.select("Restart quiz");
		Phone.waitFor("1/2");
		Phone.keys(new int[] { Canvas.KEY_NUM4 });
		Phone.waitFor("2/2");
		Phone.keys(new int[] { LEFT });
		Phone.waitFor("1/2");
		// the answer is selected again, so fire keeps it
		Phone.keys(new int[] { FIRE });
		Phone.waitFor("2/2");
		assertEquals(new Integer(4), Phone.midlet.answers.getAnswer(0));

		// a phone whose left key reports another code: its game action still goes back
		for (Iterator it = DeviceFactory.getDevice().getButtons().iterator(); it.hasNext();) {
			J2SEButton button = (J2SEButton) it.next();
			if (button.getFunctionalName() == ButtonName.LEFT) {
				Field code = J2SEButton.class.getDeclaredField("keyCode");
				code.setAccessible(true);
				code.setInt(button, 2);
			}
		}
		Phone.keys(new int[] { 2 });
		Phone.waitFor("1/2");
	}
}
