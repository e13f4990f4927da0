/*
 * Checks that No on the exit confirmation returns to the menu, while OK ends the MIDlet so the
 * emulator no longer reports it as the current one.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void noReturnsToTheMenuOkEnds() throws Exception {
		Phone.startLicensed();
		Phone.select("Exit");
		Phone.waitFor("Exit Music Quiz?");
		Phone.press("No");
		Phone.waitFor("Start quiz");
		Phone.select("Exit");
		Phone.waitFor("Exit Music Quiz?");
		Phone.press("OK");
		Phone.waitForEnd();
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
