/*
 * Answers one question, leaves the quiz and resumes it. It then pauses and restarts the MIDlet,
 * checks that Resume still goes back to question two and that the event log grew, and finally
 * checks that Restart quiz clears the answers.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ResumeTest {

	@Test
	public void resumeKeepsThePlaceAcrossARestartAndRestartStartsOver() throws Exception {
		Phone.startLicensed();
		Phone.select("Start quiz");
		Phone.waitFor("1/6");
		Phone.keys(new int[] { Canvas.KEY_NUM2 });
		Phone.waitFor("2/6");
		Phone.press("Back");
		Phone.waitFor("Resume\nRestart quiz");
		Phone.select("Resume");
		Phone.waitFor("2/6");
		Phone.press("Back");
		// The log size taken before the pause and start lets the test see that the restart added
		// entries.
		int logged = Phone.midlet.eventLog.size();

		Phone.restart();
		Phone.waitFor("Resume");
		assertTrue(Phone.midlet.eventLog.size() > logged);
		Phone.select("Resume");
		Phone.waitFor("How many lines does a music staff have?");
		Phone.press("Back");
		Phone.waitFor("Restart quiz");
		Phone.select("Restart quiz");
		String first = Phone.waitFor("1/6");
		assertTrue(first, first.indexOf("First Question") != -1 && Phone.midlet.answers.isEmpty());
	}
}
