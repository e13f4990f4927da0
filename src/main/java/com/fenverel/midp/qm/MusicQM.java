/*
 * Supplies a QMTrivia variant with priority -30, one cached quiz set (id 21) and its own fully
 * qualified class name.
 */
package com.fenverel.midp.qm;

import java.util.Vector;

import unnamed.QuestionSet;

public class MusicQM extends QMTrivia {

	public final int getPriority() {

		return -30;
	}

	public final Vector getCachedQuizzes() {

		Vector list = new Vector();

		list.addElement(new QuestionSet(21, "Music Quiz 1"));

		return list;

	}

	public final String getClassName() {

		return "com.fenverel.midp.qm.MusicQM";
	}

}
