/*
 * Starts an unlicensed MIDlet and checks the not-licenced notice, the welcome screen and the full
 * menu order, which includes Licence because no licence is installed.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsNoticeWelcomeThenMenu() throws Exception {
		Phone.start();
		String notice = Phone.waitFor("Information");
		assertTrue(notice, notice.indexOf("This application is not yet licenced") != -1);
		Phone.press("OK");
		Phone.waitFor("Welcome to Music Quiz");
		Phone.press("OK");
		String menu = Phone.waitFor("Menu");
		assertTrue(menu, menu.indexOf("Start quiz\nNew quiz\nReset to defaults\nAbout\nLicence\nHigh Scores\nExit") != -1);
	}
}
