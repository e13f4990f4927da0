/*
 * Starts without a licence and goes through the notice and the welcome screen to the licence key
 * dialog. It checks that Back and an invalid key both lead back to that dialog, and that Exit ends
 * the MIDlet.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LicenceGateTest {

	@Test
	public void licenceDialogComesBackUntilAKeyIsGiven() throws Exception {
		Phone.start();
		Phone.waitFor("Information");
		Phone.press("OK");
		Phone.waitFor("Welcome");
		Phone.press("OK");
		String dialog = Phone.waitFor("Licence Key");
		// The dialog shows the phone code with a leading 1.
		assertTrue(dialog, dialog.indexOf("Phone Code  1" + Phone.midlet.getPhoneCode()) != -1);
		Phone.press("Back");
		Phone.waitFor("Licence Key");
		Phone.type("not a key");
		Phone.press("OK");
		Phone.waitFor("Invalid Licence Key!");
		Phone.press("OK");
		Phone.waitFor("Licence Key");
		Phone.press("Exit");
		Phone.waitForEnd();
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
