package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class UploadFailureTest {

	@Test
	public void withNoServerTheExceptionDialogHasDetails() throws Exception {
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
		assertTrue(details, details.indexOf("ISL3002") != -1 && details.indexOf("Connection refused") != -1);
	}
}
