/*
 * Points HTTP at a closed port, finishes a quiz, uploads the score, and checks the exception
 * dialog and its details. With the phone still unregistered, a zero-score upload then offers the
 * name given before.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UploadFailureTest {

	@Test
	public void withNoServerTheExceptionDialogHasDetails() throws Exception {
		// Binding port 0 gets a free port from the system; closing it leaves nothing listening
		// there, so the upload's connection is refused.
		ServerSocket free = new ServerSocket(0);
		Phone.proxyTo(free.getLocalPort());
		free.close();
		Phone.startLicensed();
		LeagueUploadTest.finishAndUpload("Ann");
		Phone.waitFor("User Registration");
		Phone.press("OK");
		String dialog = Phone.waitFor("Exception");
		assertTrue(dialog, dialog.indexOf("Service unavailable, please try later") != -1);
		Phone.press("Details");
		String details = Phone.waitFor("Details");
		// The details hold the error code and the underlying connection failure.
		assertTrue(details, details.indexOf("ISL3002") != -1 && details.indexOf("Connection refused") != -1);
		Phone.press("OK");

		// still unregistered, with no high score this time: the name given before is offered
		Phone.playQuiz(new int[] { Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1 }, "Bach");
		Phone.waitFor("You scored 0/");
		Phone.press("OK");
		Phone.waitFor("Upload score to league table?");
		Phone.select("Yes");
		Phone.press("OK");
		String form = Phone.waitFor("User Registration");
		assertTrue(form, form.indexOf("Name Ann") != -1);
	}
}
