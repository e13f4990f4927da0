package com.fenverel.midp.qm;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.QuizCanvas;

/**
 * Works the Music Quiz in MicroEmulator's headless phone inside the test JVM, as a user does: it
 * reads the current screen, fires its commands, selects entries, fills text fields and presses
 * keys. The emulator starts once a JVM, so each test class runs in a JVM of its own.
 */
public final class Phone {

	public static MusicQM midlet;
	private static Displayable done;

	/** Starts the MIDlet (memory record store) and waits for it. */
	public static MusicQM start() throws Exception {
		// the suite's attributes, from the manifest the build puts in the jar
		final String jad = "target/classes/META-INF/MANIFEST.MF";
		Thread t = new Thread() {
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
						"--propertiesjad", jad, MusicQM.class.getName() });
			}
		};
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 400 && !(MIDletBridge.getCurrentMIDlet() instanceof MusicQM); i++) {
			Thread.sleep(50);
		}
		midlet = (MusicQM) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts the MIDlet and goes behind the licence check by its own engineer command. */
	public static MusicQM startLicensed() throws Exception {
		start();
		waitFor("Information");
		midlet.runEngineerCommand("l");
		press("OK");
		waitFor("Welcome to Music Quiz");
		press("OK");
		settle();
		waitFor("Menu");
		return midlet;
	}

	/**
	 * Waits as long as a person would: a (re)started MIDlet's worker thread rebuilds the menu
	 * about a second after its start-up messages, and drops what was chosen before.
	 */
	public static void settle() throws Exception {
		Thread.sleep(1600);
	}

	/** Points the phone's HTTP requests at a port of this machine. */
	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Waits, five seconds at most, for the MIDlet to end. */
	public static void waitForEnd() throws Exception {
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(50);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		return display() == null ? null : display().getCurrent();
	}

	/** What the screen shows: title, items, list entries or alert text, and command labels. */
	public static String text(Displayable d) {
		StringBuffer sb = new StringBuffer();
		if (d == null) return "";
		if (d.getTitle() != null) sb.append(d.getTitle()).append('\n');
		if (d instanceof Alert) sb.append(((Alert) d).getString()).append('\n');
		if (d instanceof List) {
			for (int i = 0; i < ((List) d).size(); i++) sb.append(((List) d).getString(i)).append('\n');
		}
		if (d instanceof Form) {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				Item item = f.get(i);
				if (item.getLabel() != null) sb.append(item.getLabel()).append(' ');
				if (item instanceof StringItem) sb.append(((StringItem) item).getText());
				if (item instanceof TextField) sb.append(((TextField) item).getString());
				if (item instanceof ChoiceGroup) {
					ChoiceGroup g = (ChoiceGroup) item;
					for (int j = 0; j < g.size(); j++) sb.append(g.isSelected(j) ? "(*) " : "( ) ").append(g.getString(j)).append('|');
				}
				sb.append('\n');
			}
		}
		if (d instanceof QuizCanvas) sb.append(paint((QuizCanvas) d));
		Vector commands = commands(d);
		for (int i = 0; i < commands.size(); i++) sb.append('[').append(((Command) commands.elementAt(i)).getLabel()).append(']');
		return sb.toString();
	}

	/** The strings the canvas draws. */
	public static String paint(QuizCanvas c) {
		final StringBuffer sb = new StringBuffer();
		c.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				sb.append(s).append('\n');
			}

			public void setColor(int rgb) {
			}

			public void setGrayScale(int value) {
			}

			public void setFont(Font font) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawLine(int x1, int y1, int x2, int y2) {
			}
		});
		return sb.toString();
	}

	/** Waits for a screen, other than the one last acted on, whose text holds the given text. */
	public static String waitFor(String expected) throws Exception {
		return waitFor(expected, 15);
	}

	public static String waitFor(String expected, int seconds) throws Exception {
		String seen = "";
		for (int i = 0; i < seconds * 20; i++) {
			Displayable d = current();
			if (d != done || d instanceof Canvas) {
				seen = text(d);
				// the canvas wraps long lines
				if (seen.indexOf(expected) != -1 || seen.replace("\n", "").indexOf(expected) != -1) {
					done = null;
					return seen;
				}
			}
			Thread.sleep(50);
		}
		fail("waited for \"" + expected + "\", the screen shows:\n" + seen);
		return null;
	}

	static Vector commands(Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector) m.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Fires the current screen's command with this label. */
	public static void press(String label) throws Exception {
		Displayable d = current();
		Vector commands = commands(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				done = d;
				display().commandAction(c, d);
				// the worker thread sees a closed dialog within half a second, and then takes
				// the next choice: no person is quicker
				Thread.sleep(600);
				return;
			}
		}
		fail("no command " + label + " on\n" + text(d));
	}

	/** Chooses an entry: in a menu list it runs it; in a form it selects it in the choice group. */
	public static void select(String entry) throws Exception {
		waitFor(entry);
		Displayable d = current();
		if (d instanceof List) {
			List list = (List) d;
			for (int i = 0; i < list.size(); i++) {
				if (list.getString(i).equals(entry)) {
					list.setSelectedIndex(i, true);
					done = d;
					display().commandAction(List.SELECT_COMMAND, d);
					return;
				}
			}
		} else {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				if (f.get(i) instanceof ChoiceGroup) {
					ChoiceGroup g = (ChoiceGroup) f.get(i);
					for (int j = 0; j < g.size(); j++) {
						if (g.getString(j).equals(entry)) {
							g.setSelectedIndex(j, true);
							return;
						}
					}
				}
			}
		}
		fail("no entry " + entry + " on\n" + text(d));
	}

	/** Fills the current form's text field. */
	public static void type(String value) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (f.get(i) instanceof TextField) {
				((TextField) f.get(i)).setString(value);
				return;
			}
		}
		fail("no text field on\n" + text(f));
	}

	/** Runs an engineer command as the MIDlet's code dialog does, beside the screens it opens. */
	public static void engineer(final String command) {
		new Thread() {
			public void run() {
				try {
					midlet.runEngineerCommand(command);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The phone stops the MIDlet and starts it again (pauseApp, startApp). */
	public static void restart() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		settle();
	}

	/** Answers the bundled quiz from the menu: the five choice questions, then the text one. */
	public static void playQuiz(int[] choices, String text) throws Exception {
		select("Start quiz");
		waitFor("Which instrument has 88 keys?");
		keys(choices);
		waitFor("Who composed the Moonlight Sonata?");
		type(text);
		press("OK");
	}

	/** Presses keys on the quiz canvas, which the phone paints before each key. */
	public static void keys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			QuizCanvas c = (QuizCanvas) current();
			paint(c);
			display().keyPressed(codes[i]);
			Thread.sleep(100);
		}
	}
}
