/*
 * Checks that typing star, four ones and pound on the quiz canvas opens the engineer code dialog,
 * which asks for a code and shows the phone code.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EngineerModeTest {

	@Test
	public void lockKeysOnTheCanvasOpenTheCodeDialog() throws Exception {
		Phone.startLicensed();
		Phone.select("Start quiz");
		Phone.waitFor("1/6");
		Phone.keys(new int[] { Canvas.KEY_STAR, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_POUND });
		String dialog = Phone.waitFor("Engineer Mode");
		assertTrue(dialog, dialog.indexOf("Code") != -1 && dialog.indexOf("Phone Code") != -1);
	}
}
