package com.fenverel.midp.qm;

import unnamed.QuestionList;
import unnamed.QuestionMaster;
import unnamed.QuestionSet;

public class MusicQM extends QuestionMaster {

	public final int getPriority() {

		return -30;
	}

	public final QuestionList createQuestionList() {

		QuestionList list = new QuestionList();

		list.addElement(new QuestionSet(21, "Music Quiz 1"));

		return list;

	}

	/**
	 * The returned literal must stay equal to this class's package and name.
	 */
	public final String getClassName() {

		return "com.fenverel.midp.qm.MusicQM";
	}

}
