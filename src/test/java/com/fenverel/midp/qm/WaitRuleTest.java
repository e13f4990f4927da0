package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.ObjectStreamer;
import unnamed.QuestionSet;

public class WaitRuleTest {

	@Test
	public void aWaitRulePausesTheQuizUntilTheAlarm() throws Exception {
		Phone.startLicensed();
		ObjectStreamer out = new ObjectStreamer();
		out.setOutput(null);
		out.writeCompactLong(4);
		out.writeCompactLong(22);
		out.writeObject("Waiting quiz");
		out.writeObject("wait");
		out.writeObject("");
		out.writeObject(null);
		out.writeCompactLong(2);
		String[] questions = { "Q1", "Now?", "", "Yes|No", "1=10", "Q2", "Later?", "", "Yes|No", "1=10,W15" };
		for (int i = 0; i < questions.length; i++) out.writeObject(questions[i]);
		ObjectStreamer in = new ObjectStreamer();
		in.setInput(out.getOutputBytes());
		Phone.midlet.quizInfo = new QuestionSet(in);

		Phone.select("Start quiz");
		Phone.waitFor("Now?");
		Phone.keys(new int[] { Canvas.KEY_NUM1 });
		// MicroEmulator shows the menu after the "Paused until" alert (its setCurrent of a screen is
		// deferred, of an alert not), so the menu is what is seen while the quiz waits
		String paused = Phone.waitFor("Menu");
		assertTrue(paused, Phone.midlet.user.alarm > System.currentTimeMillis());
		String back = Phone.waitFor("Later?", 30);
		assertTrue(back, back.indexOf("2/2") != -1 && Phone.midlet.user.alarm == 0);
	}
}
