package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import quizserver.QuizServer;
import unnamed.ResultSet;

public class LeagueUploadTest {

	/** Finishes the quiz, all right, under this high-score name (null keeps the offered one). */
	static String finish(String name) throws Exception {
		Phone.playQuiz(FinishTest.RIGHT, "Bach");
		Phone.waitFor("New High Score");
		if (name != null) Phone.type(name);
		Phone.press("OK");
		Phone.waitFor("You scored");
		Phone.press("OK");
		return Phone.waitFor("Upload score to league table?");
	}

	static void finishAndUpload(String name) throws Exception {
		finish(name);
		Phone.select("Yes");
		Phone.press("OK");
	}

	@Test
	public void registersUploadsAndSuggestsAFreeName() throws Exception {
		QuizServer server = new QuizServer(0);
		Phone.proxyTo(server.getPort());
		Phone.startLicensed();
		finishAndUpload("Ann");
		Phone.waitFor("User Registration");
		Phone.press("OK");
		String league = Phone.waitFor("150  Ann");
		assertTrue(league, league.startsWith("League\nMusic Quiz 1\nLeague Table"));
		Phone.press("OK");

		// the uploaded answers are not kept on the phone
		Phone.waitFor("Start quiz");
		assertTrue(new ResultSet(Phone.midlet.loadRecord(3)).isEmpty());

		// the choice is remembered; a new player (after a reset) asks for a taken name
		Phone.select("Reset to defaults");
		Phone.waitFor("Do you want to reset all settings?");
		Phone.press("OK");
		Phone.settle();
		finishAndUpload("Ann");
		Phone.waitFor("User Registration");
		Phone.press("OK");
		String again = Phone.waitFor("Ann is already in use. Please accept this suggestion or try another");
		assertTrue(again, again.indexOf("Name Ann2") != -1);
		Phone.press("OK");
		league = Phone.waitFor("League Table");
		assertTrue(league, league.indexOf("150  Ann") != league.lastIndexOf("150  Ann"));
		Phone.press("OK");

		Phone.waitFor("Start quiz");
		String choice = finish(null);
		assertTrue(choice, choice.indexOf("(*) Yes|( ) No|") != -1);
		server.stop();
	}
}
