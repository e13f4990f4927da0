/*
 * Stores answers by question index, filling gaps with the shared EMPTY marker, along with a
 * sequence number and a tag. It writes version 5 and can read older data: the sequence is read
 * only from version 4 on, and the tag from version 5. computeTotals walks the question set's order
 * and folds each answered question's score into three totals: risk, total possible and current
 * risk.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Vector of the user's responses, in the correct order (which is stored
 * along with the results), and label for location tally.
 * 
 */
public final class ResultSet extends Vector
    implements Writable
{
    /**
     * computeTotals compares answers to EMPTY by reference with !=, so only this object counts as
     * the unanswered marker there.
     */
    public static final Object EMPTY;

    static
    {
        EMPTY = "";
    }

    private int sequence = 0;
    private String tag = "";

    public ResultSet()
    {
    }

    // not ideal, but simply deal with vector length
    public final boolean isEmpty()
    {
        // Slots padded with EMPTY still count, so a set holding only padding is not empty.
        if (size() == 0) return true;
        return false;
    }

    public ResultSet (ObjectStreamer os) throws Exception
    {
        int version = os.readInt();

        int size = os.readInt();

        for (int i = 0; i < size; i ++)
            setAnswer (i, os.readObject());

        if (version >= 4)
            sequence = os.readInt();

        if (version >= 5)
            tag = (String) os.readObject();
    }

    // a sparse matrix
    public final void setAnswer (int index, Object answer)
    {
        // Pads with EMPTY up to index so setElementAt has a slot; setAnswer(3, a) on an empty set
        // gives [EMPTY, EMPTY, EMPTY, a].
        while (size() <= index)
            super.addElement (EMPTY);
        super.setElementAt (answer, index);
    }

    public final Object getAnswer (int index)
    {
        // An index past the end reads as EMPTY rather than throwing.
        if (index < size())
            return super.elementAt (index);
        return EMPTY;
    }

    // for server tally, answer sequence and current location
    public final void setLabel (int sequence, String tag)
    {
        this.sequence = sequence;
        this.tag = tag;
    }

    // return an array of summary values: 
    //  {risk, total possible, current risk} for the first numQuestions questions.
    public final int[] computeTotals (QuestionSet set, int numQuestions)
    {
        int risk = 0, totalPossible = 0, possibleRisk = 0;

        int thisScore;
        int qid, riskAddition = 0, currentRisk = 0;

        // order holds question indices; numQuestions must not exceed its size, or elementAt
        // throws.
        Vector order = set.getOrder();

        for (int i = 0; i < numQuestions; i ++)
        {
            qid = ((Integer) order.elementAt (i)).intValue();

            Question q = set.getQuestion (qid);
            Object userAnswerObj = getAnswer (qid);

            if (userAnswerObj != ResultSet.EMPTY && userAnswerObj instanceof Integer)
            {
                int userAnswer;

                userAnswer = ((Integer) userAnswerObj).intValue();

                // check if following questions might be relivant to the result
                int jumpSet = -1;
                String jumpsTo = q.getRoute (userAnswer);
                if (jumpsTo != null)
                    jumpSet = set.indexOfQuestion (jumpsTo);

                int jumpScore = q.maxScore;
                // A route to index 0, or one not found (-1), leaves jumpScore at this question's
                // own maxScore.
                if (jumpSet > 0)
                {
                    Question dependent = set.getQuestion (jumpSet);
                    jumpScore = dependent.maxScore;
                }

                possibleRisk += q.maxScore;

                thisScore = q.getScore (userAnswer);

                // Worked case: maxScore 5, answer score 3, no route. Here currentRisk starts at 3,
                // risk becomes 3, riskAddition 3 and currentRisk 3 + 5 = 8.
                if (i == 0) // is first
                    // profile to start from
                    currentRisk = thisScore;

                if (thisScore == 0)
                {
                    // Integer halving, so a carried 3 becomes 1 and a carried 1 becomes 0.
                    riskAddition = riskAddition / 2;
                }
                else
                {
                    // Adds the risk carried from the previous answered question, not thisScore; on
                    // the first question the two are equal.
                    risk += currentRisk;

                    riskAddition = riskAddition + thisScore;
                }

                // Continuing the case, a second question with maxScore 4 scored 0 gives
                // riskAddition 1 and currentRisk 1 + 4 = 5, for results {3, 14, 5}.
                currentRisk = riskAddition + jumpScore;
            }

            // Adds the running possibleRisk on every pass, answered or not, so maxScores 5 and 4
            // give 5 + 9 = 14.
            totalPossible += possibleRisk;
        }

        // With no questions counted, current risk is the first ordered question's maxScore; this
        // needs a non-empty order.
        if (numQuestions == 0)
        {
            Question first = set.getQuestion (((Integer) order.elementAt (0)).intValue());
            currentRisk = first .maxScore;
        }

        int results[] = new int[3];
        results[0] = risk;
        results[1] = totalPossible;
        results[2] = currentRisk;
        return results;
    }

    // encapsulate vector elements
    public final void writeTo (ObjectStreamer os) 
        throws IOException
    {
        // The reading constructor expects exactly this order: version, size, elements, sequence,
        // tag.
        int version = 5;
        os.writeCompactLong (version);

        os.writeCompactLong (size());
        for (int i = 0; i < size(); i ++)
        {
            Object element = elementAt (i);
            os.writeObject (element);
        }

        os.writeCompactLong (sequence);
        os.writeObject (tag);
    }
}
