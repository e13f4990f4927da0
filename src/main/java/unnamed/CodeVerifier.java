package unnamed;

public abstract class CodeVerifier extends TicketCodes
{

	// split the code into its date, check and sequence parts, verify the
	//  date and check parts, and return the assembled result.
	//  throws an exception if the code does not match.
	public final String decode (String user, String date, String code) throws Exception
	{
		// Spaces are removed before the fixed positions below are read, so a code typed with
		// grouping spaces still lines up.
		code = stripSpaces(code);
		code = code.replace (' ', 'h');

		// The first 8 characters hold six date characters and two check characters interleaved,
		// and everything after them is the sequence part. A code shorter than 8 characters fails
		// when seq is sized or indexed.
		char codeChars[] = code.toCharArray();
		char date2[] = new char[6];
		char check[] = new char[2]; // calc from the data, encoded, interleaved.	
		char seq[] = new char[codeChars.length - date2.length - check.length]; // comes in order of code array

		// The slot order here must mirror whatever produced the code, so changing one index
		// rejects every valid code.
		date2[3] = codeChars[0];
		check[1] = codeChars[1];
		date2[5] = codeChars[2];
		date2[1] = codeChars[3];

		date2[4] = codeChars[4];
		check[0] = codeChars[5];
		date2[2] = codeChars[6];
		date2[0] = codeChars[7];

		// get the sequence part
		for (int i = 0; i < seq.length; i ++)
			seq[i] = codeChars[i + 8];

		// verify date2
		char dateEnc[] = encodeChars (date);
		// The date passed in is encoded again and compared with the embedded date part, so a code
		// only verifies for that same date.
		assertEqual (dateEnc, date2);

		// The checksum covers the sequence followed by the date part, in that order, and is
		// compared with the two check characters.
		char seqChecks[] = checksumChars (new String(seq)
			+ new String (date2));
		assertEqual (seqChecks, check);

		return assemble (user, seq, date, date2);
	}

	// this gives the correctly assembled code, so you can compare 
	// in this form to those found in the code altered just by spaces.
	public abstract String assemble (String auth, char ticketnum2[], String ticketdesc, char weekCode2[]);

	// throw an exception if these codes do not match, otherwise 
	//  just return
	private static void assertEqual (char expected[], char calculated[]) throws Exception
	{
		// Only expected.length characters are compared, so calculated must be at least that long.
		for (int i = 0; i < expected.length; i ++)
		{
			if (expected[i] != calculated[i])
				throw new Exception ("Code Incorrect");
		}
	}

	public static int alphabetIndex (char digit)
	{
		Character ch = new Character (digit);
		return alphabet.indexOf (ch);
	}

	private static String stripSpaces (String string)
	{
		StringBuffer sb = new StringBuffer();
		char ch;

		for (int i = 0; i < string.length(); i++)
		{
			ch = string.charAt(i);
			if (ch != ' ') sb.append (ch);
		}

		return sb.toString(); 

	}
}
