/*
 * Stores a user, question, question set, alarm, user name, custom object and site name as one byte
 * array nested inside the outer stream. Writing always uses version 8. Reading accepts versions 3
 * to 8 and reads each later field only when the version includes it.
 */
package unnamed;

import java.io.IOException;

public final class ResponseRecord
	implements Writable
{
	public int userId = -1;
	public String siteName, userName;

	public int questionId = -1, questionSetId = -1;
	public long alarm = 0;

	public Object custom;

	public ResponseRecord() 
	{
		// for writing, e.g. from local phone
	}

	public final String toString()
	{
		return "CR " + "SiteName:" + siteName + "," + "UserID:" + userId
			+ "," + "UserName:" + userName
			+ "," + "QSID:" + questionSetId
			+ "," + "QID:" + questionId
			+ "," + "Alarm:" + alarm + "," + "Custom:" + custom;
	}

	public ResponseRecord (ObjectStreamer os) throws Exception
	{
		// nested
		ObjectStreamer nested = new TypedObjectStream();
		// Because the whole record is a single byte array, padding added by writeTo sits after the
		// last field and is not read as data.
		nested.setInput ((byte[]) os.readObject());

		int version = nested.readInt();

		// Version 3 holds only the three ids. Version 4 adds alarm, 6 adds userName, 7 adds custom
		// and 8 adds siteName. Version 5 reads the same as 4, and anything else throws.
		if (version > 2 && version <= 8)
		{
			userId = nested.readInt();
			questionId = nested.readInt();
			questionSetId = nested.readInt();

			if (version > 3)
				alarm = nested.readLong();

			if (version > 5)
				userName = (String)nested.readObject();

			if (version > 6)
				custom = nested.readObject();

			if (version > 7)
				siteName = (String)nested.readObject();
		}
		else
			throw new Exception ("Incompatible record format: "
				+ version);
	}

	public final void writeTo (ObjectStreamer os) throws IOException
	{
		try {
			ObjectStreamer nested = new TypedObjectStream();
			nested.setOutput (null);

			nested.writeCompactLong (8); //version

			nested.writeCompactLong (userId);
			nested.writeCompactLong (questionId);
			nested.writeCompactLong (questionSetId);
			nested.writeCompactLong (alarm);
			nested.writeObject (userName);
			nested.writeObject (custom);
			nested.writeObject (siteName);

			// pad to a minimum length of 32 bytes
			byte nestBytes[] = nested.getOutputBytes();
			int nestLen = nestBytes.length;
			// For example, 20 bytes of fields become a 32-byte array ending in 12 zero bytes.
			if (nestLen < 32)
			{
				byte tmpNestBytes[] = nestBytes;
				nestBytes = new byte[32];
				System.arraycopy (tmpNestBytes, 0, nestBytes, 0, nestLen);
			}

			os.writeObject (nestBytes);
		} 
		catch (Exception e)
		{ throw new IOException (e.toString()); }
	}

}
