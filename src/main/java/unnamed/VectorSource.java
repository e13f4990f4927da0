/*
 * Serves one fixed vector as the question sets for every record, and returns null from
 * checkValidity for every record and set.
 */
package unnamed;

import java.util.Vector;

/** Serves a fixed vector of question sets */
public final class VectorSource extends ServerClient
{
    private Vector items;

    public VectorSource (Vector items)
    {
        this.items = items;
    }

    public final Object checkValidity (ResponseRecord record,
        QuestionSet set)
        throws ServiceException
    {
        return null;
    }

    public final Vector loadQuestionSets (ResponseRecord record)
        throws Exception
    {
        return (items);
    }
}
