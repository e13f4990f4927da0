/*
 * Saves a two-entry high-score table into record 5, then checks that the High Scores screen shows
 * it under the set name with the higher score first.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HighScoreTable;

public class HighScoresTest {

	@Test
	public void menuShowsOnlyTheUsedSlotsUnderTheTitle() throws Exception {
		Phone.startLicensed();
		HighScoreTable table = new HighScoreTable();
		table.insertEntry(0, 7, "Bo");
		table.insertEntry(0, 12, "Ann");
		Phone.midlet.saveRecord(5, table);
		Phone.select("High Scores");
		String scores = Phone.waitFor("Scores");
		assertTrue(scores, scores.startsWith("Scores\nMusic Quiz 1\nHigh Scores\n"));
		assertTrue(scores, scores.indexOf("12  Ann") < scores.indexOf(" 7  Bo"));
		// Each printed row holds one double space, so two separators mean the empty slots of the
		// six-slot table are not listed.
		assertEquals(scores, 2, scores.split("  ").length - 1);
	}
}
