/*
 * Plays the bundled quiz through its last, text question and checks that the typed text is stored
 * as the answer at index 5.
 */
package com.fenverel.midp.qm;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TextQuestionTest {

	@Test
	public void textFieldTakesTheAnswerAndTheQuizMovesOn() throws Exception {
		Phone.startLicensed();
		Phone.playQuiz(new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM4 }, "Beethoven");
		Phone.waitFor("New High Score");
		assertEquals("Beethoven", Phone.midlet.answers.getAnswer(5));
	}
}
