package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class Question
	implements Writable
{
	public String code; // identifies the question for routes
	public String label;
	public String prompt;
	private String choiceSpec; // choice labels, e.g. "A|B|C"
	private String ruleSpec;
	private Vector choices; // using labels, e.g. "A", if no labels (null)
	private int flags;
	public int minValue;
	public int maxValue;
	private int required = 1; // default to mandatory
	private String wait  = "";
	private Hashtable routes, scores; // corresponds to choice ids
	public int maxScore = 0;

	static final int SECTION = 1; // flag S
	static final int OTHER = 4; // flag O
	static final int TEXT = 8; // flag T
	static final int COMMENTS = 0x10; // flag E
	static final int CHECK = 0x20; // flag C
	static final int RANDOMIZE = 0x40; // flag R, randomize the order
	static final int HINT = 0x80; // flag H, a choice that scores nothing shows the prompt as a hint

	private Vector randomOrder;

	public Question (ObjectStreamer os) throws Exception
	{
		code = (String) os.readObject();
		label = (String) os.readObject();
		prompt = (String) os.readObject();
		choiceSpec = (String) os.readObject();
		ruleSpec = (String) os.readObject();

		// Only the five strings are stored. Choices, range, flags, scores and routes are always
		// rebuilt from them here.
		parse();
	}

	private void parse() throws Exception
	{
		try {
			this.choices = new StringSplitter (choiceSpec, '|');
			// By default the range runs from 1 to the number of choice labels. A later "min-max"
			// rule overrides it.
			setRange (1, choices.size());

			ruleSpec = ruleSpec.trim().toUpperCase();
			StringSplitter sections = new StringSplitter (ruleSpec, ',');

			for (int i = 0; i < sections.size(); i ++)
			{
				String option = sections.getString (i);

				// A rule such as "1=5|2=10" sets a score per choice, and maxScore becomes the
				// largest of them. maxScore is reset at the start of each such rule.
				if (option.indexOf ('=') != -1)
				{
					StringSplitter pairs = new StringSplitter (option, '|');

					maxScore = 0;
					for (int j = 0; j < pairs.size(); j ++)
					{
						String thisPair = pairs.getString (j);
						int x = thisPair.indexOf ('=');
						int key = Integer.parseInt (thisPair.substring (0, x));
						int val = Integer.parseInt (thisPair.substring (x + 1));
						putScore (key, val);
						if (val > maxScore)
							maxScore = val;
					}

				}
				else
				{
					// setup the range
					int dash = option.indexOf ('-');
					if (dash != -1)
					{
						int min = Integer.parseInt (option.substring (0, dash));
						int max = Integer.parseInt (option.substring (dash + 1));
						setRange (min, max);
					}
					else if (option.charAt (0) == 'W') // W = wait
						wait = option.substring(1); 
					else if (option.charAt (0) == 'X')
						required = Integer.parseInt (option.substring (1));
					else if (option.indexOf ('>') != -1)
					{
						StringSplitter pairs = new StringSplitter (option, '|');

						for (int j = 0; j < pairs.size(); j ++)
						{
							String thisPair = pairs.getString (j);
							int x = thisPair.indexOf ('>');
							int key = Integer.parseInt (thisPair.substring (0, x));
							putRoute (key, thisPair.substring (x + 1));
						}
					}
					else
					{
						// parse the options as a string of flags
						for (int j = 0; j < option.length(); j ++)
						{
							char ch = option.charAt (j);
							switch (ch)
							{
								case 'S': 
									flags |= SECTION; 
									break;
								case 'O': 
									flags |= OTHER; 
									break;
								case 'T':
									flags |= TEXT;
									break;
								case 'E': 
									flags |= COMMENTS; 
									break;
								case 'C': 
									flags |= CHECK; 
									break;
								case 'R': 
									flags |= RANDOMIZE; 
									break;
								case 'H': 
									flags |= HINT; 
									break;
								default:
									// Any unlisted letter rejects the whole question through the
									// outer catch.
									throw new Exception ("Unknown flag: " + ch);
							}
						}
					}
				}
			}
		} 
		catch (Exception e)
		{
			throw new Exception ("Properties incorrectly formatted: " 
				+ choiceSpec + ", " + ruleSpec + ", " + e);
		}
	}

	private void setRange (int minValue, int maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	// setup a route option for this choice
	private void putRoute (int key, String route)
	{
		if (routes == null)
			routes = new Hashtable();
		routes.put (new Integer (key), route);
	}	

	// setup a score for this choice
	private void putScore (int key, int val)
	{
		if (scores == null)
			scores = new Hashtable();
		scores.put (new Integer (key), new Integer (val));
	}	

	// or'ed flags
	public final boolean hasFlag (int flag)
	{
		// The test is greater than zero, which holds for the flag bits defined here since none of
		// them reaches the sign bit.
		if ((flags & flag) > 0)
			return true;
		return false;
	}

	// time at which this should stop waiting, 0 if not waiting
	public final long getWaitTime()
	{
		long until = 0l;
		
		// Any non-empty W rule gives a fixed 15 seconds from now, whatever value follows the W.
		if (wait.length() > 0)
		{
			System.out.println ("%%%% using constant 15 sec wat time for testing");
			until = ((new Date()).getTime() + 15 * 1000);
		}

		return until;
	}

	// retrieve the choice label for a given index
	public final String getChoice (int index)
	{
		String choice;

		if (choices == null)
			choice = Integer.toString (index);
		else
		{
			try {
				// Choice labels are indexed relative to minValue. An index outside the list falls
				// back to the plain number.
				choice = (String) choices.elementAt (index - minValue);
			}
			catch (Exception e)
			{
				choice = Integer.toString (index);
			}
		}
		return choice;
	}

	// get the order of choices for this question. stable once asked for.
	public final Vector getRandomOrder()
	{
		if (randomOrder == null)
		{
			// Without R this gives 0..size-1 in order. With R it draws distinct random indexes, so
			// it needs maxValue >= minValue to end.
			int size = maxValue - minValue + 1;
			randomOrder = new Vector (size);
			Integer element;

			for (int index = 0; index < size; )
			{
				if (hasFlag (RANDOMIZE))
					element = QuestionSet.nextRandomIndex (size);
				else
					element = new Integer (index);

				if (!randomOrder.contains (element))
				{
					randomOrder.addElement (element);
					index ++;
				}
			}
		}

		return randomOrder;
	}

	// return the corresponding route code from a given choice
	public final String getRoute (int index)
	{
		if (routes == null)
			return null;

		return (String) routes.get (new Integer (index));
	}

	public final int getScore (int key)
	{
		try {
			// A question with no score rules has a null table, and the catch then returns 0.
			Integer val = (Integer) scores.get (new Integer (key));
			if (val == null)
				return 0;
			else
				return val.intValue();
		} 
		catch (Exception e)
		{
			return 0;
		}
	}

	public final void writeTo (ObjectStreamer os) 
		throws IOException
	{
		os.writeObject (code);
		os.writeObject (label);
		os.writeObject (prompt);
		os.writeObject (choiceSpec);
		os.writeObject (ruleSpec);
	}

	public final String toString()
	{
		return label + " " + choices + " min:" + minValue + " max:" 
			+ maxValue + " flags:" + flags + " req:" + required 
				+ " routes:" + routes
				+ " scores:" + scores;
	}
}
