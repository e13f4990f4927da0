/*
 * Shows one quiz question at a time on a canvas, with its choices in the question's random order,
 * a status line, a scrollbar and an optional hint, and records answers as the user moves through
 * the quiz. The constructor takes the session, quiz and answer set from the midlet, starts at the
 * session's stored question index and calls loadQuestion. paint gets wrapped text from buildLines,
 * which caches it per question position. Keys and commands change the selection or hint and call
 * moveToQuestion, which stores the answer, picks the next index, writes it to the session and
 * loads that question; text questions go to the midlet as a pending TextField dialog.
 */
package unnamed;

import com.fenverel.midp.qm.QMAbstractMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class QuizCanvas extends Canvas implements CommandListener {

    /**
     * Captured by show(); the alert raised when registering a wait time fails returns to this
     * screen.
     */
    private Displayable previousScreen;
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command helpCommand = new Command("Help", Command.SCREEN, 1);
    private Command okCommand = new Command("OK", Command.OK, 1);
    private QMAbstractMIDlet midlet;
    private ResponseRecord session;
    private QuestionSet quiz;
    private Vector questionIds;
    private Vector choiceIndexes;
    private ResultSet answers;
    private Question currentQuestion;
    /**
     * Displayed position of the highlighted choice, from firstChoice to lastChoice, or -1 when
     * nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Non-null only for a text question; paint then draws nothing and the answer is edited in the
     * midlet's pending dialog instead.
     */
    private String textAnswer;
    /**
     * Range of displayed positions for the current question, copied from its minValue and maxValue
     * on each paint.
     */
    private int firstChoice;
    private int lastChoice;
    /**
     * Lowest index moveToQuestion will step back to.
     */
    private int minQuestion = 0;
    private int questionCount;
    private int questionIndex;
    private int lcdWidth;
    private int lcdHeight;
    private String hint;
    /**
     * Number of the first choice drawn; -1 also draws the question label above the choices.
     */
    private int scrollOffset = 0;
    private Vector questionLines;
    private Vector choiceLines;
    /**
     * Maps a question position to its {label lines, choice lines} pair, filled by buildLines.
     */
    private Hashtable lineCache;

    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font highlightFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * The session's questionId is used directly as an index into the quiz order, so it must be
     * below the order's size.
     */
    public QuizCanvas(QMAbstractMIDlet midlet) {
        this.midlet = midlet;

        this.session = this.midlet.user;
        this.quiz = this.midlet.quizInfo;
        this.answers = midlet.answers;

        this.questionIds = this.quiz.getOrder();
        this.questionCount = this.questionIds.size();

        this.lineCache = new Hashtable(10);

        this.questionIndex = this.session.questionId;
        this.currentQuestion = this.quiz.getQuestion(getQuestionId(this.questionIndex));

        loadQuestion();
    }

    /**
     * Remembers the displayable being replaced before navigating, so a later error alert can
     * return to it.
     */
    public final void show() {
        this.previousScreen = this.midlet.displayable;
        this.setCommandListener(this);

        this.midlet.navigateTo(this);
    }

    public final void paint(Graphics g) {
        if (this.textAnswer != null) {
            return;
        }

        this.lcdWidth = getWidth();
        this.lcdHeight = getHeight();

        final int sideMargin = 2;
        final int mediumPad = 5;

        final int idealWidth = lcdWidth - (2 * sideMargin);

        // Refreshed on every paint; getChoiceId in moveToQuestion reads it, so a selection is
        // mapped through the order of the last painted question.
        this.choiceIndexes = this.currentQuestion.getRandomOrder();

        // Width kept left of the choice text for the check mark at x 2 and the number at x 10,
        // plus padding.
        final int selectionTextWidth = 10 + plainFont.charWidth('4') + mediumPad;
        final int choiceWidth = idealWidth - selectionTextWidth;
        // Rows are spaced two pixels closer than the highlight font height.
        final int lineHeight = highlightFont.getHeight() - 2;
        boolean loop = true;

        try {
            this.firstChoice = this.currentQuestion.minValue;
            this.lastChoice = this.currentQuestion.maxValue;

            Vector[] lines = this.buildLines(this.questionIndex, idealWidth, choiceWidth);
            this.questionLines = lines[0];
            this.choiceLines = lines[1];

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, lcdWidth, lcdHeight);
            g.setColor(0x000000);

            // Make sure we scroll the current choice into view
            if (selectedIndex < scrollOffset) {
                // With nothing selected this becomes -1, so the question label is drawn again.
                scrollOffset = selectedIndex;
            }

            int slabLength = 0;
            int y = 0;

            if (this.hint != null) {
                g.setFont(boldFont);

                String hint = this.hint;
                if (hint.length() > 0) {
                    Vector hintLines = wrapText(boldFont, idealWidth, hint);
                    y = drawLines(g, 1, 0, lineHeight, hintLines);

                    // While a hint is shown only OK is offered; OK, an arrow key or a forward or
                    // back key clears it.
                    addCommand(this.okCommand);
                    removeCommand(this.backCommand);
                    removeCommand(this.helpCommand);
                } else {
                    // Ignore zero length hint strings
                    this.hint = null;
                }
            }
            if (this.hint == null) {
                this.addCommand(this.backCommand);
                this.addCommand(this.helpCommand);

                this.removeCommand(this.okCommand);

                int slabIndex;

                // Count of displayed positions, used to place the scrollbar thumb.
                int visibleChoices = 1 + this.lastChoice - this.firstChoice;

                // Only the first three totals are used, as award, maximum award and percentage for
                // the status line.
                int[] scores = this.answers.computeTotals(this.quiz, this.questionIndex);
                int award = scores[0];
                int maxAward = scores[1];
                int pointPercent = scores[2];
                StringBuffer sb = new StringBuffer();
                if (maxAward > 0) {
                    sb.append(" Points ");
                    sb.append(pointPercent);
                    sb.append("  Score ");
                    sb.append(award);
                    sb.append("/");
                    sb.append(maxAward);
                } else {
                    sb.append(" Points ");
                    sb.append(pointPercent);
                    sb.append("  First Question");
                }

                // For index 2 of 10 with totals 5, 8 and 40 this reads "3/10 Points 40  Score
                // 5/8".
                String status =
                        (this.questionIndex + 1) + "/" +
                        this.questionCount +
                        sb.toString();

                g.setFont(smallFont);

                g.drawString(status, 0, 0, Graphics.TOP | Graphics.LEFT);

                // y is always 0 here, since a drawn hint keeps this branch from running; content
                // starts below the status line.
                int top = y + smallFont.getHeight();

                y = top;

                // Repeat, scrolling down one choice at a time, until the selected choice fits on screen
                while (loop) {
                    loop = false;

                    y = top;

                    // The question label is drawn only when scrolled fully to the top.
                    if (this.scrollOffset == -1) {
                        g.setFont(boldFont);

                        y = drawLines(g, 1, y, lineHeight, this.questionLines);
                    }

                    for (int i = this.firstChoice; i <= this.lastChoice; i++) {
                        g.setFont(plainFont);

                        // Choices numbered below scrollOffset are scrolled off the top and
                        // skipped.
                        if (i >= this.scrollOffset) {
                            // Wrapped lines of the choice shown at position i
                            Vector cl = (Vector) this.choiceLines.elementAt(i - firstChoice);

                            if (this.selectedIndex == i) {
                                g.setColor(0xCCCCFF);
                                g.setFont(highlightFont);
                                g.drawString("" + i, 10, y, Graphics.TOP | Graphics.LEFT);

                                CheckIcon.drawCheck(g, 2, y);

                                // Bottom edge of the selected choice's text block.
                                int ll = cl.size() * lineHeight + y;

                                g.setColor(0x0000FF);
                                g.fillRect(selectionTextWidth - 2, y + 2, choiceWidth + 1, ll - y + 1);
                                g.setColor(0xFFFFFF);
                                // If the selected choice runs off the bottom and is not already
                                // the first one drawn, scroll down one choice, blank the area and
                                // redraw; the y > top test ends the loop when one choice is taller
                                // than the screen.
                                if (ll > lcdHeight && y > top) {
                                    this.scrollOffset++;
                                    loop = true;
                                    g.setColor(0xFFFFFF);
                                    g.fillRect(0, top, lcdWidth, lcdHeight - top);
                                    break;
                                }
                            } else {
                                g.setColor(0x000000);
                                g.drawString("" + i, 10, y, Graphics.TOP | Graphics.LEFT);
                            }
                            y = drawLines(g, selectionTextWidth, y, lineHeight, cl);
                        }
                    }
                }

                // The scrollbar track is inset five pixels at top and bottom.
                final int scrollRegionTop = top + 5;
                final int scrollRegionHeight = lcdHeight - 5 - scrollRegionTop;

                // Draw scrollbar
                g.setGrayScale(128);
                g.fillRect(idealWidth, scrollRegionTop, 3, scrollRegionHeight);
                // With positions 1 to 4 and position 2 selected, slabIndex is 2, so in a 100-pixel
                // track the thumb centre is 10 + 80 * 2 / 4 = 50 pixels down; with nothing
                // selected it is 10 pixels down.
                slabIndex = 1 + this.selectedIndex - this.firstChoice;
                if (slabIndex < 1) {
                    slabIndex = 0;
                }
                slabLength = 10;     // In pixels
                int slabTop = scrollRegionTop;
                if (visibleChoices > 1) {
                    slabTop += slabLength + (scrollRegionHeight - (2 * slabLength)) * slabIndex / visibleChoices;
                }
                g.setColor(0x0000FF);
                // The thumb is 21 pixels tall, centred on slabTop.
                g.fillRect(idealWidth, slabTop - slabLength, 3, 1 + (2 * slabLength));
                g.setColor(0xFFFFFF);
                // Make scroll thumb stand out from the scroll bar
                g.drawLine(idealWidth, slabTop - slabLength - 1, idealWidth + 3 - 1, slabTop - slabLength - 1);
                g.drawLine(idealWidth, slabTop + slabLength + 1, idealWidth + 3 - 1, slabTop + slabLength + 1);
                // If there is a next question, then prepare its display lines in advance
                if (this.questionIndex + 1 < this.questionIds.size()) {
                    this.buildLines(this.questionIndex + 1, idealWidth, choiceWidth);
                }
            }
        } catch (Throwable t) {
            // Any error while painting is reported in an alert and sends the midlet back to its
            // main screen.
            t.printStackTrace();
            this.midlet.showAlert(AlertType.ERROR, "QAS paint got, " + t);
            this.exit();
        }
    }

    /**
     * Returns the wrapped label and choice lines for a question position, building them once; the
     * cache key is the position only, so later calls with other widths get the first result. Entry
     * i of the choice lines holds the text of choice minValue + order[i], in displayed order.
     */
    private Vector[] buildLines(int position, int labelWidth, int choiceWidth) {
        Vector[] result;
        Integer key = new Integer(position);
        result = (Vector[]) lineCache.get(key);
        if (result == null) {
            Vector order;
            Question question = quiz.getQuestion(getQuestionId(position));
            order = question.getRandomOrder();
            int minValue = question.minValue;
            int maxValue = question.maxValue;
            String label = question.label;
            Vector questionLines = wrapText(boldFont, labelWidth, label);
            Vector choiceLines = new Vector();
            for (int i = 0; i <= maxValue - minValue; i++) {
                // Fetch text using original choice index
                String t = question.getChoice(minValue + ((Integer) order.elementAt(i)).intValue());
                Vector lines = wrapText(highlightFont, choiceWidth, t);

                choiceLines.addElement(lines);
            }

            result = new Vector[]{questionLines, choiceLines};
            lineCache.put(key, result);
        }

        return result;
    }

    /**
     * Maps a position in the quiz order to a question id.
     */
    private int getQuestionId(int questionIndex) {
        return ((Integer) questionIds.elementAt(questionIndex)).intValue();
    }

    /**
     * Maps an offset from firstChoice to the original choice offset through the random order.
     */
    private int getChoiceId(int choiceIndex) {
        return ((Integer) choiceIndexes.elementAt(choiceIndex)).intValue();
    }

    /**
     * Greedy wrap: characters are added until the line is wider than realWidth, then it ends after
     * the last space seen, keeping that space, or before the overflowing character if there is
     * none. With room for five characters, "ab cdefgh" gives "ab ", "cdefg" and "h".
     */
    private static Vector wrapText(final Font font, final int realWidth, final String val) {
        Vector lines = new Vector();

        final int strLen = val.length();
        final char SPACE = ' ';
        int lineStart = 0;
        int lastSpace = -1;
        int lineEnd = 0;

        while (lineEnd < strLen) {
            char ch;

            if ((ch = val.charAt(lineEnd++)) == SPACE) {
                // Skip spaces at the start of a line
                if (lineEnd == 1 + lineStart) {
                    lineStart++;
                    continue;
                }
                lastSpace = lineEnd - 1;
            }

            int w = font.substringWidth(val, lineStart, lineEnd - lineStart);
            if (w > realWidth) {
                if (lastSpace == -1) {
                    // No space on this line, so break mid-word
                    lineEnd--;
                } else {
                    lineEnd = lastSpace + 1;
                }
                lines.addElement(val.substring(lineStart, lineEnd));
                lineStart = lineEnd;
                lastSpace = -1;
            }
        }
        // Adds the remaining tail; empty input yields an empty vector.
        if (lineEnd - lineStart > 0) {
            lines.addElement(val.substring(lineStart, lineEnd));
        }

        return lines;
    }

    /**
     * Returns the y just below the last drawn line, so callers can stack blocks.
     */
    private static int drawLines(Graphics g, int x, int y, int lineHeight, Vector lines) {
        // Draw each line one lineHeight below the previous one
        for (int i = 0; i < lines.size(); i++) {
            String sub = (String) lines.elementAt(i);
            g.drawString(sub, x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
        return y;
    }

    /**
     * Every key is passed to the midlet's lock handling and logged before it is interpreted.
     */
    public final void keyPressed(int keyCode) {
        this.midlet.handleLockKey(keyCode);

        this.midlet.eventLog.writeKeyCode(keyCode);

        // Map game actions onto the negative key codes handled below
        if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
            // Non-digit keys become -1 up, -2 down, -3 left, -4 right or -5 fire by game action;
            // keys with no such action keep their code.
            int ga = getGameAction(keyCode);
            switch (ga) {
                case Canvas.UP:
                    keyCode = -1;
                    break;
                case Canvas.LEFT:
                    keyCode = -3;
                    break;
                case Canvas.RIGHT:
                    keyCode = -4;
                    break;
                case Canvas.DOWN:
                    keyCode = -2;
                    break;
                case Canvas.FIRE:
                    keyCode = -5;
                    break;
            }
        }
        switch (keyCode) {
            // A visible hint is dismissed first; otherwise the current prompt becomes the hint and
            // the quiz moves forward, so a non-empty prompt is painted whether or not the index
            // changed.
            case KEY_POUND:
            case -5:
            case -4:
                if (this.hint != null) {
                    this.hint = null;
                } else {
                    this.hint = currentQuestion.prompt;
                    moveToQuestion(1);
                }

                break;

            // Same as forward, but moving back.
            case -3:
                if (this.hint != null) {
                    this.hint = null;
                } else {
                    this.hint = currentQuestion.prompt;
                    moveToQuestion(-1);
                }

                break;

            // Down cycles none, firstChoice, each next position, lastChoice, then none again; up
            // cycles the other way.
            case -2:
                this.hint = null;
                if (selectedIndex > -1 && selectedIndex < lastChoice) {
                    selectChoice(selectedIndex + 1);
                } else if (selectedIndex == lastChoice) {
                    selectChoice(-1);
                } else {
                    selectChoice(firstChoice);
                }
                break;

            case -1:
                this.hint = null;
                if (selectedIndex > firstChoice) {
                    selectChoice(selectedIndex - 1);
                } else if (selectedIndex == firstChoice) {
                    selectChoice(-1);
                } else {
                    selectChoice(lastChoice);
                }
                break;

            // A digit selects that displayed number and moves forward only when it lies in range;
            // otherwise the key only repaints.
            case KEY_NUM0:
                if (selectChoice(0)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM1:
                if (selectChoice(1)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM2:
                if (selectChoice(2)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM3:
                if (selectChoice(3)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM4:
                if (selectChoice(4)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM5:
                if (selectChoice(5)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM6:
                if (selectChoice(6)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM7:
                if (selectChoice(7)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM8:
                if (selectChoice(8)) {
                    moveToQuestion(1);
                }
                break;

            case KEY_NUM9:
                if (selectChoice(9)) {
                    moveToQuestion(1);
                }
                break;
        }

        this.repaint();
    }

    /**
     * Detaches this listener and returns the midlet to its main screen.
     */
    private void exit() {
        this.setCommandListener(null);
        this.midlet.resetToMain();
    }

    /**
     * Logs the command type; Help shows the prompt, or default text if it is empty, until
     * dismissed.
     */
    public final void commandAction(Command c, Displayable d) {
        this.midlet.eventLog.writeEvent(c.getCommandType());

        if (c == backCommand) {
            exit();
        } else if (c == helpCommand) {
            String s = currentQuestion.prompt;
            if (s == null || s.length() == 0) {
                s = "Enter the answer using the numbers on the keypad or use the joystick/arrows up/down to scroll, or right to go to the next question.";
            }
            this.midlet.showAlert(AlertType.INFO, s, Alert.FOREVER);
        } else if (c == okCommand) {
            this.hint = null;
            this.repaint();
        }
    }

    /**
     * -1 is always accepted to clear the selection; other values only within firstChoice to
     * lastChoice. Returns whether selectedIndex was set.
     */
    private boolean selectChoice(int choiceIndex) {
        if (choiceIndex != -1) {
            if (choiceIndex < firstChoice) {
                return false;
            }
            if (choiceIndex > lastChoice) {
                return false;
            }
        }

        selectedIndex = choiceIndex;

        return true;
    }

    /**
     * Stores the current answer and picks the next index: with a text answer it steps by
     * direction; with a choice, forward follows the choice's route or the next question and back
     * takes the previous; with no answer, forward moves only for a section question. direction is
     * 1 or -1.
     */
    private void moveToQuestion(int direction) {
        int qid = getQuestionId(questionIndex);

        int nextIndex = questionIndex;

        if (textAnswer != null && textAnswer.length() > 0) {
            answers.setAnswer(qid, textAnswer);
            nextIndex = questionIndex + direction;
        } else if (selectedIndex != -1) {
            // Converts a displayed position back to the choice id: with minValue 1 and order
            // [2,0,1], position 1 gives 2 + 1 = 3.
            int choiceId = (getChoiceId(selectedIndex - firstChoice) + firstChoice);

            answers.setAnswer(qid, new Integer(choiceId));

            // With the hint flag set, a chosen answer that scores nothing shows the prompt as a hint
            if (currentQuestion.hasFlag(Question.HINT)) {
                String prompt;

                // A missing or empty prompt gives no hint.
                if ((prompt = currentQuestion.prompt) != null && prompt.length() > 0) {
                    int score = currentQuestion.getScore(choiceId);

                    // Display hint due to zero point answer
                    if (score == 0) {
                        this.hint = prompt;
                    }
                }
            }

            if (direction == 1) {
                nextIndex = -1;
                String route;
                // A choice with a route jumps to the question with that code; an unknown or missing
                // route falls through to the next question.
                if ((route = currentQuestion.getRoute(getChoiceId(selectedIndex - firstChoice) + firstChoice)) != null) {
                    nextIndex = quiz.indexOfQuestion(route);
                }
                if (nextIndex == -1) {
                    nextIndex = questionIndex + 1;
                }
            }
            if (direction == -1) {
                nextIndex = questionIndex - 1;
            }
        } else {
            // With no answer, forward moves only when the question has the section flag; otherwise
            // it stays on the same question. Back always steps back.
            if (direction == 1) {
                if (currentQuestion.hasFlag(Question.SECTION)) {
                    nextIndex = questionIndex + 1;
                }
            } else {
                nextIndex = questionIndex - 1;
            }
        }

        // Moving past the last question hands control to the midlet, which exits the canvas if it
        // reports no dialog; the session index is left as it was.
        if (nextIndex >= questionCount) {
            boolean dialogFound = this.midlet.onDialogClosed(this, null, null);
            if (!dialogFound) {
                exit();
            }
            return;
        }

        if (nextIndex < minQuestion) {
            nextIndex = minQuestion; // Catch if too low
        } else {
            Question q = quiz.getQuestion(getQuestionId(nextIndex));
            // Backing from index 5 when index 4 lacks the section flag gives 5 again, so the
            // position does not change; the clamp to minQuestion skips this check.
            if (direction == -1 && !q.hasFlag(Question.SECTION)) {
                nextIndex++;    // Don't step back onto a question without the section flag
            }
        }
        questionIndex = nextIndex;

        currentQuestion = quiz.getQuestion(getQuestionId(questionIndex));

        // Stores the new position in the session, which the constructor reads to start from.
        session.questionId = questionIndex;

        try {
            // A positive wait time makes the midlet pause until it; a failure shows an alert that
            // returns to previousScreen.
            long waitTime = currentQuestion.getWaitTime();
            if (waitTime > 0) {
                this.midlet.pauseUntil(waitTime);
            }
        } catch (Exception e) {
            this.midlet.showAlert(AlertType.ERROR,
                    "  Failed to register wakeup call  " + e,
                    Alert.FOREVER, previousScreen);
        }

        loadQuestion();
    }

    /**
     * Resets selection and scrolling, then restores any stored answer for the current question: as
     * text for a text question, or as a displayed position otherwise.
     */
    private void loadQuestion() {
        scrollOffset = 0;
        textAnswer = null;
        selectedIndex = -1;
        Object answerObject = answers.getAnswer(getQuestionId(questionIndex));

        String answerString = answerObject.toString();

        if (currentQuestion.hasFlag(Question.TEXT)) {
            textAnswer = answerString;

            if (textAnswer == null) {
                textAnswer = "";
            }
        } else {
            try {
                // Stored choice 3 with minValue 1 and order [2,0,1] looks up offset 2, found at 0,
                // so position 1 is selected and scrollOffset -1 shows the label; a non-numeric
                // answer leaves nothing selected.
                selectedIndex = answerString == null || answerString.length() == 0 ? -1
                        : currentQuestion.minValue
                        + currentQuestion.getRandomOrder().indexOf(new Integer(Integer.parseInt(answerString) - currentQuestion.minValue));
                scrollOffset = -1;
            } catch (Exception e) {
                selectedIndex = -1;
            }
        }

        // Text questions are edited in a TextField of up to 255 characters that the midlet shows
        // as a pending dialog with only Back.
        if (textAnswer != null) {
            TextField tf = new TextField(currentQuestion.label, textAnswer, 255, TextField.ANY);
            Item[] items = {tf};
            Command[] commands = {backCommand};

            this.midlet.setPendingDialog(items, commands);
        }
    }

    /**
     * An empty string is not treated as an answer, so in that case it moves forward only for a
     * section question.
     */
    public final void onInputSubmitted(Item[] fields) {
        TextField tf = (TextField) fields[0];
        textAnswer = tf.getString();

        moveToQuestion(1);

        repaint();
    }
}
