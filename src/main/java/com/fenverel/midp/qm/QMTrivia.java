/*
 * Adds a local high-score table and an optional upload to a server league table on top of the quiz
 * MIDlet base class. The table is stored as record 5 and shown either from the menu (state 1005)
 * or after a quiz, when uploadAnswers scores the answers, asks for a name if the score earns a
 * slot, and asks whether to upload. The upload choice is remembered in bit 0 of the user's custom
 * Integer. A HighScoreTable coming back from the server is shown as the league table.
 */
package com.fenverel.midp.qm;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.AboutForm;
import unnamed.AboutScreen;
import unnamed.HighScoreTable;
import unnamed.ResponseRecord;
import unnamed.ServerClient;
import unnamed.VectorSource;

public abstract class QMTrivia extends QMAbstractMIDlet {

	/**
	 * handleLabel tests incoming labels against this same String object with ==, so the menu
	 * command and the check must keep sharing it.
	 */
	private String highScoresTitle = "High Scores";
	private Command highScoresCommand = new Command(highScoresTitle, Command.SCREEN, 3);

	public final AboutForm getAboutScreen() {
		return new AboutScreen(){
			public final void addExtraInfo(Form frm) {
				frm.append(new StringItem(null, "\n  Question Master\n  " + QMTrivia.this.getPhoneCode()));
			}
		};
	}
	
	public final String getItemNoun() {
		return "quiz";
	}

	public final ServerClient createSyncClient() {
		return new VectorSource(getCachedQuizzes());
	}

	/**
	 * The high-scores menu entry exists only while the licence is validated, and is removed again
	 * when it is not.
	 */
	public final void setLicenceCommands(boolean validated) {
		super.setLicenceCommands(validated);
		if (!validated) {
			removeMenuCommand(highScoresCommand);
		} else {
			addMenuCommand(highScoresCommand);
		}
	}

	public final boolean handleLabel(String label) {
		boolean handled = true;
		if (label == highScoresTitle) {
			// switch to the high score display state
			state = 1005;
		} else {
			handled = super.handleLabel(label);
		}
		return handled;
	}

	/**
	 * State 1005 shows the stored high scores once and then moves to state 1, so the screen is not
	 * rebuilt on the next pass; every other state goes to the base class.
	 */
	public final void processState(long stateNum) throws Throwable {
		switch (state) {
		case 1005:
			HighScoreTable table = loadHighScores();
			showScores("Scores",new Vector(),"High Scores",table);
			state = 1;
			break;
		default:
			super.processState(stateNum);
			break;
		}
	}

	abstract public Vector getCachedQuizzes();


	/**
	 * Bit 0 of custom starts clear, so a new user's league-upload choice defaults to "No".
	 */
	public final ResponseRecord createUser() throws Exception {
		ResponseRecord data = new ResponseRecord();
		data.custom = new Integer(0);
		return data;
	}

	/**
	 * The order is: score the answers, offer a high-score entry, show the result, ask about
	 * uploading, then upload. The finally block always clears the answers, even when a step
	 * throws.
	 */
	public final void uploadAnswers() throws Exception {
		String name = "";
		try {
			int[] total = answers.computeTotals(quizInfo,quizInfo.getOrder().size());
			int score = total[0];
			int max = total[1];
			HighScoreTable table = loadHighScores();
			// A slot of -1 means the score does not earn a place in the local table.
			int slot = table.findSlot(score);
			if (slot != -1) {
				// NEW HIGH SCORE
				TextField field = new TextField("Name", user.userName, 16,
						TextField.ANY);
				showForm("New High Score", new Item[] { field });
				// name stays empty when no slot was earned, and a blank name leaves the table
				// unsaved.
				name = field.getString();
				if (name.trim().length() > 0) {
					table.insertEntry(slot, score, name);
					saveRecord(5, table);
				}
			}

			Vector items = new Vector();
			int percent = 0;
			if (max > 0) {
				// This rounds half up in integer arithmetic: 7 of 9 gives 1400/9 = 155, then (155
				// + 1) / 2 = 78; 1 of 8 gives (25 + 1) / 2 = 13.
				percent = (200 * score / max + 1) / 2;
			}
			if (slot != -1 && percent > 40) {
				items.addElement(new StringItem(null, "WELL DONE - a new high score!\n"));
			}
			items.addElement(new StringItem(null, "You scored " + score + "/"
					+ max + " (" + percent + "%)\n\n"));
			showScores("Score",items,"High Scores",table);
			ChoiceGroup options = new ChoiceGroup("Upload score to league table?",
					ChoiceGroup.EXCLUSIVE, new String[] { "Yes", "No" }, null);
			int i = 0;
			// Bit 0 of the user's custom Integer holds the last upload choice; null counts as 0.
			Object custom = user.custom;
			if (custom != null) {
				i = ((Integer) custom).intValue();
			}
			boolean select = false;
			if ((i & 0x01) > 0) {
				select = true;
			}
			options.setSelectedIndex(
					select ? 0 : 1, true);
			showForm("League Table", new Item[] {
					options,
					new StringItem(null,
							"This requires transmission of data which may incur a small charge") });
			boolean newSelected = options.isSelected(0);
			if (newSelected != select) {
				// The bit is flipped only when the choice changes, and the XOR leaves the other
				// bits as they were.
				user.custom = new Integer(i ^ 0x01);
			}
			if (newSelected) { // do the upload and membership registration.
								// (data sent)
				if (user.userId == -1) {
					// A user with id -1 is registered first, under the name typed for the high
					// score; with none typed, the name the user already has is offered.
					if (name.trim().length() > 0) user.userName = name;
					registerUser(user);
				}
				answers.setLabel(score,name);
				showObject(syncClient.sendAnswers(user,answers, eventLog, "Uploading Score"));
			}
		} finally {
			showStatus(" ");
			clearAnswers();
		}
	}

	/**
	 * Any failure to read or cast record 5 yields a fresh, empty table instead of an error.
	 */
	private HighScoreTable loadHighScores() {
		HighScoreTable table = null;
		try {
			table = (HighScoreTable)loadRecord(5).readObject();
		} catch (Throwable thr) {
			table = new HighScoreTable();
		}
		return table;
	}

	/**
	 * Each table row is a Vector holding an Integer score and a name. Rows with a score of 0 or
	 * less are skipped, and "None" appears only when the table has no rows at all.
	 */
	private static void appendScoreRows(Vector itemList, String title, HighScoreTable table) {
		itemList.addElement(new StringItem(null, title + "\n"));
		int size = table.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Vector sv = (Vector) table.elementAt(i);
				int score = ((Integer)sv.elementAt(0)).intValue();
				if (score > 0) { // only show used slots
					String scoreTxt = "" + score;
					// This pads to width 2, so 7 becomes " 7" and 12 stays "12".
					while (scoreTxt.length() < 2) { // left padding
						scoreTxt = " " + scoreTxt;
					}
					itemList.addElement(new StringItem(null, scoreTxt + "  "
							+ sv.elementAt(1) + "\n"));
				}
			}
		} else {
			itemList.addElement(new StringItem(null, "None"));
		}
	}
	
	/**
	 * Every element must be an Item, or the cast throws.
	 */
	public static Item[] toItemArray(Vector v) {
		Item[] ii = new Item[v.size()];
		for (int i=0;i<ii.length; i++) {
			ii[i] = (Item)v.elementAt(i);
		}
		return ii;
	}
	
	/**
	 * Only a HighScoreTable is shown as the league table; any other object goes to the base class.
	 */
	public final void showObject(Object o) {
		Vector itemList = new Vector();
		if (o instanceof HighScoreTable) {
			showScores("League",itemList,"League Table",(HighScoreTable)o);
		} else {
			super.showObject(o);
		}
	}
	
	/**
	 * The quiz title is taken from quizInfo, so a current quiz must be set before this is called.
	 */
	private void showScores(String prefix, Vector itemList, String title, HighScoreTable table) {
		appendScoreRows(itemList,quizInfo.title + "\n" + title ,table);
		showForm(prefix, toItemArray(itemList));
	}

}
