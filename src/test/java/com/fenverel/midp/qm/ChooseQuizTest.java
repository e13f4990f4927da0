/*
 * Chooses New quiz from the licensed menu, checks that the selector lists the bundled set already
 * selected, and checks that OK opens that set's first question on the quiz canvas.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChooseQuizTest {

	@Test
	public void newQuizListsTheSetAndOpensIt() throws Exception {
		Phone.startLicensed();
		Phone.select("New quiz");
		String selector = Phone.waitFor("Select quiz");
		assertTrue(selector, selector.indexOf("(*) Music Quiz 1") != -1);
		Phone.press("OK");
		String canvas = Phone.waitFor("Which instrument has 88 keys?");
		assertTrue(canvas, canvas.indexOf("1/6") != -1 && canvas.indexOf("Piano") != -1);
	}
}
