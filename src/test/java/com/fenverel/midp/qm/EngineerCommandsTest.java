/*
 * Drives engineer commands on a licensed phone. A view command shows stored licence bytes, and a
 * write command changes the value the next view shows. The uninstall command then removes the
 * licence and shows the phone code and the uninstall code.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.co.zenleza.midp.AbstractMIDlet;

public class EngineerCommandsTest {

	@Test
	public void licenceViewWriteAndUninstall() throws Exception {
		Phone.startLicensed();
		String menu = Phone.waitFor("Menu");
		assertTrue(menu, menu.indexOf("Licence") == -1);

		// Phone.engineer runs the command on a thread of its own, beside the screen the command
		// opens, so this thread can read that screen and dismiss it.
		Phone.engineer("v231");
		String view = Phone.waitFor("Engineer View");
		assertTrue(view, view.indexOf("23  01") != -1);
		Phone.press("OK");
		Phone.waitFor("Menu");

		// Called on this thread, the write command changes the value that the following view shows
		// from 01 to 00.
		Phone.midlet.runEngineerCommand("w2300");
		Phone.engineer("v231");
		view = Phone.waitFor("Engineer View");
		assertTrue(view, view.indexOf("23  00") != -1);
		Phone.press("OK");
		Phone.midlet.runEngineerCommand("l");

		Phone.engineer("ul");
		Phone.waitFor("Uninstall Licence");
		Phone.press("OK");
		String removed = Phone.waitFor("Licence Removed");
		assertTrue(removed, removed.indexOf("Phone Code 1" + Phone.midlet.getPhoneCode()) != -1);
		// The uninstall code shown must equal the four bytes at offset 31 of the licence data,
		// read low byte first.
		assertTrue(removed, removed.indexOf("Uninstall Code " + AbstractMIDlet.readLong(Phone.midlet.data, 31, 4)) != -1);
		assertTrue(removed, !Phone.midlet.isLicensed());
	}
}
