/*
 * Plays the bundled quiz with RIGHT and a text answer, enters a high-score name, and follows the
 * score screen and league prompt back to the menu. Record 5 is then read to check the stored
 * table's top row.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.HighScoreTable;

public class FinishTest {

	/**
	 * These are the keys for the five choice questions; together with the text answer they make
	 * the 150 of 200 points the test expects.
	 */
	static final int[] RIGHT = { Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM4 };

	@Test
	public void highScoreNameScoreAndStoredTable() throws Exception {
		Phone.startLicensed();
		Phone.playQuiz(RIGHT, "Beethoven");
		Phone.waitFor("New High Score");
		Phone.type("Ann");
		Phone.press("OK");
		String score = Phone.waitFor("You scored 150/200 (75%)");
		assertTrue(score, score.indexOf("WELL DONE") != -1 && score.indexOf("150  Ann") != -1);
		Phone.press("OK");
		String league = Phone.waitFor("Upload score to league table?");
		assertTrue(league, league.indexOf("( ) Yes|(*) No|") != -1);
		Phone.press("OK");
		Phone.waitFor("Start quiz");

		HighScoreTable table = (HighScoreTable) Phone.midlet.loadRecord(5).readObject();
		assertEquals(new Integer(150), ((Vector) table.elementAt(0)).elementAt(0));
		assertEquals("Ann", ((Vector) table.elementAt(0)).elementAt(1));
	}
}
