/*
 * Opens About from the licensed menu, checks that its text holds the app name with version, the
 * build stamp and the phone code under the Question Master line, then returns to the menu.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

	@Test
	public void showsNameVersionBuildDateAndPhoneCode() throws Exception {
		Phone.startLicensed();
		Phone.select("About");
		String about = Phone.waitFor("About");
		assertTrue(about, about.indexOf("Music Quiz v1.0.0") != -1);
		assertTrue(about, about.indexOf("2006-07-17 11:08") != -1);
		assertTrue(about, about.indexOf("Question Master\n  " + Phone.midlet.getPhoneCode()) != -1);
		Phone.press("Back");
		Phone.waitFor("Menu");
	}
}
