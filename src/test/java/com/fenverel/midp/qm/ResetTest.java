/*
 * Stores a high score and leaves a quiz after one answer. It then checks that No on the reset
 * prompt keeps the Resume entry, while OK removes that entry and empties the high-score table.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.HighScoreTable;

public class ResetTest {

	@Test
	public void okClearsAnswersAndScoresNoKeepsThem() throws Exception {
		Phone.startLicensed();
		HighScoreTable table = new HighScoreTable();
		table.insertEntry(0, 12, "Ann");
		Phone.midlet.saveRecord(5, table);
		Phone.select("Start quiz");
		Phone.waitFor("1/6");
		Phone.keys(new int[] { Canvas.KEY_NUM2 });
		Phone.waitFor("2/6");
		// Leaving the quiz at question two is what makes the menu offer Resume.
		Phone.press("Back");

		Phone.select("Reset to defaults");
		Phone.waitFor("Do you want to reset all settings?");
		Phone.press("No");
		Phone.waitFor("Resume");
		Phone.select("Reset to defaults");
		Phone.waitFor("Do you want to reset all settings?");
		Phone.press("OK");
		// settle waits out the menu rebuild, so the menu read next is the rebuilt one.
		Phone.settle();
		String menu = Phone.waitFor("Start quiz");
		assertTrue(menu, menu.indexOf("Resume") == -1);
		Phone.select("High Scores");
		String scores = Phone.waitFor("Scores");
		assertTrue(scores, scores.indexOf("Ann") == -1);
	}
}
