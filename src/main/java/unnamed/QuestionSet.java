package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class QuestionSet extends Vector
	implements Writable
{
	public int id; // the web id of this set, for lookups later
	public String title; // for displays 
	public String label; // for tally reports
	private String settings; // passed in from parent loader
	private byte flags;

	// the seed for random questions and answer order
	private static int randomSeed = -1;

	// access the ordered questions
	private int sampleSize; // number of questions from total (-1= all)
	private Vector order; // "random" sequence but permanent once requested.

	private static Random random;

	public QuestionSet (int id, String title)
	{
		this (id, title, "", "");
	}

	private QuestionSet (int id, String title, String label, String settings)
	{
		this.id = id;
		this.title = title;
		this.label = label;
		this.settings = settings;
	}

	public String toString()
	{
		return id + " " + title + " " + label + " " + settings;
	}

	// part of construction, or when reconstituting an extant set
	private void parseSettings() throws Exception
	{
		try {
			// Settings are trimmed and upper-cased before parsing, so option letters match in
			// either case.
			settings = settings.trim().toUpperCase();
			StringSplitter sections = new StringSplitter (settings, ',');

			for (int i = 0; i < sections.size(); i ++)
			{
				String option = sections.getString (i);

				// question counter is like Q25, where 0=all
				if (option.indexOf ('Q') != -1)
					sampleSize = Integer.parseInt (option.substring (1)); 
				else
				{
					for (int j = 0; j < option.length(); j ++)
					{
						char ch = option.charAt (j);
						switch (ch)
						{
							case 'A': 
								flags |= 0; // A not used
								break;

							// Only '%' sets a flag bit. Other characters in a section are ignored
							// without error.
							case '%': 
								flags |= 1;
								break;
						}
					}
				}
			}
		} 
		catch (Exception e)
		{
			throw new Exception ("Properties incorrectly formatted: "
				+ settings + ", " + e);
		}
	}

	public QuestionSet (ObjectStreamer os) throws Exception
	{
		int version = os.readInt();

		id = os.readInt();

		title = (String) os.readObject();
		label = (String) os.readObject();

		// Settings and order are only stored from version 4 on. Older data has no settings.
		if (version >= 4)
		{
			this.settings = (String) os.readObject();
			this.order = (Vector) os.readObject();
		}
		else this.settings = "";

		int size = os.readInt();
		for (int i = 0; i < size; i = i + 1)
		{
			addQuestion (new Question (os));
		}

		parseSettings();
	} 

	private void addQuestion (Question q)
	{
		super.addElement (q);
	}

	public final Question getQuestion (int index)
	{
		return ((Question) super.elementAt (index));
	}

	// reset for repeatable results
	public final void resetOrder()
	{
		order = null;
	}

	public final Vector getOrder()
	{
		if (order == null)
		{
			Integer element;
			int qid;
			int size = size();
			int sample = sampleSize;

			// A sampleSize of 0 gives questions in their stored order. A sampleSize of -1, or one
			// larger than the set, takes a shuffled order of every question.
			if (sample != 0)
			{
				// get a random sample of questions
				if (sample == -1 || sample > size)
					sample = size;
				order = new Vector (sample);

				seedRandom();

				// This draws random indexes until there are `sample` distinct ones. It never ends
				// when size is 0 and sample is nonzero.
				for (int i = 0; i < sample; )
				{
					qid = nextRandomIndex (size).intValue();
					element = new Integer (qid);
					if (!order.contains (element))
					{
						order.addElement (element);
						i ++;
					}
				}
			}
			else
			{
				// a linear order
				order = new Vector (size);
				for (int i = 0; i < size; i ++)
				{
					qid = i;
					element = new Integer (qid);
					order.addElement (element);
				}
			}
		}

		return order;
	}

	public final int indexOfQuestion (String routecode)
	{		
		// Question codes are stored with a Q prefix, and matching ignores case, so "7" finds "q7".
		routecode = 'Q' + routecode;

		// look for this route
		for (int i = 0; i < size(); i ++)
		{
			Question q = (Question) elementAt (i);
			String thisCode = q.code;

			if (thisCode.toLowerCase().equals (routecode.toLowerCase()))
				return i;
		}

		return -1;
	}

	private static void seedRandom()
	{
		// randomSeed is -1, so the divisor is -1000 and the seed is the time in seconds, negated.
		// For example, 5000 ms gives a seed of -5.
		long seconds = randomSeed;
		if (seconds < 0)
			seconds =  System.currentTimeMillis()
				/ (randomSeed * 1000);

		random = new Random (seconds);
	}

	public static Integer nextRandomIndex (int max)
	{
		if (random == null) seedRandom();

		// The sign bit is masked off so the modulo below never gives a negative index. max must be
		// greater than 0.
		int ranInt = random.nextInt() & 0x7FFFFFFF;

		int index = ranInt % max;

		Integer ranNum = new Integer (index); 

		return ranNum;
	}

	// comprises a series of variable lengthed objects to be written:
	// 	version, size 
	public final void writeTo (ObjectStreamer os) 
		throws IOException
	{
		// The field order below must match the version 4 branch of the reading constructor.
		int version = 4;

		os.writeCompactLong (version);

		os.writeCompactLong (id);
		os.writeObject (title);
		os.writeObject (label);
		os.writeObject (settings);
		os.writeObject (order);

		os.writeCompactLong (size());

		for (int i = 0; i < size(); i ++)
		{
			Question q = (Question) elementAt (i);
			os.writeObject (q);
		}
	}
}
